package sample;

/** Business interface of a laundry machine driven by an engine. */
public interface LaundryMachine {

	EngineControl getEngineControl();

	boolean preDestroyCalled();
}
