/*
 * Checks that interceptor classes with superclasses are handled correctly. It covers the
 * injections gathered across the class hierarchy, that every level's around-invoke method runs,
 * the order in which interceptors run, and that the target runs only once. Metadata is built from
 * a class's @AroundInvoke methods, optionally followed by JSR-250 processing. Each deployment test
 * registers that metadata as a default interceptor, deploys MultiInterceptorEngineControlBean
 * through Bootstrap, and calls start(). It then checks static counters and lists on sample
 * classes. Because those statics are shared across tests, each test resets them after deploying
 * and before calling start.
 */
package com.bea.core.repackaged.springframework.jee.intercept;

import com.bea.core.repackaged.springframework.beans.factory.support.RootBeanDefinition;
import com.bea.core.repackaged.springframework.context.ApplicationContext;
import com.bea.core.repackaged.springframework.jee.JeeAnnotationUtils;
import com.bea.core.repackaged.springframework.jee.inject.AnnotationComponentContributor;
import com.bea.core.repackaged.springframework.jee.inject.DeploymentUnitMetadata;
import com.bea.core.repackaged.springframework.jee.inject.FieldInjection;
import com.bea.core.repackaged.springframework.jee.inject.Injection;
import com.bea.core.repackaged.springframework.jee.inject.Jsr250Processor;
import com.bea.core.repackaged.springframework.jee.server.Bootstrap;
import com.bea.core.repackaged.springframework.jee.transaction.BusinessInterface;
import com.bea.core.repackaged.springframework.jee.validation.InvalidDeploymentUnitException;

import java.lang.reflect.Method;
import java.util.List;

import javax.interceptor.AroundInvoke;

import junit.framework.TestCase;

import sample.DefaultBaseInterceptorWithDependencies;
import sample.DefaultInterceptorWithDependencies;
import sample.EngineControl;
import sample.intercept.MultiInterceptorEngineControlBean;
import sample.intercept.nodi.DefaultBaseInterceptorNoDI;
import sample.intercept.nodi.DefaultChildInterceptorNoDI;
import sample.intercept.nodi.DefaultInterceptorNoDI;
import sample.intercept.nodi.DefaultNephewInterceptorNoDI;

/**
 * Tests interceptor inheritance and stateful interceptor
 * sharing between instances and super interceptors.
 */
public class InterceptorInheritanceTests extends TestCase {

	/**
	 * Rebuilt before every test so each deployment gets fresh metadata for the nephew interceptor,
	 * with JSR-250 processing applied.
	 */
	protected void setUp() throws Exception {
		super.setUp();
		baseInterceptorMetadata = createBaseInterceptorMetadata(DefaultNephewInterceptorWithDependencies.class);
	}

	protected void tearDown() throws Exception {
		super.tearDown();
		baseInterceptorMetadata = null;
	}
	
	public static InterceptorMetadata createBaseInterceptorMetadata(final Class clazz,
			final boolean applyJsr250) throws Exception {
		List<Method> aroundInvokeMethods = JeeAnnotationUtils
				.findAnnotatedMethods(clazz, AroundInvoke.class,
						JeeAnnotationUtils.AROUND_INVOKE_METHOD_PARAM);

		if (aroundInvokeMethods == null) {
			throw new IllegalArgumentException("no around invoke method was found");
		}
		
		final InterceptorMetadata interceptorMetadata = new InterceptorMetadata(
				clazz, aroundInvokeMethods);
		interceptorMetadata.setBeanDefinition(new RootBeanDefinition(clazz, true));
		if (applyJsr250) {
			
			final Jsr250Processor processor = new Jsr250Processor();
			processor.process(interceptorMetadata);
		}
		return interceptorMetadata;
	}
	
	/**
	 * Convenience form used by every test here, always with JSR-250 processing on.
	 */
	public static InterceptorMetadata createBaseInterceptorMetadata(final Class clazz) throws Exception {
		return createBaseInterceptorMetadata(clazz, true);
	}
	
	private InterceptorMetadata baseInterceptorMetadata;

