/*
 * Checks that post-construct and pre-destroy callbacks run across a class hierarchy when
 * ChildSelfInterceptBean is deployed through Bootstrap. In two tests, a default interceptor
 * registered through DeploymentUnitMetadata is deployed as well. Each test clears the static
 * boolean flags it reads, deploys, fetches the bean and asserts which post-construct flags are
 * set. It then fires PRE_DESTROY through the InterceptionMetadata of the first deployed component
 * and asserts the pre-destroy flags. Because the flags are static and shared by all tests,
 * resetting them before deploying is what keeps one test's results out of another's.
 */
package com.bea.core.repackaged.springframework.jee.intercept;

import com.bea.core.repackaged.springframework.aop.support.AopUtils;
import com.bea.core.repackaged.springframework.context.ApplicationContext;
import com.bea.core.repackaged.springframework.jee.JeeAnnotationUtils;
import com.bea.core.repackaged.springframework.jee.inject.ChainedProcessorsComponentContributor;
import com.bea.core.repackaged.springframework.jee.inject.DeploymentUnitMetadata;
import com.bea.core.repackaged.springframework.jee.inject.InterceptionProcessor;
import com.bea.core.repackaged.springframework.jee.inject.LifecycleEvent;
import com.bea.core.repackaged.springframework.jee.server.Bootstrap;
import com.bea.core.repackaged.springframework.jee.server.TrackingAnnotationComponentContributor;
import com.bea.core.repackaged.springframework.jee.transaction.BusinessInterface;

import java.lang.reflect.Method;

import junit.framework.TestCase;

import sample.EngineControlBean;

public class InheritanceLifecycleTests extends TestCase {

    /**
     * Rebuilt from ChildSelfInterceptBean before each test and cleared afterwards, so no test sees
     * another's instance.
     */
    private InterceptorMetadata baseInterceptorMetadata;

