package com.bea.core.repackaged.springframework.jee.config;

import com.bea.core.repackaged.springframework.transaction.PlatformTransactionManager;

/**
 * A {@link ServiceEnvironment} with the transaction manager it is given.
 */
public class SimpleServiceEnvironment extends AbstractServiceEnvironment {

	public SimpleServiceEnvironment(PlatformTransactionManager transactionManager) {
		this.transactionManager = transactionManager;
	}
}
