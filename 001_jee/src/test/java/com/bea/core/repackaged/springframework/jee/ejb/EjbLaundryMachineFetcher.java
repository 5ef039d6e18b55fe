/*
 * Contract for an engine that hands out the EJB laundry machine injected into it.
 */
package com.bea.core.repackaged.springframework.jee.ejb;

public interface EjbLaundryMachineFetcher {

    EjbLaundryMachine getEjbLaundryMachine();

}
