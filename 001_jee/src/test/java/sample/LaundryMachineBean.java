package sample;

import javax.annotation.PreDestroy;
import javax.annotation.Resource;

/** Laundry machine with one named resource injection and a pre-destroy callback. */
public class LaundryMachineBean implements LaundryMachine {

	@Resource(name = "EngineControlBean")
	private EngineControl engineControl;

	private boolean preDestroyCalled;

	public EngineControl getEngineControl() {
		return this.engineControl;
	}

	public boolean preDestroyCalled() {
		return this.preDestroyCalled;
	}

	@PreDestroy
	protected void nameDoesntMatter() {
		this.preDestroyCalled = true;
	}
}
