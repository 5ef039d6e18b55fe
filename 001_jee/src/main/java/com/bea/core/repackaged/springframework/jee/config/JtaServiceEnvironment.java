package com.bea.core.repackaged.springframework.jee.config;

import com.bea.core.repackaged.springframework.transaction.jta.JtaTransactionManager;

/**
 * A {@link ServiceEnvironment} that uses a {@link JtaTransactionManager} as transaction manager.
 * 
 */
public class JtaServiceEnvironment extends AbstractServiceEnvironment {

	public JtaServiceEnvironment() {
		JtaTransactionManager jtaTM = new JtaTransactionManager();
		// Initialised right away, because the manager is built here and not by a container.
		jtaTM.afterPropertiesSet();
		this.transactionManager = jtaTM;
	}
}
