/*
 * Third level of the interceptor test hierarchy. Its around-invoke method fails unless its own
 * @Resource field was injected, then counts the call, appends its class to the inherited order
 * list and proceeds.
 */
package com.bea.core.repackaged.springframework.jee.intercept;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;
import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;

import sample.EngineControl;

/**
 * Interceptor with dependencies for testing purposes of the nephew.
 * 
 */
public class DefaultNephewInterceptorWithDependencies extends
		DefaultChildInterceptorWithDependencies {

	public static int nephewCount = 0;
	public static boolean nephewPostConstruct = false;
	public static boolean nephewPreDestroy = false;
	@Resource
	private EngineControl nephewEngineControl;

	@AroundInvoke
	public Object countNephewCall(InvocationContext ic) throws Exception {
		// make sure I'm injected
		if (nephewEngineControl == null) {
			// Guards injection of this subclass's own field, separately from the field checked by
			// the parent's interceptor.
			throw new IllegalStateException(
					"Interceptor with dependencies was not injected");
		}
		nephewCount++;
		order.add(getClass());
		return ic.proceed();
	}

	/**
	 * Unlike the parent's callbacks, these lifecycle methods never call ic.proceed(); they only
	 * set their flag.
	 */
	@PostConstruct
	public void nephewPostConstruct(InvocationContext ic) {
		nephewPostConstruct = true;
	}

	@PreDestroy
	public void newphewPreDestroy(InvocationContext ic) {
		nephewPreDestroy = true;
	}
}
