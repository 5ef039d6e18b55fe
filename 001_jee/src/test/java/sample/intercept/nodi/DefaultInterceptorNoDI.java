package sample.intercept.nodi;

import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;

/** Second level of the default interceptor hierarchy without injections. */
public class DefaultInterceptorNoDI extends DefaultBaseInterceptorNoDI {

	public static int count;

	@AroundInvoke
	public Object call(InvocationContext ic) throws Exception {
		count++;
		order.add(getClass());
		return ic.proceed();
	}
}
