package sample;

/** Container control interface: its calls go straight to the target. */
public interface __DummyContainerControlInterface {

	boolean iAmATargetNotAnInterceptor();
}
