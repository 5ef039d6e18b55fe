/*
 * Stateless engine used by the context tests. Its @EJB field named ejbLaundryMachine receives the
 * laundry machine bean, and only start is intercepted, so calls to stop and startAgain leave the
 * counter unchanged.
 */
package com.bea.core.repackaged.springframework.jee.ejb;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

import sample.CountInterceptor;
import sample.EngineControl;

@Stateless
public class Jsr250EngineControl implements EngineControl, EjbLaundryMachineFetcher {

    @EJB(name = "ejbLaundryMachine")
    private EjbLaundryMachine ejbLaundryMachine;

    // calls are counted by CountInterceptor
    @Interceptors(CountInterceptor.class)
    public void start() {
    }

    public void stop() {
    }

    public void startAgain() {
    }

    public EjbLaundryMachine getEjbLaundryMachine() {
        return ejbLaundryMachine;
    }

}
