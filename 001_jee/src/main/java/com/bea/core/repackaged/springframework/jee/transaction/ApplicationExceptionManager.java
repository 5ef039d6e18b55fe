package com.bea.core.repackaged.springframework.jee.transaction;

/**
 * Decides whether an exception thrown by a business method rolls back its transaction.
 */
public interface ApplicationExceptionManager {

	boolean causesRollback(Throwable throwable);
}
