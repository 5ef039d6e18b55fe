/*
 * Around-invoke interceptor that refuses to run without its injected EngineControl, then counts
 * the call and appends the runtime class to a static order list.
 */
package sample;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;
import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;

/** Base level of an injected default interceptor hierarchy; records the order of calls. */
public class DefaultBaseInterceptorWithDependencies {

	public static int countBase;

	public static List<Class> order = new ArrayList<Class>();

	@Resource
	private EngineControl engineControl;

	@AroundInvoke
	public Object countBaseCall(InvocationContext ic) throws Exception {
		if (this.engineControl == null) {
			throw new IllegalStateException("Interceptor with dependencies was not injected");
		}
		countBase++;
		// A subclass instance records its own class here, not this one.
		order.add(getClass());
		return ic.proceed();
	}
}
