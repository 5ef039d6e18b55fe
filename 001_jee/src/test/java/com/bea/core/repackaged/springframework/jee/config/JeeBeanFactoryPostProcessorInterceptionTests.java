/*
 * Loads jeeInterception.xml and receives the EngineControl bean through its setter. It then checks
 * that the bean is a JDK dynamic proxy and that its class-level interceptor runs exactly once for
 * one call.
 */
package com.bea.core.repackaged.springframework.jee.config;

import com.bea.core.repackaged.springframework.aop.support.AopUtils;
import com.bea.core.repackaged.springframework.test.AbstractDependencyInjectionSpringContextTests;

import sample.CountInterceptor;
import sample.EngineControl;

public class JeeBeanFactoryPostProcessorInterceptionTests extends AbstractDependencyInjectionSpringContextTests {

	private EngineControl engineControl;

	public void setEngineControl(EngineControl engineControl) {
		this.engineControl = engineControl;
	}

	@Override
	protected String[] getConfigLocations() {
		return new String[]{ "com/bea/core/repackaged/springframework/jee/config/jeeInterception.xml" };
	}

	public void testEngineControlIsProxied() {
		assertTrue("Engine control is a dynamic proxy",
				AopUtils.isJdkDynamicProxy(this.engineControl));
		// The counter is static and shared, so it is reset before the call to count only this
		// invocation.
		CountInterceptor.count = 0;
		this.engineControl.start();
		assertEquals("Interceptor on class invoked", 1, CountInterceptor.count);
	}
}
