/*
 * Builds transaction advice for a managed component from per-method EJB transaction attributes and
 * declared checked application exceptions. Callers fill the metadata through
 * addTransactionalMethod, addApplicationCheckedException and setTransactional. When the proxy is
 * assembled, addComponentContractInterceptors turns that state into a name-keyed Spring attribute
 * source inside a TransactionInterceptor advisor. Every method's rollback decision goes to one
 * shared application exception manager, seeded from this component's checked exceptions and the
 * deployment unit's application exceptions.
 */
package com.bea.core.repackaged.springframework.jee.transaction;

import com.bea.core.repackaged.springframework.aop.framework.ProxyFactory;
import com.bea.core.repackaged.springframework.jee.config.ServiceEnvironment;
import com.bea.core.repackaged.springframework.jee.inject.DeploymentUnitMetadata;
import com.bea.core.repackaged.springframework.jee.intercept.InterceptionMetadata;
import com.bea.core.repackaged.springframework.transaction.PlatformTransactionManager;
import com.bea.core.repackaged.springframework.transaction.interceptor.DefaultTransactionAttribute;
import com.bea.core.repackaged.springframework.transaction.interceptor.NameMatchTransactionAttributeSource;
import com.bea.core.repackaged.springframework.transaction.interceptor.TransactionAttributeSourceAdvisor;
import com.bea.core.repackaged.springframework.transaction.interceptor.TransactionInterceptor;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.TransactionAttribute;

/**
 * Allows for transaction configuration of a managed component using metadata.
 * 
 */
public class TransactionalMetadata extends InterceptionMetadata {

	/**
	 * Keyed by the reflected method. A value may be null, in which case copyEjbTxAttribute leaves
	 * the Spring attribute's propagation untouched.
	 */
	private Map<Method, TransactionAttribute> transactionalMethodAttributes = new HashMap<Method, TransactionAttribute>();

	private List<Class<? extends Exception>> applicationCheckedExceptions = new ArrayList<Class<? extends Exception>>();

	/**
	 * Transactional behavior is only applied when the component is
	 * transactional.
	 */
	private boolean transactional = false;

	public TransactionalMetadata(DeploymentUnitMetadata dum, String componentName, Class<?> componentClass) {
		super(dum, componentName, componentClass);
	}

	/**
	 * A TransactionAttribute is configured for each tx-able method.
	 */
	@Override
	protected void addComponentContractInterceptors(ProxyFactory proxyFactory, Object bean,
			Map<Class, Object> interceptorInstancesForClass) {
		// Both conditions are checked before any object is built. A non-transactional component,
		// or a missing environment or transaction manager, yields a proxy with no transaction
		// advisor at all.
		if (!isTransactional() || getTransactionManager() == null) {
			// The bean is not transactional, or transactions are not supported
			// so we shortcut adding transactional behavior to the method
			return;
		}

		// One manager is shared by the attribute of every method, so all methods of this component
		// roll back on the same set of exceptions.
		DefaultApplicationExceptionManager appExceptionManager = new DefaultApplicationExceptionManager();
		appExceptionManager.addCheckedApplicationExceptions(this.applicationCheckedExceptions);
		appExceptionManager.addApplicationException(getDeploymentUnitMetadata().getApplicationExceptions());

		NameMatchTransactionAttributeSource transactionAttributeSource = new NameMatchTransactionAttributeSource();

		// Keys are simple method names, which is what NameMatchTransactionAttributeSource matches
		// invocations against. Each value is a fresh Ejb3TransactionAttribute carrying the copied
		// propagation.
		Map<String, com.bea.core.repackaged.springframework.transaction.interceptor.TransactionAttribute> txAttributes = new HashMap<String, com.bea.core.repackaged.springframework.transaction.interceptor.TransactionAttribute>(
				this.transactionalMethodAttributes.size());
		for (Map.Entry<Method, TransactionAttribute> methodAttribute : this.transactionalMethodAttributes.entrySet()) {
			txAttributes.put(methodAttribute.getKey().getName(), copyEjbTxAttribute(methodAttribute.getValue(),
					new Ejb3TransactionAttribute(appExceptionManager)));
		}
		transactionAttributeSource.setNameMap(txAttributes);
		// The interceptor resolves each invocation's attribute through the name map. It then asks
		// that attribute, and so the shared manager, whether a thrown exception causes rollback.
		TransactionInterceptor txInterceptor = new TransactionInterceptor(getTransactionManager(),
				transactionAttributeSource);
		proxyFactory.addAdvisor(new TransactionAttributeSourceAdvisor(txInterceptor));
	}

	private PlatformTransactionManager getTransactionManager() {
		ServiceEnvironment env = getDeploymentUnitMetadata().getEnvironment();
		// A deployment unit without an environment is treated like one without a transaction
		// manager.
		return (env == null ? null : env.getTransactionManager());
	}

	/**
	 * Copies EJB propagation behavior value to the DefaultTransactionAttribute.
	 */
	protected DefaultTransactionAttribute copyEjbTxAttribute(TransactionAttribute ejbTxAttribute,
			DefaultTransactionAttribute springTxAttribute) {
		if (ejbTxAttribute != null) {
			// Example: MANDATORY becomes "PROPAGATION_MANDATORY", a constant name Spring resolves.
			// A null EJB attribute keeps the Spring attribute's default propagation.
			springTxAttribute.setPropagationBehaviorName("PROPAGATION_" + ejbTxAttribute.value().name());
		}
		return springTxAttribute;
	}

	/**
	 * Adds a method and corresponding transaction attribute to the metadata.
	 */
	public void addTransactionalMethod(Method methodOnClass, TransactionAttribute txAttribute) {
		// Adding the same method again replaces its earlier attribute.
		this.transactionalMethodAttributes.put(methodOnClass, txAttribute);
	}

	/**
	 * Adds a checked exception that is considered an application exception when
	 * encountered.
	 */
	public void addApplicationCheckedException(Class<? extends Exception> exception) {
		// This is a list, so adding the same class twice keeps both entries.
		this.applicationCheckedExceptions.add(exception);
	}

	protected List<Class<? extends Exception>> getApplicationCheckedExceptions() {
		// Returns the live list, not a copy, so changes made by a caller reach the next
		// addComponentContractInterceptors call.
		return applicationCheckedExceptions;
	}

	protected Map<Method, TransactionAttribute> getTransactionalMethodAttributes() {
		return transactionalMethodAttributes;
	}

	/**
	 * True if the bean is transactional.
	 */
	public boolean isTransactional() {
		return transactional;
	}

	public void setTransactional(boolean transactional) {
		this.transactional = transactional;
	}

}
