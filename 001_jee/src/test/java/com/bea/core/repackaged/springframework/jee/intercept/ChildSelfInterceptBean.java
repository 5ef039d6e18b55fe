/*
 * Subclass of SelfInterceptBean adding its own @AroundInvoke, @PostConstruct and @PreDestroy
 * methods, each of which records in a static field that it ran.
 */
package com.bea.core.repackaged.springframework.jee.intercept;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;

/**
 * Interceptor which allows itself to be called through aroundinvoke defined
 * interceptors.
 * 
 */
public class ChildSelfInterceptBean extends SelfInterceptBean {

	public static int childSelfCount = 0;
	public static boolean childPreDestroy = false;
	public static boolean childPostConstruct = false;

	@AroundInvoke
	public Object childSelfAroundInvoke(final InvocationContext ic)
			throws Throwable {
		childSelfCount++;
		return ic.proceed();
	}

	/**
	 * Being private, these callbacks cannot override an inherited method, so they are separate
	 * lifecycle methods of this class.
	 */
	@PreDestroy
	private void preDestroy() {
		childPreDestroy = true;
	}

	@PostConstruct
	private void postConstruct() {
		childPostConstruct = true;
	}

	public boolean isChildPostConstruct() {
		return childPostConstruct;
	}

	public boolean isChildPreDestroy() {
		return childPreDestroy;
	}
}
