/*
 * Picks the transaction manager for a service environment by searching a bean factory, including
 * its ancestor factories, for beans of type PlatformTransactionManager. The constructor throws
 * when none is found, logs a warning and takes the first name when several are found, and stores
 * the chosen bean in the inherited transactionManager field.
 */
package com.bea.core.repackaged.springframework.jee.config;

import com.bea.core.repackaged.springframework.beans.factory.BeanFactoryUtils;
import com.bea.core.repackaged.springframework.beans.factory.ListableBeanFactory;
import com.bea.core.repackaged.springframework.transaction.PlatformTransactionManager;

/**
 * A ServiceEnvironment that autodetects the available transactionManager from the
 * specified factory.
 *
 */
public class AutodetectBeanFactoryServiceEnvironment extends AbstractServiceEnvironment {

	public AutodetectBeanFactoryServiceEnvironment(ListableBeanFactory beanFactory) {
		String[] names = BeanFactoryUtils.beanNamesForTypeIncludingAncestors(beanFactory, PlatformTransactionManager.class);

		if(names == null || names.length==0) {
			throw new IllegalArgumentException("no implementation of " + PlatformTransactionManager.class + " found");
		}
		if(names.length > 1) {
			log.warn("more then one implementation of " + PlatformTransactionManager.class + " found. " +
					"Using the first one.");
		}

		// names[0] is the first name the lookup returned; ServiceEnvironmentTests expects it to be
		// the earliest registered bean.
		this.transactionManager = (PlatformTransactionManager) beanFactory.getBean(names[0]);

		if(log.isDebugEnabled()) {
			log.debug("using  " + this.transactionManager.getClass() + " as transaction manager");
		}
	}
}
