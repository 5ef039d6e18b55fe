/*
 * Test stateless bean whose business methods each forward to a settable delegate. Four of them
 * carry different EJB transaction attribute types and one is unannotated, giving the metadata
 * tests distinct cases to check.
 */
package com.bea.core.repackaged.springframework.jee.transaction;

import javax.ejb.CreateException;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

/**
 * Stateless bean used to test handling of business methods.
 * 
 */
@Stateless
public class DelegateStatelessBean implements BusinessInterface {

	/**
	 * Must be set through setDelegate before any business method runs, since each one dereferences
	 * it.
	 */
	private BusinessInterface delegate;

	@TransactionAttribute(TransactionAttributeType.MANDATORY)
	@Override
	public void methodWithApplicationException() throws NoSuchMethodException {
		this.delegate.methodWithApplicationException();
	}

	@TransactionAttribute(TransactionAttributeType.NEVER)
	@Override
	public void methodWithError() throws Error {
		this.delegate.methodWithError();
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	@Override
	public void methodWithException() throws Exception {
		this.delegate.methodWithException();
	}

	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	@Override
	public void methodWithMultipleExceptions() throws NoSuchFieldException, UnsupportedOperationException,
			IllegalArgumentException, InterruptedException, CreateException {
		this.delegate.methodWithMultipleExceptions();
	}

	@Override
	public void simpleMethod() {
		this.delegate.simpleMethod();
	}

	public void nonBusinessInterfaceMethod() {
	}

	/**
	 * A reference to the delegate business interface.
	 */
	public BusinessInterface getDelegate() {
		return this.delegate;
	}

	public void setDelegate(BusinessInterface delegate) {
		this.delegate = delegate;
	}

}
