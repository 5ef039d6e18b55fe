/*
 * Deploys annotated components through Bootstrap and checks how an interceptor's injected
 * EngineControl is resolved. Two candidates make creating the intercepted bean fail, while a sole
 * candidate that is itself in creation yields a separate reference that works when first called.
 */
package com.bea.core.repackaged.springframework.jee.server;

import com.bea.core.repackaged.springframework.aop.Advisor;
import com.bea.core.repackaged.springframework.aop.framework.Advised;
import com.bea.core.repackaged.springframework.beans.factory.BeanCreationException;
import com.bea.core.repackaged.springframework.context.ApplicationContext;
import com.bea.core.repackaged.springframework.jee.inject.AnnotationComponentContributor;
import com.bea.core.repackaged.springframework.jee.inject.DeploymentUnitMetadata;
import com.bea.core.repackaged.springframework.jee.inject.InterceptionProcessor;
import com.bea.core.repackaged.springframework.jee.intercept.JeeInterceptorPointcutAdvisor;

import ejbs.SimpleEchoBean;

import java.lang.reflect.Field;

import junit.framework.TestCase;

import sample.EngineControl;
import sample.EngineControlBean;
import sample.InterceptorWithDependencies;
import sample.SelfInterceptorEngineControlBean;
import sample.intercept.MultiInterceptorEngineControlBean;

/**
 * How deployed components resolve the injections of their interceptors.
 */
public class ComponentResolutionTests extends TestCase {

	public void testTwoBeansOfTheInjectedTypeFailTheLookup() throws Exception {
		// SimpleEchoBean's InterceptorWithDependencies needs one EngineControl, but
		// EngineControlBean and SelfInterceptorEngineControlBean both qualify.
		ApplicationContext context = new Bootstrap().deploy(new AnnotationComponentContributor(SimpleEchoBean.class,
				EngineControlBean.class, SelfInterceptorEngineControlBean.class));
		try {
			context.getBean(SimpleEchoBean.class.getSimpleName());
			fail("EngineControl is ambiguous");
		}
		catch (BeanCreationException expected) {
		}
	}

	/**
	 * The only EngineControl is the component being created, so its interceptor gets a reference
	 * that creates a component of its own on first use.
	 */
	public void testReferenceToTheComponentInCreationResolvesOnFirstUse() throws Exception {
		DeploymentUnitMetadata unit = new DeploymentUnitMetadata();
		// Metadata for InterceptorWithDependencies is registered as the unit's default
		// interceptor, so MultiInterceptorEngineControlBean gets it without naming it.
		unit.registerDefaultInterceptorMetadata(new InterceptionProcessor().createInterceptorMetadata(
				InterceptorWithDependencies.class, null));
		ApplicationContext context = new Bootstrap().deploy(new String[0], null,
				new AnnotationComponentContributor(MultiInterceptorEngineControlBean.class), unit);
		Advised component = (Advised) context.getBean(MultiInterceptorEngineControlBean.class.getSimpleName());
		// The interceptor's private injected field is read by reflection, since the class offers
		// no getter.
		Field field = InterceptorWithDependencies.class.getDeclaredField("engineControl");
		field.setAccessible(true);
		// The advisors include those of the class and method interceptors, so only the one whose
		// advice holds an InterceptorWithDependencies instance is inspected.
		for (Advisor advisor : component.getAdvisors()) {
			if (advisor instanceof JeeInterceptorPointcutAdvisor
					&& ((JeeInterceptorPointcutAdvisor) advisor).getAdvice().getJeeInterceptorInstance() instanceof InterceptorWithDependencies) {
				EngineControl reference = (EngineControl) field.get(((JeeInterceptorPointcutAdvisor) advisor).getAdvice().getJeeInterceptorInstance());
				// The injected reference is not the proxy itself.
				assertNotSame(component, reference);
				// Resets the static counter so that one call through the reference shows as
				// exactly one start on the component it creates.
				MultiInterceptorEngineControlBean.startCalls = 0;
				reference.start();
				assertEquals(1, MultiInterceptorEngineControlBean.startCalls);
				return;
			}
		}
		fail("default interceptor not applied");
	}
}
