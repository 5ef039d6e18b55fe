package sample;

/** Business interface of an engine that can be started and stopped. */
public interface EngineControl {

	void start();

	void stop();

	void startAgain();
}
