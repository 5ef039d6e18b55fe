/*
 * Subclass interceptor with its own private injected EngineControl and around-invoke method; both
 * levels check injection, count separately and append to the shared order list.
 */
package sample;

import javax.annotation.Resource;
import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;

/** Second level of the injected default interceptor hierarchy. */
public class DefaultInterceptorWithDependencies extends DefaultBaseInterceptorWithDependencies {

	public static int count;

	/**
	 * Private and separate from the base class's field, so it needs its own injection.
	 */
	@Resource
	private EngineControl engineControl;

	@AroundInvoke
	public Object countCall(InvocationContext ic) throws Exception {
		if (this.engineControl == null) {
			throw new IllegalStateException("Interceptor with dependencies was not injected");
		}
		count++;
		order.add(getClass());
		return ic.proceed();
	}
}
