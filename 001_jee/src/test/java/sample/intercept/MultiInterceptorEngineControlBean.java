package sample.intercept;

import javax.interceptor.Interceptors;

import sample.CountInterceptor;
import sample.EngineControl;

/** Engine with a class interceptor and different method interceptors per business method. */
@Interceptors(CountInterceptor.class)
public class MultiInterceptorEngineControlBean implements EngineControl {

	public static int startCalls;

	@Interceptors(StartInterceptor.class)
	public void start() {
		startCalls++;
	}

	@Interceptors(StopInterceptor.class)
	public void stop() {
	}

	@Interceptors(StartInterceptor.class)
	public void startAgain() {
	}
}
