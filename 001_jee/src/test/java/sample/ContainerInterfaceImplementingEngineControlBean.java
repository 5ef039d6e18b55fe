/*
 * Engine whose own @AroundInvoke method counts business calls in a static counter; it also
 * implements __DummyContainerControlInterface, whose method returns true.
 */
package sample;

import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;

/** Self-intercepting engine that also implements a container control interface. */
public class ContainerInterfaceImplementingEngineControlBean implements EngineControl,
		__DummyContainerControlInterface {

	/**
	 * Static, so it sums calls over every instance.
	 */
	public static int count;

	public void start() {
	}

	public void stop() {
	}

	public void startAgain() {
	}

	@AroundInvoke
	public Object selfCount(InvocationContext ic) throws Exception {
		count++;
		return ic.proceed();
	}

	public boolean iAmATargetNotAnInterceptor() {
		return true;
	}
}
