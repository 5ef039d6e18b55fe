package com.bea.core.repackaged.springframework.jee.config;

import com.bea.core.repackaged.springframework.transaction.PlatformTransactionManager;

/**
 * The services a deployment unit's components run with, such as the transaction manager that
 * container-managed transactions use.
 */
public interface ServiceEnvironment {

	/**
	 * @return the transaction manager, or null when transactions are not supported
	 */
	PlatformTransactionManager getTransactionManager();
}
