/*
 * Decides, for each exception that the base class does not settle by type, whether the transaction
 * should roll back, and caches that decision per exact exception class. A lookup first checks the
 * application-exception map for checked or unchecked classes, then the set of known unchecked
 * system exceptions. On a miss, an unchecked class is judged by its ApplicationException
 * annotation, and a checked class is recorded as commit. The two add methods write into the same
 * synchronized collections, so pre-registered classes are found on the first lookup and replace
 * any decision already cached.
 */
package com.bea.core.repackaged.springframework.jee.transaction;

import com.bea.core.repackaged.springframework.jee.inject.ApplicationExceptionInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.ApplicationException;

public class DefaultApplicationExceptionManager extends
		AbstractApplicationExceptionManager {

	/**
	 * Checked classes mapped to their outcome, keyed by the exact class. Filled by both add
	 * methods and by any miss in shouldCauseRollback, which stores COMMIT.
	 */
	private Map<Class<? extends Exception>, ApplicationExceptionInfo> checkedApplicationExceptions = Collections
			.synchronizedMap(new HashMap<Class<? extends Exception>, ApplicationExceptionInfo>());

	/**
	 * Unchecked classes whose ApplicationException annotation was read, or that were registered
	 * through addApplicationException, mapped to their commit or rollback outcome.
	 */
	private Map<Class<? extends RuntimeException>, ApplicationExceptionInfo> uncheckedApplicationExceptions = Collections
			.synchronizedMap(new HashMap<Class<? extends RuntimeException>, ApplicationExceptionInfo>());

	private Set<Class<? extends Exception>> checkedSystemExceptions = Collections
			.synchronizedSet(new HashSet<Class<? extends Exception>>());

	/**
	 * Unchecked classes found to carry no ApplicationException annotation. Being in this set means
	 * rollback, so the annotation is not read again.
	 */
	private Set<Class<? extends RuntimeException>> uncheckedSystemExceptions = Collections
			.synchronizedSet(new HashSet<Class<? extends RuntimeException>>());

	/**
	 * Reached only for exceptions the base class has not already decided: no Error,
	 * RemoteException, CreateException, FinderException or RemoveException gets here.
	 */
	protected boolean shouldCauseRollback(Exception ex) {
		Class<? extends Exception> exceptionClass = ex.getClass();
		boolean isUnchecked = (ex instanceof RuntimeException);
		ApplicationExceptionInfo exInfo = null;
		if (isUnchecked) {
			// The lookup uses the exact runtime class, so a subclass of a registered class misses
			// here and is resolved on its own.
			exInfo = uncheckedApplicationExceptions.get(exceptionClass);
		} else {
			exInfo = checkedApplicationExceptions.get(exceptionClass);
		}
		if (exInfo != null) {
			return exInfo.isRollback();
		}
		boolean isSystemException = false;
		if (isUnchecked) {
			isSystemException = uncheckedSystemExceptions
					.contains(exceptionClass);
		} else {
			isSystemException = checkedSystemExceptions.contains(exceptionClass);
		}
		if (isSystemException) {
			// cache hit
			return true;
		}
		// Example: an unannotated subclass of RuntimeException misses both lookups, and
		// inspectRuntimeException returns null. The class is then added to the system set and true
		// is returned, so the next throw of that class returns true at the cache hit without
		// inspecting again.
		if (isUnchecked) {
			Class<? extends RuntimeException> exceptionClazz = (Class<? extends RuntimeException>) exceptionClass;
			ApplicationExceptionInfo appInfo = inspectRuntimeException(exceptionClazz);
			if (appInfo == null) {
				uncheckedSystemExceptions.add(exceptionClazz);
				return true;
			} else {
				uncheckedApplicationExceptions.put(exceptionClazz, appInfo);
				return appInfo.isRollback();
			}
		} else {
			// Every checked class that reaches this point is stored as COMMIT, so any later throw
			// of it commits through the map lookup above.
			ApplicationExceptionInfo appInfo = this
					.createApplicationExceptionInfo(exceptionClass);
			this.checkedApplicationExceptions
					.put(exceptionClass, appInfo);
			return appInfo.isRollback();
		}
	}

	/**
	 * Support method for subclasses to add their own Application Exceptions.
	 * 
	 * @param appExceptions
	 */
	public void addCheckedApplicationExceptions(
			List<Class<? extends Exception>> appExceptions) {
		// Each class gets the commit outcome, and put replaces whatever was cached for it before.
		for(Class<? extends Exception> appException: appExceptions) {
			checkedApplicationExceptions.put(appException, 
					createApplicationExceptionInfo(appException));
		}
	}

	/**
	 * Create the <code>ApplicationExceptionInfo</code> for a given checked
	 * <code>Exception</code>
	 * 
	 * @param exceptionClass
	 *            The <code>Exception</code>
	 * @return The <code>ApplicationExceptionInfo</code>
	 */
	private ApplicationExceptionInfo createApplicationExceptionInfo(
			Class<?> exceptionClass) {
		return ApplicationExceptionInfo.COMMIT;
	}

	/**
	 * Inspect a <code>RuntimeException</code> to determine what
	 * <code>ApplicationExceptionInfo</code> should be used.
	 * 
	 * @param uncheckedException
	 *            The <code>RuntimeException</code> being checked.
	 * @return The <code>ApplicationExceptionInfo</code> if the
	 *         <code>RuntimeException</code> is an Application Exception,
	 *         <code>null</code> otherwise.
	 */
	protected ApplicationExceptionInfo inspectRuntimeException(
			Class<? extends RuntimeException> uncheckedException) {
		// The annotation is read from the thrown class itself. A missing annotation is what marks
		// the class as a system exception for the caller.
		ApplicationException ae = uncheckedException
				.getAnnotation(ApplicationException.class);
		if (ae == null) {
			return null;
		} else {
			return ae.rollback() ? ApplicationExceptionInfo.ROLLBACK
					: ApplicationExceptionInfo.COMMIT;
		}
	}

	/**
	 * Sorts each entry by whether its key is a RuntimeException subtype, so that
	 * shouldCauseRollback finds it in the map it searches. A caller-supplied outcome replaces any
	 * cached one.
	 */
	public void addApplicationException(Map<Class<? extends Exception>, ApplicationExceptionInfo> applicationExceptions) {
		for(Map.Entry<Class<? extends Exception>, ApplicationExceptionInfo> entry: applicationExceptions.entrySet()) {
			if(RuntimeException.class.isAssignableFrom(entry.getKey())) {
				uncheckedApplicationExceptions.put((Class<? extends RuntimeException>) entry.getKey(), entry.getValue());
			} else {
				checkedApplicationExceptions.put(entry.getKey(), entry.getValue());
			}
		}
	}

}
