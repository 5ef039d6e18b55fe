package sample.intercept.nodi;

import java.util.ArrayList;
import java.util.List;

import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;

/** Base level of a default interceptor hierarchy without injections; records the order of calls. */
public class DefaultBaseInterceptorNoDI {

	public static int countBase;

	public static List<Class> order = new ArrayList<Class>();

	@AroundInvoke
	public Object baseCall(InvocationContext ic) throws Exception {
		countBase++;
		order.add(getClass());
		return ic.proceed();
	}
}
