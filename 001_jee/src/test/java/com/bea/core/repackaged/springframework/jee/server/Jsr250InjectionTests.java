/*
 * Deploys annotated component classes through Bootstrap or EjbBootstrap and checks what the
 * resulting application context returns. The tests cover resource injection, a missing dependency
 * that must fail, post-construct callbacks on a bean or its interceptor, explicit pre-destroy
 * invocation through recorded metadata, and Spring XML property, constructor and lookup-method
 * injection into EJB classes. Each test builds its own bootstrap and contributor, deploys, then
 * fetches beans by the component's simple class name. TrackingAnnotationComponentContributor is
 * used where a test needs the metadata objects created during deployment.
 */
package com.bea.core.repackaged.springframework.jee.server;

import com.bea.core.repackaged.springframework.aop.support.AopUtils;
import com.bea.core.repackaged.springframework.beans.factory.BeanCreationException;
import com.bea.core.repackaged.springframework.context.ApplicationContext;
import com.bea.core.repackaged.springframework.context.support.GenericApplicationContext;
import com.bea.core.repackaged.springframework.core.io.DefaultResourceLoader;
import com.bea.core.repackaged.springframework.core.io.Resource;
import com.bea.core.repackaged.springframework.core.io.ResourceLoader;
import com.bea.core.repackaged.springframework.jee.inject.AnnotationComponentContributor;
import com.bea.core.repackaged.springframework.jee.inject.ChainedProcessorsComponentContributor;
import com.bea.core.repackaged.springframework.jee.inject.ComponentContributor;
import com.bea.core.repackaged.springframework.jee.inject.DeploymentUnitMetadata;
import com.bea.core.repackaged.springframework.jee.inject.Jsr250Metadata;
import com.bea.core.repackaged.springframework.jee.inject.LifecycleEvent;
import com.bea.core.repackaged.springframework.jee.intercept.InterceptionMetadata;
import com.bea.core.repackaged.springframework.jee.validation.InvalidDeploymentUnitException;

import ejbs.Echo;
import ejbs.SimpleEchoBean;

import junit.framework.TestCase;

import sample.ConstructorInjectedBean;
import sample.EngineControlBean;
import sample.IPostConstruct;
import sample.InjectedClassWithStaticFields;
import sample.LaundryMachine;
import sample.LaundryMachineBean;
import sample.Lookup;
import sample.LookupBean;
import sample.PostConstructBean;
import sample.PostConstructBeanRelyingOnInterceptor;
import sample.SpringInjected;
import sample.SpringInjectedBean;

public class Jsr250InjectionTests extends TestCase {
	
	/**
	 * Deploys SimpleEchoBean together with EngineControlBean and returns the echo component,
	 * looked up under its simple class name as every test here does.
	 */
	protected Echo getSimpleEchoBean() throws InvalidDeploymentUnitException {
		Bootstrap bootstrap = new Bootstrap();
		ComponentContributor ms = new AnnotationComponentContributor(SimpleEchoBean.class, EngineControlBean.class);
		ApplicationContext jarAc = bootstrap.deploy(ms); // jar level test, no
															// Spring module
		return (Echo) jarAc.getBean(SimpleEchoBean.class.getSimpleName());
	}
	
	
	/**
	 * In this case, there are no Spring-specific resource definitions.
	 */
	protected DeploymentUnitMetadata createDeploymentUnitMetadata() {
		// Passed to EjbBootstrap.deploy by the Spring-injection helper below; a subclass can
		// override it to supply a different deployment unit.
		return new DeploymentUnitMetadata();
	}
	
	public void testStartup() throws InvalidDeploymentUnitException {
		Echo e = getSimpleEchoBean();
		assertNotNull(e);
	}
	
	
	public void testEjbPropertyInjectionWithAtResource() throws InvalidDeploymentUnitException {
		Bootstrap bootstrap = new Bootstrap();
		ChainedProcessorsComponentContributor ms = new AnnotationComponentContributor(LaundryMachineBean.class, EngineControlBean.class);
		// Installs the interception processor chain; the assertions below expect the bean to come
		// back unproxied with its dependency set.
		ms.setMetadataProcessors(ms.INTERCEPTION_PROCESSORS);
		ApplicationContext jarAc = bootstrap.deploy(ms); // jar level test, no Spring module
		LaundryMachine lm = (LaundryMachine) jarAc.getBean(LaundryMachineBean.class.getSimpleName());
		assertFalse("Should not be proxied", AopUtils.isAopProxy(lm));
		assertNotNull("Was injected", lm.getEngineControl());
	}
	
	/**
	 * EngineControlBean is not deployed, so the resource injection cannot be
	 * satisfied.
	 */
	public void testUnsatisfiedPropertyInjectionWithAtResource() throws InvalidDeploymentUnitException {
		Bootstrap bootstrap = new Bootstrap();
		// deploy and getBean both sit inside the try, so a BeanCreationException from either step
		// passes; reaching fail means the bean was built without its dependency.
		try {
			ComponentContributor ms = new AnnotationComponentContributor(LaundryMachineBean.class);
			ApplicationContext jarAc = bootstrap.deploy(ms); // jar level test,
																// no Spring
																// module
			jarAc.getBean(LaundryMachineBean.class.getSimpleName());
			fail("Cannot inject");
		} catch (BeanCreationException expected) {

		}
	}
	
