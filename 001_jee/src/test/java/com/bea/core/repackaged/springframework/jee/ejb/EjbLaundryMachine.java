package com.bea.core.repackaged.springframework.jee.ejb;

import sample.EngineControl;

/**
 * An interface that we pretend the EJB local|remote client exposes
 */
public interface EjbLaundryMachine {

	EngineControl getAnotherEngine();

}
