package com.bea.core.repackaged.springframework.jee.inject;

/**
 * What an application exception does to the current transaction.
 */
public enum ApplicationExceptionInfo {

	COMMIT(false), ROLLBACK(true);

	private final boolean rollback;

	ApplicationExceptionInfo(boolean rollback) {
		this.rollback = rollback;
	}

	public boolean isRollback() {
		return this.rollback;
	}
}
