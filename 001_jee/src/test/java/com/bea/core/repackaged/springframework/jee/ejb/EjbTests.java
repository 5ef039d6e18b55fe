/*
 * Tests EJB reference handling in two ways. For the injection tests, setUp deploys
 * AtEjbLaundryMachineBean and EngineControlBean through EjbBootstrap, and the tests check that
 * setter and field @EJB injections arrive on plain, unproxied instances. The default-value tests
 * skip deployment and run EjbReferenceProcessor directly on inner classes to check the computed
 * names and types. tearDown closes the context, so each test gets a fresh deployment.
 */
package com.bea.core.repackaged.springframework.jee.ejb;

import com.bea.core.repackaged.springframework.aop.support.AopUtils;
import com.bea.core.repackaged.springframework.context.support.GenericApplicationContext;
import com.bea.core.repackaged.springframework.jee.inject.ChainedProcessorsComponentContributor;
import com.bea.core.repackaged.springframework.jee.inject.DeploymentUnitMetadata;
import com.bea.core.repackaged.springframework.jee.inject.Injection;
import com.bea.core.repackaged.springframework.jee.inject.MetadataProcessor;
import com.bea.core.repackaged.springframework.jee.server.Bootstrap;
import com.bea.core.repackaged.springframework.jee.server.EjbBootstrap;
import com.bea.core.repackaged.springframework.jee.validation.InvalidDeploymentUnitException;

import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateful;
import javax.ejb.Stateless;

import junit.framework.TestCase;

import sample.EngineControl;
import sample.EngineControlBean;
import sample.LaundryMachine;

public class EjbTests extends TestCase {

	public List<MetadataProcessor> processors;

	GenericApplicationContext jarAc;

	protected void setUp() throws Exception {
		// The contributor adds the @EJB processor to the default processors and creates
		// EjbInjectionMetadata for each of the two listed classes.
		ChainedProcessorsComponentContributor ms =
				new EjbAnnotationComponentContributor(
						AtEjbLaundryMachineBean.class,
						EngineControlBean.class);

		Bootstrap bootstrap = new EjbBootstrap();
		this.jarAc = bootstrap.deploy(ms);
	}

	protected void tearDown() throws Exception {
		this.jarAc.close();
		this.jarAc = null;
	}

	public void testMethodEjbReferenceInjection() throws InvalidDeploymentUnitException {
		// the simple class name serves as the bean id
		LaundryMachine lm = (LaundryMachine) this.jarAc.getBean(AtEjbLaundryMachineBean.class.getSimpleName());
		// everything should be pojo right now
		assertFalse("Should not be proxied", AopUtils.isAopProxy(lm));
		// getEngineControl is filled only by the @EJB setter, so a non-null value proves
		// method-level injection.
		assertNotNull("EJB was not injected using @EJB", lm.getEngineControl());
	}

	public void testFieldEjbReferenceInjection() throws Exception {
		EjbLaundryMachine lm = (EjbLaundryMachine) this.jarAc.getBean(AtEjbLaundryMachineBean.class.getSimpleName());
		assertFalse("Should not be proxied", AopUtils.isAopProxy(lm));
		// anotherEngine is set only through its @EJB field, so a non-null value proves field-level
		// injection.
		EngineControl reference = lm.getAnotherEngine();
		assertNotNull("EJB was not injected using @EJB", reference);
	}

	@Stateless
	private class FieldEjbReference implements EjbLaundryMachine {
		@EJB
		private EngineControl control; // the name of this field is used in generating the reference name

		public EngineControl getAnotherEngine() {
			return this.control;
		}
	}

	/**
	 * Setter-only counterpart, where the name must derive from setFoo as foo.
	 */
	@Stateful
	private class MethodEjbReference implements EjbLaundryMachine {
		private EngineControl foo;

		public EngineControl getAnotherEngine() {
			return foo;
		}

		@EJB
		public void setFoo(EngineControl c) {
			this.foo = c;
		}
	}

	public void testFieldInjectionsDefaultValues() throws Exception {
		Class clazz = FieldEjbReference.class;
		// The metadata is built by hand with an empty DeploymentUnitMetadata, so no container is
		// needed. The processor is then called through addEjbReferenceMetadata, which bypasses the
		// instanceof check in process.
		EjbInjectionMetadata metadata = new EjbInjectionMetadata(new DeploymentUnitMetadata(), clazz.getSimpleName(),
				clazz);
		EjbReferenceProcessor processor = new EjbReferenceProcessor();
		processor.addEjbReferenceMetadata(metadata);

		// Exactly one entry is expected: control is the only annotated member, and
		// getAnotherEngine carries no @EJB.
		assertEquals("inadequate number of ejb injections", 1, metadata.getEjbInjections().size());
		Injection injection = metadata.getEjbInjections().get(0);
		// getName of a nested class uses a dollar sign, so the expected value looks like
		// ...EjbTests$FieldEjbReference/control.
		assertEquals("Field name not computed correctly",
				new StringBuilder().append(FieldEjbReference.class.getName()).append("/control").toString(),
				injection.getName());
		// With beanInterface left at its default, the test expects the type taken from the field's
		// declared type.
		assertSame("Field type not computed correctly", EngineControl.class, injection.getType());
	}

	public void testMethodInjectionsDefaultValues() throws Exception {
		Class clazz = MethodEjbReference.class;
		EjbInjectionMetadata metadata = new EjbInjectionMetadata(new DeploymentUnitMetadata(), clazz.getSimpleName(),
				clazz);
		EjbReferenceProcessor processor = new EjbReferenceProcessor();
		processor.addEjbReferenceMetadata(metadata);

		assertEquals("inadequate number of ejb injections", 1, metadata.getEjbInjections().size());
		Injection injection = metadata.getEjbInjections().get(0);
		// The setter setFoo must yield the name segment foo after the binary name of the nested
		// class.
		assertEquals("Method name not computed correctly",
				new StringBuilder().append(MethodEjbReference.class.getName()).append("/foo").toString(), injection
						.getName());
		// The expected type is EngineControl, the setter's parameter type, since no beanInterface
		// is given.
		assertSame("Method type not computed correctly", EngineControl.class, injection.getType());
	}

}
