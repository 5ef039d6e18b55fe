package com.bea.core.repackaged.springframework.jee.transaction;

import com.bea.core.repackaged.springframework.transaction.interceptor.DefaultTransactionAttribute;

/**
 * Transaction attribute whose rollback rule comes from the EJB application exception rules instead
 * of the inherited RuntimeException-or-Error rule.
 */
public class Ejb3TransactionAttribute extends DefaultTransactionAttribute {

	private static final long serialVersionUID = 8114253442804090392L;

	private ApplicationExceptionManager applicationExceptionManager;

	/**
	 * Creates a new transaction attribute that leaves the rollback decision to
	 * the given application exception manager.
	 */
	public Ejb3TransactionAttribute(ApplicationExceptionManager appExManager) {
		this.applicationExceptionManager = appExManager;
	}

	@Override
	public boolean rollbackOn(Throwable ex) {
		// Replaces the inherited rule entirely, so the manager given to the constructor must be
		// non-null.
		return this.applicationExceptionManager.causesRollback(ex);
	}
}