	/**
	 * Tests injection into the static members of a class that is run via main.
	 */
	public void testInjectionOnMainClass() throws InvalidDeploymentUnitException {
		Bootstrap bootstrap = new Bootstrap();
		ChainedProcessorsComponentContributor cc = new AnnotationComponentContributor(EngineControlBean.class);
		GenericApplicationContext jarAc = bootstrap.deploy(cc); // jar level test, no Spring module
		DeploymentUnitMetadata dum = new DeploymentUnitMetadata();
		// Metadata is requested for a class that was not contributed, under the component name
		// "main" and with a fresh deployment unit.
		Jsr250Metadata jsr250Metadata = (Jsr250Metadata) cc.findComponentMetadata("main", InjectedClassWithStaticFields.class, dum);
		// The component context must be set before inject so that inject has the deployed context,
		// which holds EngineControlBean, to resolve from.
		jsr250Metadata.setComponentContext(jarAc);
		// The target is null because there is no instance; per the javadoc the injection goes into
		// static members.
		jsr250Metadata.inject(null);
		// main runs only after injection so that it sees the injected static values.
		InjectedClassWithStaticFields.main(null);
	}
	public void testPostConstructOnComponentClass() throws InvalidDeploymentUnitException {
		Bootstrap bootstrap = new Bootstrap();
		ComponentContributor ms = new AnnotationComponentContributor(PostConstructBean.class);
		ApplicationContext jarAc = bootstrap.deploy(ms); // jar level test, no
																// Spring module
		IPostConstruct postConstructBean = (IPostConstruct) jarAc.getBean(PostConstructBean.class.getSimpleName());
		// No interception processors are set here, so the callback must come from the default
		// processing of PostConstructBean.
		assertTrue("Post construct method must be called", postConstructBean.postConstructCalled());
	}
	
	public void testPostConstructListenerMethodOnInterceptorClass() throws InvalidDeploymentUnitException {
		Bootstrap bootstrap = new Bootstrap();
		ComponentContributor cc = new AnnotationComponentContributor(PostConstructBeanRelyingOnInterceptor.class);
		ApplicationContext jarAc = bootstrap.deploy(cc); // jar level test, no Spring module
		IPostConstruct postConstructBean =
				(IPostConstruct) jarAc.getBean(PostConstructBeanRelyingOnInterceptor.class.getSimpleName());
		// Here the post-construct method lives on an interceptor of the bean, so the flag only
		// turns true if interceptor lifecycle methods are run at creation.
		assertTrue("Post construct method must be called on interceptor", postConstructBean.postConstructCalled());
	}
	
	public void testExplicitInvocationOfListenerMethodOnComponentClass() throws InvalidDeploymentUnitException {
		Bootstrap bootstrap = new Bootstrap();
		// The tracking contributor records every metadata object it creates, which is what lets
		// the test invoke a lifecycle method by hand later.
		TrackingAnnotationComponentContributor tcc = new TrackingAnnotationComponentContributor(LaundryMachineBean.class, EngineControlBean.class);
		tcc.setMetadataProcessors(ChainedProcessorsComponentContributor.INTERCEPTION_PROCESSORS);
		ApplicationContext jarAc = bootstrap.deploy(tcc); // jar level test, no Spring module
		LaundryMachine lm = (LaundryMachine) jarAc.getBean(LaundryMachineBean.class.getSimpleName());
		assertFalse("Should not be proxied", AopUtils.isAopProxy(lm));
		assertNotNull("Was injected", lm.getEngineControl());
		assertFalse("Predestroy not yet called", lm.preDestroyCalled());
		// One metadata entry per contributed class: LaundryMachineBean and EngineControlBean give
		// 2.
		assertEquals("2 components must have been deployed", 2, tcc.getDeployedComponents().size());
		// The test relies on entry 0 being LaundryMachineBean's metadata, so PRE_DESTROY runs on
		// lm; the asserts before and after show the call is what flips the flag.
		tcc.getDeployedComponents().get(0).invokeLifecycleMethods(lm, LifecycleEvent.PRE_DESTROY);
		assertTrue("Predestroy now called", lm.preDestroyCalled());
	}
	
	public void testDeploymentUnitKnowsAboutDeployedComponents() throws InvalidDeploymentUnitException {
		Bootstrap bootstrap = new Bootstrap();
		TrackingAnnotationComponentContributor tcc = new TrackingAnnotationComponentContributor(LaundryMachineBean.class, EngineControlBean.class);
		tcc.setMetadataProcessors(ChainedProcessorsComponentContributor.INTERCEPTION_PROCESSORS);
		ApplicationContext jarAc = bootstrap.deploy(tcc);
		LaundryMachine lm = (LaundryMachine) jarAc.getBean(LaundryMachineBean.class.getSimpleName());
		assertFalse("Should not be proxied", AopUtils.isAopProxy(lm));
		assertNotNull("Was injected", lm.getEngineControl());
		assertEquals("2 components must have been deployed", 2, tcc.getDeployedComponents().size());
		Jsr250Metadata md = (Jsr250Metadata) tcc.getDeployedComponents().get(0);
		assertNotNull(md.getDeploymentUnitMetadata());
		// Metadata of one component reaches the shared deployment unit, which must list both
		// deployed components.
		assertEquals("Deployment unit knows about both deployed component", 2, md.getDeploymentUnitMetadata().getDeployedComponentMetadata().size());
	}
	
