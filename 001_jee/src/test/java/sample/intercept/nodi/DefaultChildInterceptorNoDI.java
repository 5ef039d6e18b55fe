package sample.intercept.nodi;

import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;

/** Third level of the default interceptor hierarchy without injections. */
public class DefaultChildInterceptorNoDI extends DefaultInterceptorNoDI {

	public static int childCount;

	@AroundInvoke
	public Object childCall(InvocationContext ic) throws Exception {
		childCount++;
		order.add(getClass());
		return ic.proceed();
	}
}
