/*
 * Minimal EjbLaundryMachine whose getAnotherEngine always returns null, since it holds no engine.
 */
package com.bea.core.repackaged.springframework.jee.ejb;

import sample.EngineControl;

public class SimpleEjbLaundryMachine implements EjbLaundryMachine {

    public EngineControl getAnotherEngine() {
        return null;
    }

}
