package sample.intercept.nodi;

import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;

/** Fourth level of the default interceptor hierarchy without injections. */
public class DefaultNephewInterceptorNoDI extends DefaultChildInterceptorNoDI {

	public static int nephewCount;

	@AroundInvoke
	public Object nephewCall(InvocationContext ic) throws Exception {
		nephewCount++;
		order.add(getClass());
		return ic.proceed();
	}
}
