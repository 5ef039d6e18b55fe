/*
 * Tests that AutodetectBeanFactoryServiceEnvironment picks its transaction manager from a
 * GenericApplicationContext. With one matching bean it returns that bean, and after a second is
 * registered it still returns the first. A no-op DummyTransactionManager serves as the bean type.
 */
package com.bea.core.repackaged.springframework.jee.config;

import com.bea.core.repackaged.springframework.beans.factory.support.RootBeanDefinition;
import com.bea.core.repackaged.springframework.context.support.GenericApplicationContext;
import com.bea.core.repackaged.springframework.transaction.PlatformTransactionManager;
import com.bea.core.repackaged.springframework.transaction.TransactionDefinition;
import com.bea.core.repackaged.springframework.transaction.TransactionException;
import com.bea.core.repackaged.springframework.transaction.TransactionStatus;

import junit.framework.TestCase;

public class ServiceEnvironmentTests extends TestCase {

	public void testAutodetectBeanFactoryServiceEnvironment() throws Exception {
		GenericApplicationContext context = new GenericApplicationContext();
		context.registerBeanDefinition("tm", new RootBeanDefinition(DummyTransactionManager.class));
		ServiceEnvironment env = new AutodetectBeanFactoryServiceEnvironment(context);
		assertSame(context.getBean("tm"), env.getTransactionManager());

		// A second manager makes the lookup return two names, tm then anotherTm, so the
		// constructor takes its warning branch and uses names[0].
		context.registerBeanDefinition("anotherTm", new RootBeanDefinition(DummyTransactionManager.class));
		env = new AutodetectBeanFactoryServiceEnvironment(context);

		//returned transaction manager should be the first one registered.
		assertSame(context.getBean("tm"), env.getTransactionManager());
	}

	/**
	 * Every method does nothing and getTransaction returns null; the test only needs the type to
	 * match PlatformTransactionManager.
	 */
	private static class DummyTransactionManager implements PlatformTransactionManager {

		public void commit(TransactionStatus status) throws TransactionException {
		}

		public TransactionStatus getTransaction(TransactionDefinition definition)
				throws TransactionException {
			return null;
		}

		public void rollback(TransactionStatus status) throws TransactionException {
		}
	}

}