	/**
	 * Expects four field injections, listed from the most derived declaration upward:
	 * nephewEngineControl, childEngineControl, then two both named engineControl. Same-named
	 * fields from different levels are therefore kept as separate entries.
	 */
	public void testSuperInterceptorsInjection() throws Exception	{
		//need to test for at least 3 hierarchies
		List<Injection<?>> injections = baseInterceptorMetadata.getInjections();
		
		assertEquals("injections not determined correctly", 4, injections.size());
		
		Injection injection = injections.get(0);
		assertSame(FieldInjection.class, injection.getClass());
		assertEquals("nephewEngineControl", injection.getName());
		
		injection = injections.get(1);
		assertSame(FieldInjection.class, injection.getClass());
		assertEquals("childEngineControl", injection.getName());
		
		
		injection = injections.get(2);
		assertSame(FieldInjection.class, injection.getClass());
		assertEquals("engineControl", injection.getName());
		
		injection = injections.get(3);
		assertSame(FieldInjection.class, injection.getClass());
		assertEquals("engineControl", injection.getName());
	}

	/**
	 * Same check starting one level lower: without the nephew level, three injections remain in
	 * the same relative order.
	 */
	public void testSuperInterceptorsInjectionTwoLevels() throws Exception	{
		//need to test for 2 hierarchies too.
		List<Injection<?>> injections = 
			createBaseInterceptorMetadata(DefaultChildInterceptorWithDependencies.class).getInjections();
		
		assertEquals("injections not determined correctly", 3, injections.size());
		
		Injection injection = injections.get(0);
		assertSame(FieldInjection.class, injection.getClass());
		assertEquals("childEngineControl", injection.getName());
		
		injection = injections.get(1);
		assertSame(FieldInjection.class, injection.getClass());
		assertEquals("engineControl", injection.getName());
		
		injection = injections.get(2);
		assertSame(FieldInjection.class, injection.getClass());
		assertEquals("engineControl", injection.getName());
	}
	
	/**
	 * Checks that one start() call runs each of the four hierarchy levels' around-invoke methods
	 * exactly once.
	 */
	public void testDefaultInterceptorWithHierarchy() 
		throws InvalidDeploymentUnitException, SecurityException, NoSuchMethodException, NoSuchFieldException {
		
		DeploymentUnitMetadata deploymentUnitMetadata 
			= new DeploymentUnitMetadata();
		deploymentUnitMetadata.registerDefaultInterceptorMetadata(baseInterceptorMetadata);

		Bootstrap bootstrap = new Bootstrap();
		AnnotationComponentContributor cc = new AnnotationComponentContributor(
			MultiInterceptorEngineControlBean.class);
		ApplicationContext jarAc = bootstrap.deploy(new String[0], null, cc, 
				deploymentUnitMetadata);
		EngineControl ec = (EngineControl) jarAc.getBean(MultiInterceptorEngineControlBean.class
				.getSimpleName());

		// Reset after deploy so that only the start() call below is counted, and nothing left over
		// from earlier tests or from deployment.
		DefaultInterceptorWithDependencies.count = 0;
		DefaultBaseInterceptorWithDependencies.countBase = 0;
		DefaultChildInterceptorWithDependencies.childCount = 0;
		DefaultNephewInterceptorWithDependencies.nephewCount = 0;
		
		ec.start();
		
		assertEquals("Business method is intercepted", 1, DefaultBaseInterceptorWithDependencies.countBase);
		
		assertEquals("Business method is intercepted", 1, DefaultInterceptorWithDependencies.count);
		
		assertEquals("Business method is intercepted", 1, DefaultChildInterceptorWithDependencies.childCount);
		
		assertEquals("Business method is intercepted", 1, DefaultNephewInterceptorWithDependencies.nephewCount);
	}
	
