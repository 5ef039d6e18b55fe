package sample;

import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;

/** Interceptor counting every call it sees in a shared static counter. */
public class CountInterceptor {

	public static int count;

	@AroundInvoke
	public Object countCall(InvocationContext ic) throws Exception {
		count++;
		return ic.proceed();
	}
}
