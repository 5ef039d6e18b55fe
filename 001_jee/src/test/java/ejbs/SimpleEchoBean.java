package ejbs;

import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

import sample.InterceptorWithDependencies;

/** Stateless echo whose calls pass an interceptor that needs injection. */
@Stateless
@Interceptors(InterceptorWithDependencies.class)
public class SimpleEchoBean implements Echo {

	public Object echo(Object o) {
		return o;
	}
}
