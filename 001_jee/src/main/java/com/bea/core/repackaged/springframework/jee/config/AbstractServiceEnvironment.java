/*
 * Keeps the transaction manager for ServiceEnvironment implementations: a subclass assigns the
 * protected field, as SimpleServiceEnvironment does in its constructor, and getTransactionManager
 * returns it unchanged.
 */
package com.bea.core.repackaged.springframework.jee.config;

import com.bea.core.repackaged.apache.commons.logging.Log;
import com.bea.core.repackaged.apache.commons.logging.LogFactory;
import com.bea.core.repackaged.springframework.transaction.PlatformTransactionManager;

/**
 * Base {@link ServiceEnvironment}: subclasses set the transaction manager when they are built.
 */
public abstract class AbstractServiceEnvironment implements ServiceEnvironment {

	protected final Log log = LogFactory.getLog(getClass());

	/**
	 * Null until a subclass sets it, which callers read as no transaction support.
	 */
	protected PlatformTransactionManager transactionManager;

	public PlatformTransactionManager getTransactionManager() {
		return this.transactionManager;
	}
}
