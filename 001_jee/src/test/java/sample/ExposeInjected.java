package sample;

import javax.ejb.SessionContext;
import javax.transaction.UserTransaction;

/** Exposes the container resources injected into a component. */
public interface ExposeInjected {

	SessionContext getSessionContext();

	UserTransaction getUserTransaction();

	Object lookup(String name);

	int selfInvoke(int i);
}