	/**
	 * Even though several around-invoke methods wrap the call, the business method must run once,
	 * so only the innermost proceed reaches the target.
	 */
	public void testSuperInterceptorsTargetMethodCall() throws Exception {
		DeploymentUnitMetadata deploymentUnitMetadata = new DeploymentUnitMetadata();
		deploymentUnitMetadata.registerDefaultInterceptorMetadata(baseInterceptorMetadata);

		Bootstrap bootstrap = new Bootstrap();
		AnnotationComponentContributor cc = new AnnotationComponentContributor(
				MultiInterceptorEngineControlBean.class);
		ApplicationContext jarAc = bootstrap.deploy(new String[0], null, cc ,deploymentUnitMetadata);
		EngineControl ec = (EngineControl) jarAc.getBean(MultiInterceptorEngineControlBean.class
				.getSimpleName());

		MultiInterceptorEngineControlBean.startCalls = 0;
		ec.start();
		assertEquals("target method called multiple times", 1,
				MultiInterceptorEngineControlBean.startCalls);
	}	
	
	/**
	 * Child and nephew are registered in that order, and both record into the same static list on
	 * the base class.
	 */
	public void testInterceptorsCallOrder() throws Exception {
		DeploymentUnitMetadata deploymentUnitMetadata = new DeploymentUnitMetadata();
		InterceptorMetadata anotherInterceptor = createBaseInterceptorMetadata(DefaultChildInterceptorNoDI.class);
		deploymentUnitMetadata.registerDefaultInterceptorMetadata(anotherInterceptor);

		InterceptorMetadata nephewInfo = createBaseInterceptorMetadata(DefaultNephewInterceptorNoDI.class);
		
		deploymentUnitMetadata.registerDefaultInterceptorMetadata(nephewInfo);
		
		Bootstrap bootstrap = new Bootstrap();
		AnnotationComponentContributor cc = new AnnotationComponentContributor(
				MultiInterceptorEngineControlBean.class);
		ApplicationContext jarAc = bootstrap.deploy(new String[0], null, cc, deploymentUnitMetadata);
		EngineControl ec = (EngineControl) jarAc.getBean(MultiInterceptorEngineControlBean.class
				.getSimpleName());

		List list = DefaultBaseInterceptorNoDI.order; 
		
		// Cleared after deploy, because the list is static and keeps entries from earlier tests.
		list.clear();
		
		ec.start();
		
		// Seven entries: three for the child interceptor's levels, then four for the nephew's.
		// Registration order is kept, and each interceptor's levels all run before the next
		// interceptor starts.
		assertEquals("call count", 7, list.size());
		
		assertSame(DefaultChildInterceptorNoDI.class, list.get(0));
		
		assertSame(DefaultChildInterceptorNoDI.class, list.get(1));
		
		assertSame(DefaultChildInterceptorNoDI.class, list.get(2));
		
		assertSame(DefaultNephewInterceptorNoDI.class, list.get(3));
		
		assertSame(DefaultNephewInterceptorNoDI.class, list.get(4));
		
		assertSame(DefaultNephewInterceptorNoDI.class, list.get(5));
		
		assertSame(DefaultNephewInterceptorNoDI.class, list.get(6));
		
	}
	
	/**
	 * With the nephew interceptor registered as default, checks that its superclass levels act on
	 * one instance rather than on extra copies, and that each level still counts once.
	 */
	public void testSuperInterceptorInstanceSharing() throws Exception {
		DeploymentUnitMetadata deploymentUnitMetadata = new DeploymentUnitMetadata();
		deploymentUnitMetadata.registerDefaultInterceptorMetadata(baseInterceptorMetadata);

		Bootstrap bootstrap = new Bootstrap();
		AnnotationComponentContributor cc = new AnnotationComponentContributor(
				MultiInterceptorEngineControlBean.class);
		ApplicationContext jarAc = bootstrap.deploy(new String[0], null, cc, deploymentUnitMetadata);
		EngineControl ec = (EngineControl) jarAc.getBean(MultiInterceptorEngineControlBean.class
				.getSimpleName());

		// The flag is reset before the call and must still be false afterwards, which the
		// assertion treats as proof that instances were shared.
		DefaultChildInterceptorWithDependencies.anotherInstance = false;
		DefaultInterceptorWithDependencies.count = 0;
		DefaultBaseInterceptorWithDependencies.countBase = 0;		
		DefaultChildInterceptorWithDependencies.childCount = 0;		
		DefaultNephewInterceptorWithDependencies.nephewCount = 0;
		
		ec.start();
		
		assertFalse("instances not shared", DefaultChildInterceptorWithDependencies.anotherInstance);

		assertEquals("Business method is not intercepted", 1, DefaultBaseInterceptorWithDependencies.countBase);
		
		assertEquals("Business method is not intercepted", 1, DefaultInterceptorWithDependencies.count);
		
		assertEquals("Business method is not intercepted", 1, DefaultChildInterceptorWithDependencies.childCount);
		
		assertEquals("Business method is not intercepted", 1, DefaultNephewInterceptorWithDependencies.nephewCount);
	}
	
