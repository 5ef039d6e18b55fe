/*
 * Loads resourceInjection.xml and receives the LaundryMachine and EngineControl beans through
 * setters. It checks that the LaundryMachine was given an EngineControl, which shows that resource
 * injection ran on the bean definitions.
 */
package com.bea.core.repackaged.springframework.jee.config;

import com.bea.core.repackaged.springframework.test.AbstractDependencyInjectionSpringContextTests;

import sample.EngineControl;
import sample.LaundryMachine;

public class JeeBeanFactoryPostProcessorResourceInjectionTests extends AbstractDependencyInjectionSpringContextTests {

	private LaundryMachine laundryMachine;
	private EngineControl engineControl;

	public void setEngineControl(EngineControl engineControl) {
		this.engineControl = engineControl;
	}

	public void setLaundryMachine(LaundryMachine laundryMachine) {
		this.laundryMachine = laundryMachine;
	}

	@Override
	protected String[] getConfigLocations() {
		return new String[] { "com/bea/core/repackaged/springframework/jee/config/resourceInjection.xml" };
	}

	/**
	 * Only a non-null value is checked, not which instance was injected.
	 */
	public void testEngineControlWasInjectedIntoLaundryMachine() {
		assertNotNull("EngineControl was injected into LaundryMachine", this.laundryMachine
				.getEngineControl());
	}
}
