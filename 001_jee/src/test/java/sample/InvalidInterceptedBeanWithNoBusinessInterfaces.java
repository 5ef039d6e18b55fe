package sample;

import javax.interceptor.Interceptors;

/** Intercepted bean without business interfaces, which deployment must reject. */
@Interceptors(CountInterceptor.class)
public class InvalidInterceptedBeanWithNoBusinessInterfaces {

	public void doSomething() {
	}
}
