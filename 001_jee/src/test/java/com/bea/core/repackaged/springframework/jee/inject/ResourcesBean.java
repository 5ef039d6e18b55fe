/*
 * Test bean declaring two resources at class level through @Resources, sessionContext and utx,
 * with no annotations on its fields, and exposing them through getters.
 */
package com.bea.core.repackaged.springframework.jee.inject;

import javax.annotation.Resource;
import javax.annotation.Resources;
import javax.ejb.SessionContext;
import javax.transaction.UserTransaction;

import sample.ExposeInjected;

/**
 * Basic Resources bean.
 * 
 */
@Resources( { @Resource(name = "sessionContext", type = SessionContext.class),
		@Resource(name = "utx", type = UserTransaction.class) })
public class ResourcesBean implements ExposeInjected {

	private SessionContext sessionContext;
	private UserTransaction utx;

	public SessionContext getSessionContext() {
		return sessionContext;
	}

	public UserTransaction getUserTransaction() {
		return utx;
	}

	public Object lookup(String name) {
		// Needs sessionContext to be set first; otherwise this throws NullPointerException.
		return sessionContext.lookup(name);
	}

	public int selfInvoke(int i) {
		throw new UnsupportedOperationException();
	}
}