	/**
	 * Tests performing spring injection for an EJB and processing the spring-ejb-jar.xml
	 * file that is on the classpath.
	 */
	public void testSpringPropertyInjectionOfEjbsAndProcessingOfExternalSpringFiles() throws InvalidDeploymentUnitException {
		testSpringInjectionOfEjbsAndProcessingOfExternalSpringFiles("com/bea/core/repackaged/springframework/jee/server/spring-ejb-jar-list.xml"
						, SpringInjectedBean.class);
	}
	
	/**
	 * This test is the similar to {@link #testSpringPropertyInjectionOfEjbsAndProcessingOfExternalSpringFiles()}
	 * except that the <code>ConstructorInjectedBean</code> takes its dependencies via a constructor.
	 */
	public void testSpringConstructorInjectionOfEjbsAndProcessingOfExternalSpringFiles() throws InvalidDeploymentUnitException {
		testSpringInjectionOfEjbsAndProcessingOfExternalSpringFiles("com/bea/core/repackaged/springframework/jee/server/spring-ejb-jar-list-constructor.xml"
						, ConstructorInjectedBean.class);
	
	}
	
	/**
	 * Shared body of the two Spring tests: springLocation replaces the EJB jar's Spring file and
	 * ejbClass is the component whose injected values are checked.
	 */
	private void testSpringInjectionOfEjbsAndProcessingOfExternalSpringFiles(final String springLocation, final Class ejbClass) throws InvalidDeploymentUnitException {
		EjbBootstrap bootstrap = new EjbBootstrap();
		// use a resource loader so that we can load each of the spring xml
		// files dynamically
		ResourceLoader rl = new DefaultResourceLoader() {
			public Resource getResource(String location) {
				// Exact string match; any other spelling of the path falls through to the default
				// lookup.
				if (location.equals("/META-INF/spring-ejb-jar.xml")) {
					return super.getResource(springLocation);
				}
				return super.getResource(location);
			}
		};
		String[] pureSpringLocations = new String[] { 
				"classpath:org/springframework/jee/server/springExternal.xml" 
		};
		ComponentContributor cc =  new AnnotationComponentContributor(ejbClass);
		// Deploys the pure Spring file, the redirecting loader, the single EJB class and this
		// class's deployment unit metadata together.
		ApplicationContext jarAc = bootstrap.deploy(pureSpringLocations, rl, cc, createDeploymentUnitMetadata());
	
		SpringInjected sb = (SpringInjected) jarAc.getBean(ejbClass.getSimpleName());
		// Worked case: the list must hold exactly three entries, "0", "1" and "2", each equal to
		// its own index as a string.
		assertEquals("Spring must have injected values", 3, sb.getStrings().size());
		for (int i = 0; i < sb.getStrings().size(); i++) {
			assertEquals(String.valueOf(i), sb.getStrings().get(i));
		}
		// The same message must arrive on both the inline POJO and the one held outside the bean.
		assertEquals("springInjectedMe", sb.getTruePojoInline().getMessage());
		assertEquals("springInjectedMe", sb.getTruePojoExternal().getMessage());
	}
	
	
	/**
	 * Checks that lookup method overrides work on EJB classes
	 * 
	 * Also tests that EJBs can reference Spring beans defined external to them
	 */
	public void testSpringLookupMethodOnEjb() throws InvalidDeploymentUnitException {
		EjbBootstrap bootstrap = new EjbBootstrap();
		// use a resource loader so that we can load each of the spring xml
		// files dynamically
		ResourceLoader rl = new DefaultResourceLoader() {
			public Resource getResource(String location) {
				if (location.equals("/META-INF/spring-ejb-jar.xml")) {
					return super.getResource("com/bea/core/repackaged/springframework/jee/server/spring-ejb-jar-lookup.xml");
				}
				return super.getResource(location);
			}
		};
		Class ejbClass = LookupBean.class;
		String[] pureSpringLocations = new String[] { 
				"classpath:org/springframework/jee/server/springExternal.xml" 
		};
		ComponentContributor cc =  new AnnotationComponentContributor(ejbClass);
		// Unlike the helper, no deployment unit metadata is passed here.
		ApplicationContext jarAc = bootstrap.deploy(pureSpringLocations, rl, cc, null);
		Lookup sb = (Lookup) jarAc.getBean(ejbClass.getSimpleName());
		// assertSame requires the lookup method to return the very instance the context holds
		// under truePojoExternal, not a newly built copy.
		assertSame(jarAc.getBean("truePojoExternal"), sb.getTruePojo());
	}
}
