package com.bea.core.repackaged.springframework.jee.transaction;

import javax.ejb.CreateException;

/**
 * Simple delegate for implementing session bean annotations and their
 * repetitive unit tests.
 * 
 */
public class DelegateBean implements BusinessInterface {

	/**
	 * Every business method forwards here, so a call made before setDelegate throws
	 * NullPointerException, and exceptions from the target pass through unchanged.
	 */
	private BusinessInterface delegate;

	public void methodWithApplicationException() throws NoSuchMethodException {
		delegate.methodWithApplicationException();
	}

	public void methodWithError() throws Error {
		delegate.methodWithError();
	}

	public void methodWithException() throws Exception {
		delegate.methodWithException();
	}

	public void methodWithMultipleExceptions() throws NoSuchFieldException,
			UnsupportedOperationException, IllegalArgumentException,
			InterruptedException, CreateException {
		delegate.methodWithMultipleExceptions();
	}

	public void simpleMethod() {
		delegate.simpleMethod();
	}

	/**
	 * @return the delegate
	 */
	public BusinessInterface getDelegate() {
		return delegate;
	}

	/**
	 * @param delegate
	 *            the delegate to set
	 */
	public void setDelegate(BusinessInterface delegate) {
		// The target can be swapped at any time, and later calls go to the new target.
		this.delegate = delegate;
	}

}
