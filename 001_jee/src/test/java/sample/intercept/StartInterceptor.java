/*
 * Method interceptor counting its around-invoke calls; its constructor adds each new instance to a
 * static set, so the set's size tells how many instances were created.
 */
package sample.intercept;

import java.util.HashSet;
import java.util.Set;

import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;

/** Counting method interceptor that records every instance created. */
public class StartInterceptor {

	public static int count;

	public static Set<Object> instantiated = new HashSet<Object>();

	public StartInterceptor() {
		instantiated.add(this);
	}

	@AroundInvoke
	public Object countStart(InvocationContext ic) throws Exception {
		count++;
		return ic.proceed();
	}
}
