package com.bea.core.repackaged.springframework.jee.intercept;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;
import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;

import sample.DefaultInterceptorWithDependencies;
import sample.EngineControl;

/**
 * Interceptor with dependencies for testing purposes of the child.
 * 
 */
public class DefaultChildInterceptorWithDependencies extends
		DefaultInterceptorWithDependencies {

	/**
	 * These static values persist across tests, so they must be reset between runs.
	 */
	public static int childCount = 0;

	public static boolean anotherInstance = false;

	public static boolean childPostConstruct = false;

	public static boolean childPreDestroy = false;

	public static boolean shortCircuitPostConstruct = false;

	@Resource
	private EngineControl childEngineControl;

	@AroundInvoke
	public Object countChildCall(InvocationContext ic) throws Exception {
		// make sure I'm injected
		if (childEngineControl == null) {
			throw new IllegalStateException(
					"Interceptor with dependencies was not injected");
		}
		// make sure there is only one instance of this interceptor for the
		// request context
		String key = DefaultNephewInterceptorWithDependencies.class.getName();
		// The key is always the nephew's class name, so child and nephew instances share one
		// context entry. The first to run stores itself there.
		Object obj = ic.getContextData().get(key);
		// no instance; go ahead and modify
		if (obj == null) {
			ic.getContextData().put(key, this);
		}
		else { // there is; notify whether we did not find the same instance
			// This is overwritten on every later call, so it reflects only the most recent
			// comparison.
			anotherInstance = (obj != this);
		}
		// count the call
		order.add(getClass());
		childCount++;
		return ic.proceed();
	}

	@PostConstruct
	private void childPostConstruct(InvocationContext ic) {
		childPostConstruct = true;
		// When short-circuited, proceed is skipped and the remaining post-construct chain does not
		// run from here.
		if (!shortCircuitPostConstruct) {
			try {
				ic.proceed();
			}
			catch (Exception e) {
				// Checked exceptions from proceed are wrapped because the callback declares none.
				throw new RuntimeException(e);
			}
		}
	}

	@PreDestroy
	protected void childPreDestroy(InvocationContext ic) {
		childPreDestroy = true;
		try {
			ic.proceed();
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
