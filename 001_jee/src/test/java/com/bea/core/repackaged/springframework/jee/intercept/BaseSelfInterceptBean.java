/*
 * Test bean whose business methods do nothing except declare a spread of throws clauses. It
 * records in static fields how often its own @AroundInvoke method ran and whether its
 * @PostConstruct and @PreDestroy callbacks fired.
 */
package com.bea.core.repackaged.springframework.jee.intercept;

import com.bea.core.repackaged.springframework.jee.transaction.BusinessInterface;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.CreateException;
import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;

/**
 * Interceptor which allows itself to be called through aroundinvoke defined
 * interceptors.
 * 
 */
public class BaseSelfInterceptBean implements BusinessInterface {

	/**
	 * These flags and counts are static, so they are shared by every instance and keep their
	 * values across tests until reset.
	 */
	public static int baseSelfCount = 0;

	public static boolean basePreDestroy = false;

	public static boolean basePostConstruct = false;

	public void simpleMethod() {
	}

	public void methodWithException() throws Exception {
	}

	public void methodWithApplicationException() throws NoSuchMethodException {
	}

	public void methodWithError() throws Error {
	}

	/**
	 * Mixes unchecked types (UnsupportedOperationException, IllegalArgumentException) with checked
	 * ones. Only the checked ones would pass TransactionProcessor's RuntimeException/Error filter.
	 */
	public void methodWithMultipleExceptions() throws NoSuchFieldException,
			UnsupportedOperationException, IllegalArgumentException,
			InterruptedException, CreateException {
	}

	@AroundInvoke
	public Object baseSelfAroundInvoke(final InvocationContext ic)
			throws Throwable {
		baseSelfCount++;
		// Counts, then returns what proceed yields, so the call carries on down the chain.
		return ic.proceed();
	}

	@PreDestroy
	private void basePreDestroy() {
		basePreDestroy = true;
	}

	@PostConstruct
	private void basePostConstruct() {
		basePostConstruct = true;
	}
	
	public boolean isBasePostConstruct() {
		return basePostConstruct;
	}

	public boolean isBasePreDestroy() { 
	return basePreDestroy;
	}
}