	/**
	 * Registers nephew then child as two separate default interceptors whose hierarchies overlap.
	 */
	public void testMultipleSuperInterceptorChains() throws Exception {
		DeploymentUnitMetadata deploymentUnitMetadata = new DeploymentUnitMetadata();
		InterceptorMetadata nephewInfo = createBaseInterceptorMetadata(DefaultNephewInterceptorNoDI.class);
		
		deploymentUnitMetadata.registerDefaultInterceptorMetadata(nephewInfo);
		
		InterceptorMetadata anotherInterceptor = createBaseInterceptorMetadata(DefaultChildInterceptorNoDI.class);
		deploymentUnitMetadata.registerDefaultInterceptorMetadata(anotherInterceptor);

		Bootstrap bootstrap = new Bootstrap();
	
		AnnotationComponentContributor cc = new AnnotationComponentContributor(
				MultiInterceptorEngineControlBean.class);
		ApplicationContext jarAc = bootstrap.deploy(new String[0], null, cc, deploymentUnitMetadata);
		EngineControl ec = (EngineControl) jarAc.getBean(MultiInterceptorEngineControlBean.class
				.getSimpleName());

		DefaultInterceptorNoDI.count = 0;
		DefaultBaseInterceptorNoDI.countBase = 0;		
		DefaultChildInterceptorNoDI.childCount = 0;		
		DefaultNephewInterceptorNoDI.nephewCount = 0;
		
		ec.start();
		
		// The totals 2, 2, 2 and 1 mean the base, default and child levels run once in each chain,
		// while the nephew level runs only in the nephew's chain.
		assertEquals("Business method is not intercepted", 2, DefaultBaseInterceptorNoDI.countBase);
		
		assertEquals("Business method is not intercepted", 2, DefaultInterceptorNoDI.count);
		
		assertEquals("Business method is not intercepted", 2, DefaultChildInterceptorNoDI.childCount);
		
		assertEquals("Business method is not intercepted", 1, DefaultNephewInterceptorNoDI.nephewCount);
	}
	
	public void testSuperSelfIntercept()throws Exception	{
		Bootstrap bootstrap = new Bootstrap();
		AnnotationComponentContributor cc = new AnnotationComponentContributor(
				ChildSelfInterceptBean.class);
		ApplicationContext jarAc = bootstrap.deploy(new String[0], null, cc,
				new DeploymentUnitMetadata());
		
		BusinessInterface bean = (BusinessInterface)jarAc.getBean(ChildSelfInterceptBean.class.getSimpleName());
		BaseSelfInterceptBean.baseSelfCount = 0;
		SelfInterceptBean.selfCount = 0;
		ChildSelfInterceptBean.childSelfCount = 0;
		bean.simpleMethod();
		assertEquals("super self around invoke is not called ", 1, ChildSelfInterceptBean.childSelfCount);
		assertEquals("super self around invoke is not called ", 1, ChildSelfInterceptBean.baseSelfCount);
		assertEquals("super self around invoke is not called ", 1, ChildSelfInterceptBean.selfCount);		
	}
}
