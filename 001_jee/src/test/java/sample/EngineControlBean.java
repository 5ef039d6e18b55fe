package sample;

/** Plain engine with no annotations, so it is never proxied by the JEE support. */
public class EngineControlBean implements EngineControl {

	public void start() {
	}

	public void stop() {
	}

	public void startAgain() {
	}
}
