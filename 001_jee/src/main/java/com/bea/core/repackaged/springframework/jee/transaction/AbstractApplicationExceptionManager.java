package com.bea.core.repackaged.springframework.jee.transaction;

import com.bea.core.repackaged.apache.commons.logging.Log;
import com.bea.core.repackaged.apache.commons.logging.LogFactory;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 * Errors and RemoteExceptions always roll back, the EJB create, finder and remove exceptions never
 * do, and subclasses decide everything else.
 */
public abstract class AbstractApplicationExceptionManager implements ApplicationExceptionManager {

	/**
	 * The logger used by this class and subclasses
	 */
	protected final Log log = LogFactory.getLog(getClass());

	@Override
	public boolean causesRollback(Throwable throwable) {
		// these types are dictated by the spec
		if((throwable instanceof Error)
				|| (throwable instanceof RemoteException)) {
			return true;
		}
		// These checks must follow the Error check so that these three exception types commit.
		if ((throwable instanceof CreateException) 
				|| (throwable instanceof FinderException)
				|| (throwable instanceof RemoveException)) {
			return false;
		}
		// Any Throwable reaching this point must be an Exception, or the cast fails.
		return this.shouldCauseRollback((Exception) throwable);
	}

	/**
	 * Indicate if the given <code>Exception</code> should cause rollback
	 * 
	 * @param ex The <code>Exception</code>
	 * @return <code>true</code> if the <code>Exception</code> should force a 
	 * rollback, <code>false</code> otherwise
	 */
	protected abstract boolean shouldCauseRollback(Exception ex);

}