    @Override
	protected void setUp() throws Exception {
		super.setUp();
		baseInterceptorMetadata = InterceptorInheritanceTests.createBaseInterceptorMetadata(ChildSelfInterceptBean.class);
	}
	
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
		baseInterceptorMetadata = null;
		// The flag is static, so a short circuit set by one test would reach the tests after it.
		DefaultChildInterceptorWithDependencies.shortCircuitPostConstruct = false;
	}
	
	/*
	 * Tests that lifecycle events in inheritance hierarchy are properly called.
	 */
	public void testBeanLifecycle() throws Exception {
		Bootstrap bootstrap = new Bootstrap();
		TrackingAnnotationComponentContributor tcc = new TrackingAnnotationComponentContributor(ChildSelfInterceptBean.class);
		// The interception processors make the contributor produce InterceptionMetadata
		// components, which the cast before the PRE_DESTROY call depends on.
		tcc.setMetadataProcessors(ChainedProcessorsComponentContributor.INTERCEPTION_PROCESSORS);
		
		// properties are static, reset
		ChildSelfInterceptBean.childPostConstruct = false;
		ChildSelfInterceptBean.childPreDestroy = false;
		SelfInterceptBean.postConstruct = false;
		SelfInterceptBean.preDestroy = false;
		BaseSelfInterceptBean.basePreDestroy = false;
		BaseSelfInterceptBean.basePostConstruct = false;
		
		// Deploying and fetching the bean must have run the post-construct callbacks of the child,
		// middle and base classes, and none of their pre-destroy callbacks yet.
		ApplicationContext jarAc = bootstrap.deploy(tcc);
		BusinessInterface bi = (BusinessInterface) jarAc.getBean(ChildSelfInterceptBean.class.getSimpleName());
		// The bean has to come back as an AOP proxy, because its lifecycle callbacks are driven
		// through interception.
		assertTrue("Should be proxied", AopUtils.isAopProxy(bi));
		assertTrue("PreConstruct was not called", ChildSelfInterceptBean.childPostConstruct);
		assertFalse("PreDestroy was called", ChildSelfInterceptBean.childPreDestroy);
		assertTrue("PreConstruct was not called", SelfInterceptBean.postConstruct);
		assertFalse("PreDestroy was called", SelfInterceptBean.preDestroy);
		assertTrue("PreConstruct was not called", BaseSelfInterceptBean.basePostConstruct);
		assertFalse("PreDestroy was called", BaseSelfInterceptBean.basePreDestroy);

		((InterceptionMetadata) tcc.getDeployedComponents().get(0)).invokeLifecycleMethods(bi, LifecycleEvent.PRE_DESTROY);
		
		// Index 0 is used as ChildSelfInterceptBean's metadata, the only class given to the
		// contributor, and the single PRE_DESTROY call must reach all three levels of the
		// hierarchy.
		assertTrue("PreDestroy was not called", ChildSelfInterceptBean.childPreDestroy);
		assertTrue("PreDestroy was not called", SelfInterceptBean.preDestroy);
		assertTrue("PreDestroy was not called", BaseSelfInterceptBean.basePreDestroy);
	}
	
	/*
	 * Tests that lifecycle events in inheritance hierarchy are properly called,
	 * including default interceptor.
	 */
	@SuppressWarnings("unchecked")
    public void testDefaultInterceptorLifecycle() throws Exception {
		Bootstrap bootstrap = new Bootstrap();
		// EngineControlBean is deployed next to the child bean, so the unit holds more than one
		// component.
		TrackingAnnotationComponentContributor tcc = new TrackingAnnotationComponentContributor(ChildSelfInterceptBean.class, EngineControlBean.class);
		tcc.setMetadataProcessors(ChainedProcessorsComponentContributor.INTERCEPTION_PROCESSORS);
		
		// properties are static, reset
		DefaultNephewInterceptorWithDependencies.nephewPostConstruct = false;
		DefaultNephewInterceptorWithDependencies.nephewPreDestroy = false;
		DefaultChildInterceptorWithDependencies.childPreDestroy = false;
		DefaultChildInterceptorWithDependencies.childPostConstruct = false;
		
		// Builds default interceptor metadata from the nephew interceptor class and its
		// around-invoke method, then registers it on the unit that is handed to deploy.
		DeploymentUnitMetadata unit = new DeploymentUnitMetadata();
		Class clazz = DefaultNephewInterceptorWithDependencies.class;
		Method aroundInvokeMethod = JeeAnnotationUtils.findAroundInvokeMethod(clazz);
		InterceptionProcessor processor = new InterceptionProcessor();
		InterceptorMetadata defaultInterceptor = processor.createInterceptorMetadata(clazz, aroundInvokeMethod);
		unit.registerDefaultInterceptorMetadata(defaultInterceptor);
		
		// This overload takes no config locations, the contributor and the unit carrying the
		// default interceptor.
		ApplicationContext jarAc = bootstrap.deploy(new String[0], null, tcc, unit);
		BusinessInterface bi = (BusinessInterface) jarAc.getBean(ChildSelfInterceptBean.class.getSimpleName());
		assertTrue("Should be proxied", AopUtils.isAopProxy(bi));
		// Only the nephew class was registered, yet the child interceptor flags are expected to
		// change as well, so both classes' callbacks have to run for one registration.
		assertTrue("PreConstruct was not called", DefaultNephewInterceptorWithDependencies.nephewPostConstruct);
		assertFalse("PreDestroy was called", DefaultNephewInterceptorWithDependencies.nephewPreDestroy);
		assertTrue("PreConstruct was not called", DefaultChildInterceptorWithDependencies.childPostConstruct);
		assertFalse("PreDestroy was called", DefaultChildInterceptorWithDependencies.childPreDestroy);

		((InterceptionMetadata) tcc.getDeployedComponents().get(0)).invokeLifecycleMethods(bi, LifecycleEvent.PRE_DESTROY);
		
		// Pre-destroy, fired once on the bean's metadata, has to reach the default interceptor's
		// callbacks too, not only those of the bean's own classes.
		assertTrue("PreDestroy was not called", DefaultNephewInterceptorWithDependencies.nephewPreDestroy);
		assertTrue("PreDestroy was not called", DefaultChildInterceptorWithDependencies.childPreDestroy);
	}
	
	/*
	 * Tests that lifecycle events in inheritance hierarchy are properly called,
	 * including default interceptor. Also tests whether the child shortcircuiting
	 * postConstruct keeps the nephew from being called.
	 */
	@SuppressWarnings("unchecked")
    public void testBeanLifecycleOrderAndShortcircuit() throws Exception {
		Bootstrap bootstrap = new Bootstrap();
		TrackingAnnotationComponentContributor tcc = new TrackingAnnotationComponentContributor(ChildSelfInterceptBean.class, EngineControlBean.class);
		tcc.setMetadataProcessors(ChainedProcessorsComponentContributor.INTERCEPTION_PROCESSORS);
		
		// properties are static, reset
		DefaultNephewInterceptorWithDependencies.nephewPostConstruct = false;
		DefaultNephewInterceptorWithDependencies.nephewPreDestroy = false;
		DefaultChildInterceptorWithDependencies.childPreDestroy = false;
		DefaultChildInterceptorWithDependencies.childPostConstruct = false;
		// tell child to shortcircuit postConstruct
		DefaultChildInterceptorWithDependencies.shortCircuitPostConstruct = true;
		
		DeploymentUnitMetadata unit = new DeploymentUnitMetadata();
		Class clazz = DefaultNephewInterceptorWithDependencies.class;
		Method aroundInvokeMethod = JeeAnnotationUtils.findAroundInvokeMethod(clazz);
		InterceptionProcessor processor = new InterceptionProcessor();
		InterceptorMetadata defaultInterceptor = processor.createInterceptorMetadata(clazz, aroundInvokeMethod);
		unit.registerDefaultInterceptorMetadata(defaultInterceptor);
		
		ApplicationContext jarAc = bootstrap.deploy(new String[0], null, tcc, unit);
		BusinessInterface bi = (BusinessInterface) jarAc.getBean(ChildSelfInterceptBean.class.getSimpleName());
		assertTrue("Should be proxied", AopUtils.isAopProxy(bi));
		// The child's post-construct still runs; it is the one that stops the chain.
		assertTrue("PreConstruct was not called", DefaultChildInterceptorWithDependencies.childPostConstruct);
		assertFalse("PreDestroy was called", DefaultChildInterceptorWithDependencies.childPreDestroy);
		// We had the child shortcircuit the postConstruct of his nephew, make sure this decision is obeyed
		assertFalse("PreConstruct was called - shortcircuit was not considered", DefaultNephewInterceptorWithDependencies.nephewPostConstruct);
		// Pre-destroy has not run on either interceptor after deployment alone.
		assertFalse("PreDestroy was called", DefaultNephewInterceptorWithDependencies.nephewPreDestroy);

		((InterceptionMetadata) tcc.getDeployedComponents().get(0)).invokeLifecycleMethods(bi, LifecycleEvent.PRE_DESTROY);
		
		// The short circuit covers post-construct only: a later PRE_DESTROY still reaches both
		// nephew and child.
		assertTrue("PreDestroy was not called", DefaultNephewInterceptorWithDependencies.nephewPreDestroy);
		assertTrue("PreDestroy was not called", DefaultChildInterceptorWithDependencies.childPreDestroy);
	}

}
