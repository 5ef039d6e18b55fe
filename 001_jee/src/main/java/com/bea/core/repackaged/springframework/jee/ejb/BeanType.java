package com.bea.core.repackaged.springframework.jee.ejb;

/**
 * Enumeration of Bean Types in EJB 3
 */
public enum BeanType {
	/**
	 * The three EJB 3 component kinds that EjbMetadata can record.
	 */
	STATELESS, STATEFUL, MESSAGE_DRIVEN;

}
