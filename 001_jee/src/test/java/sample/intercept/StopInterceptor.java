/*
 * Counts each intercepted call in a static counter shared by every instance, then lets the call
 * proceed.
 */
package sample.intercept;

import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;

/** Counting method interceptor. */
public class StopInterceptor {

	public static int count;

	@AroundInvoke
	public Object countStop(InvocationContext ic) throws Exception {
		count++;
		return ic.proceed();
	}
}
