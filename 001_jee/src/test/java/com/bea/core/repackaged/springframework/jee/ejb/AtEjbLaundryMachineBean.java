/*
 * Stateless bean that exercises both @EJB forms: setter injection through setEngineControl with an
 * explicit name, and field injection into anotherEngine with an explicit bean interface. Its
 * @PreDestroy callback sets a flag that tests can read.
 */
package com.bea.core.repackaged.springframework.jee.ejb;

import javax.annotation.PreDestroy;
import javax.ejb.EJB;
import javax.ejb.Stateless;

import sample.EngineControl;
import sample.LaundryMachine;

/**
 * SLSB implementation of LaundryMachine using @ejb annotation.
 */
@Stateless
public class AtEjbLaundryMachineBean implements LaundryMachine, EjbLaundryMachine {

	public String manufacturer = null;
	public String model = null;
	public boolean preDestroyCalled;

	private EngineControl engineControl = null;

	/**
	 * EjbReferenceInfo reads only name and beanInterface, so beanName does not affect the recorded
	 * reference; the type is fixed to EngineControl.
	 */
	@EJB(beanInterface = EngineControl.class, beanName = "myBean")
	private EngineControl anotherEngine = null;

	public String getManufacturer() {
		return this.manufacturer;
	}

	public String getModel() {
		return this.model;
	}

	public EngineControl getEngineControl() {
		return this.engineControl;
	}

	@EJB(name = "EngineControlBean")
	public void setEngineControl(EngineControl ec) {
		// Rejects a second call, so a test fails at once if the setter is injected twice.
		if (this.engineControl != null) {
			throw new IllegalStateException("Multiple injection via @Resource");
		}
		this.engineControl = ec;
	}

	public void startEngine() {
		this.engineControl.start();
	}

	public void stopEngine() {
		this.engineControl.stop();
	}

	/**
	 * Any method name works here, because the annotation, not the name, marks the destroy
	 * callback.
	 */
	@PreDestroy
	protected void nameDoesntMatter() {
		this.preDestroyCalled = true;
	}

	public boolean preDestroyCalled() {
		return this.preDestroyCalled;
	}

	public EngineControl getAnotherEngine() {
		return this.anotherEngine;
	}

}
