/*
 * Contract called through the proxy. Each method's throws clause sets up a different case:
 * undeclared, generic, checked, Error or mixed exceptions.
 */
package com.bea.core.repackaged.springframework.jee.transaction;

import javax.ejb.CreateException;

public interface BusinessInterface {

	void simpleMethod();
	
	void methodWithException() throws Exception;
	
	void methodWithApplicationException() throws NoSuchMethodException;
	
	void methodWithError() throws Error;
	
	void methodWithMultipleExceptions()
	throws NoSuchFieldException, UnsupportedOperationException,
	IllegalArgumentException, InterruptedException,
	CreateException;
}
