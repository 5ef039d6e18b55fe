/*
 * Engine whose empty business methods are wrapped by its own @AroundInvoke method, which counts
 * each call in a static counter shared by all instances before proceeding.
 */
package sample;

import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;

/** Engine intercepting its own business calls. */
public class SelfInterceptorEngineControlBean implements EngineControl {

	public static int count;

	public void start() {
	}

	public void stop() {
	}

	public void startAgain() {
	}

	@AroundInvoke
	public Object selfCount(InvocationContext ic) throws Exception {
		count++;
		return ic.proceed();
	}
}
