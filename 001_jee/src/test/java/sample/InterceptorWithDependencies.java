/*
 * Around-invoke interceptor that throws IllegalStateException when its EngineControl field was not
 * injected; otherwise it counts the call in a static counter and proceeds.
 */
package sample;

import javax.annotation.Resource;
import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;

/** Counting interceptor that requires an injected EngineControl. */
public class InterceptorWithDependencies {

	public static int count;

	@Resource
	private EngineControl engineControl;

	@AroundInvoke
	public Object countCall(InvocationContext ic) throws Exception {
		if (this.engineControl == null) {
			throw new IllegalStateException("Interceptor with dependencies was not injected");
		}
		count++;
		return ic.proceed();
	}
}
