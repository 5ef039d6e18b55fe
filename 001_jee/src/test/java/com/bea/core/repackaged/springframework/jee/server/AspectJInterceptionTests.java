/*
 * Deploys PostConstructEngineControlBean together with the aspectJTrace.xml descriptor. It checks
 * that the component's post-construct callback ran once and that TraceAspect recorded its start
 * call.
 */
package com.bea.core.repackaged.springframework.jee.server;

import com.bea.core.repackaged.springframework.context.ApplicationContext;
import com.bea.core.repackaged.springframework.jee.inject.AnnotationComponentContributor;

import java.util.Collections;

import junit.framework.TestCase;

import sample.EngineControl;
import sample.PostConstructEngineControlBean;
import sample.aspectj.TraceAspect;

/**
 * An AspectJ aspect deployed beside a component wraps what the JEE support made of it.
 */
public class AspectJInterceptionTests extends TestCase {

	public void testAspectAdvisesComponentWithPostConstruct() throws Exception {
		String[] locations = new String[] { "classpath:org/springframework/jee/server/aspectJTrace.xml" };
		// The counter is static, so it is reset before deployment to count only this context's
		// callback.
		PostConstructEngineControlBean.postConstructCount = 0;
		ApplicationContext context = new Bootstrap().deploy(locations, null,
				new AnnotationComponentContributor(PostConstructEngineControlBean.class), null);

		EngineControl engineControl = (EngineControl) context.getBean(PostConstructEngineControlBean.class
				.getSimpleName());
		// One means the callback ran exactly once during deployment, with the aspect in place.
		assertEquals(1, PostConstructEngineControlBean.postConstructCount);
		engineControl.start();
		TraceAspect traceAspect = (TraceAspect) context.getBean(TraceAspect.class.getName());
		// Only start was called, so the aspect's list holds just that name.
		assertEquals(Collections.singletonList("start"), traceAspect.namesOfInvokedMethods);
	}
}
