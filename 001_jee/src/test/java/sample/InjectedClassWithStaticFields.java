package sample;

import javax.annotation.Resource;

/** Main class whose static field is injected before main runs. */
public class InjectedClassWithStaticFields {

	@Resource
	private static EngineControl engineControl;

	public static void main(String[] args) {
		if (engineControl == null) {
			throw new IllegalStateException("Static field was not injected");
		}
		engineControl.start();
	}
}
