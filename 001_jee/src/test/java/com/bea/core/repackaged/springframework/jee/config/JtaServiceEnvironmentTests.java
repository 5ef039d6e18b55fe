/*
 * Tests that a stateless session bean deployed through JeeBeanFactoryPostProcessor with a
 * JtaServiceEnvironment begins a transaction on the UserTransaction mock bound in JNDI. The
 * transaction is committed after a normal business call and rolled back when the call throws a
 * runtime exception. setUp records the shared begin expectations, each test adds its ending call
 * before replay, and verify then checks the whole recorded sequence.
 */
package com.bea.core.repackaged.springframework.jee.config;

import com.bea.core.repackaged.springframework.beans.factory.support.RootBeanDefinition;
import com.bea.core.repackaged.springframework.context.support.GenericApplicationContext;
import com.bea.core.repackaged.springframework.jee.transaction.BusinessInterface;
import com.bea.core.repackaged.springframework.jee.transaction.DelegateBean;
import com.bea.core.repackaged.springframework.jee.transaction.DelegateStatelessBean;
import com.bea.core.repackaged.springframework.mock.jndi.SimpleNamingContextBuilder;

import javax.transaction.Status;
import javax.transaction.UserTransaction;

import junit.framework.TestCase;

import org.easymock.EasyMock;

/**
 * A session bean of a Spring context runs its business calls in the JTA transaction of the
 * UserTransaction that JNDI serves.
 */
public class JtaServiceEnvironmentTests extends TestCase {

	private UserTransaction userTransaction;

	private SimpleNamingContextBuilder jndi;

	protected void setUp() throws Exception {
		this.userTransaction = EasyMock.createMock(UserTransaction.class);
		this.jndi = SimpleNamingContextBuilder.emptyActivatedContextBuilder();
		this.jndi.bind("java:comp/UserTransaction", this.userTransaction);
		// The first status check reports no transaction, so begin is expected next; every later
		// check reports an active one, any number of times.
		EasyMock.expect(this.userTransaction.getStatus()).andReturn(Status.STATUS_NO_TRANSACTION);
		this.userTransaction.begin();
		EasyMock.expect(this.userTransaction.getStatus()).andReturn(Status.STATUS_ACTIVE).anyTimes();
	}

	/**
	 * Clears the JNDI bindings made in setUp.
	 */
	protected void tearDown() {
		this.jndi.clear();
	}

	private BusinessInterface deploy(BusinessInterface delegate) {
		GenericApplicationContext context = new GenericApplicationContext();
		RootBeanDefinition sessionBean = new RootBeanDefinition(DelegateStatelessBean.class);
		sessionBean.getPropertyValues().addPropertyValue("delegate", delegate);
		context.registerBeanDefinition("sessionBean", sessionBean);
		JeeBeanFactoryPostProcessor postProcessor = new JeeBeanFactoryPostProcessor();
		postProcessor.setApplicationContext(context);
		postProcessor.setServiceEnvironment(new JtaServiceEnvironment());
		context.addBeanFactoryPostProcessor(postProcessor);
		// Refresh runs the post-processor, so the bean fetched below is the one it processed.
		context.refresh();
		return (BusinessInterface) context.getBean("sessionBean");
	}

	public void testBusinessCallCommits() throws Exception {
		// Recorded before replay: the normal call must end in commit, not rollback.
		this.userTransaction.commit();
		EasyMock.replay(this.userTransaction);
		deploy(new DelegateBean() {
			public void simpleMethod() {
			}
		}).simpleMethod();
		EasyMock.verify(this.userTransaction);
	}

	public void testRuntimeExceptionRollsBack() throws Exception {
		// Only rollback is expected here, so a commit would fail the mock.
		this.userTransaction.rollback();
		EasyMock.replay(this.userTransaction);
		final IllegalStateException failure = new IllegalStateException();
		try {
			deploy(new DelegateBean() {
				public void simpleMethod() {
					throw failure;
				}
			}).simpleMethod();
			fail("expected exception");
		}
		catch (IllegalStateException ex) {
			// The same exception instance reaches the caller unwrapped.
			assertSame(failure, ex);
		}
		EasyMock.verify(this.userTransaction);
	}
}
