/*
 * Tests that load a Spring context from tx-context.xml and check, for each kind of thrown
 * exception, whether a call through the business proxy ends in commit or rollback. Each test
 * records on the mock transaction manager one getTransaction call with a given propagation name,
 * followed by commit or rollback, and then replays the mock. It installs an anonymous DelegateBean
 * that throws a prepared instance and calls through the proxy. It asserts that the very same
 * instance comes back out, then verifies the mock. The context and its beans persist across test
 * methods, which is why setup resets the mock.
 */
package com.bea.core.repackaged.springframework.jee.transaction;

import com.bea.core.repackaged.springframework.core.NestedRuntimeException;
import com.bea.core.repackaged.springframework.test.AbstractDependencyInjectionSpringContextTests;
import com.bea.core.repackaged.springframework.transaction.PlatformTransactionManager;
import com.bea.core.repackaged.springframework.transaction.TransactionStatus;
import com.bea.core.repackaged.springframework.transaction.support.DefaultTransactionDefinition;
import com.bea.core.repackaged.springframework.transaction.support.SimpleTransactionStatus;

import javax.ejb.ApplicationException;
import javax.ejb.CreateException;

import org.easymock.EasyMock;

public class ApplicationExceptionManagerTests extends
		AbstractDependencyInjectionSpringContextTests {

	/**
	 * Mock transaction manager taken from the context. Its expectations decide whether each test
	 * passes.
	 */
	PlatformTransactionManager tmMock;

	/**
	 * DelegateBean from the context. Each test replaces its inner delegate with a stub that
	 * throws.
	 */
	private DelegateBean delegate;

	/**
	 * Bean named statelessBean, used only through BusinessInterface. Calls through it are what
	 * open and finish transactions on the mock.
	 */
	private BusinessInterface proxy;

	protected void onSetUp() throws Exception {
		tmMock = (PlatformTransactionManager) applicationContext.getBean("txManager");
		delegate = (DelegateBean) applicationContext.getBean("delegate");
		proxy = (BusinessInterface) applicationContext.getBean("statelessBean");
		// The mock outlives each test along with the context. Without this reset, the replayed or
		// verified state from the previous test would reject the new expectations.
		EasyMock.reset(tmMock);
	}
	
	protected void onTearDown() throws Exception {
		tmMock = null;
		delegate = null;
		proxy = null;
	}

	/**
	 * Checks that the bean is the proxy held in the field and exposes the interface, but is not an
	 * instance of the bean class itself.
	 */
	public void testSetupSanity() throws Exception {
		Object bean = applicationContext.getBean("statelessBean");
		assertSame(proxy, bean);
		assertTrue(bean instanceof BusinessInterface);
		assertFalse(bean instanceof DelegateStatelessBean);
	}

	/**
	 * NoSuchMethodException is checked and not registered, so the manager stores and returns
	 * COMMIT and the mock expects commit.
	 */
	public void testCheckedApplicationException() {
		
		DefaultTransactionDefinition td = new DefaultTransactionDefinition();
		td.setPropagationBehaviorName("PROPAGATION_MANDATORY");
		TransactionStatus txs = new SimpleTransactionStatus();
		// DefaultTransactionDefinition compares by value, so this expectation matches whatever
		// definition with this propagation the interceptor builds.
		EasyMock.expect(tmMock.getTransaction(td)).andReturn(txs);
		tmMock.commit(txs);

		EasyMock.replay(tmMock);
		
		final NoSuchMethodException markupException = new NoSuchMethodException();
		// The anonymous subclass overrides only the method under test, so the prepared exception
		// is thrown from behind the proxy.
		delegate.setDelegate(new DelegateBean(){
			public void methodWithApplicationException()
			throws NoSuchMethodException {
				throw markupException;
			}});
		try {
			proxy.methodWithApplicationException();
			fail("expected exception");
		} catch (NoSuchMethodException ex) {
			assertSame(markupException, ex);
		}
		
		EasyMock.verify(tmMock);
	}

	/**
	 * The anonymous NestedRuntimeException subclass has no ApplicationException annotation, so
	 * inspectRuntimeException returns null and the call must roll back.
	 */
	public void testUnexpectedSystemException() {
		
		DefaultTransactionDefinition td = new DefaultTransactionDefinition();
		td.setPropagationBehaviorName("PROPAGATION_MANDATORY");
		TransactionStatus txs = new SimpleTransactionStatus();
		EasyMock.expect(tmMock.getTransaction(td)).andReturn(txs);
		tmMock.rollback(txs);

		EasyMock.replay(tmMock);
		
		// Each anonymous subclass is a distinct class, so no per-class cache holds a decision for
		// it from another test.
		final RuntimeException markupException = new NestedRuntimeException(
				"gotcha!") {
		};
		delegate.setDelegate(new DelegateBean(){
			public void methodWithApplicationException()
			throws NoSuchMethodException {
				throw markupException;
			}});
		
		try {
			proxy.methodWithApplicationException();
			fail("expected exception");
		} catch (Exception ex) {
			assertSame(markupException, ex);
		}
		
		EasyMock.verify(tmMock);
	}

	/**
	 * An Error is a rollback case in the base class before the subclass is consulted, even though
	 * the method declares it.
	 */
	public void testSystemExceptionEvenIfDeclared() {
		
		TransactionStatus txs = new SimpleTransactionStatus();
		DefaultTransactionDefinition td = new DefaultTransactionDefinition();
		// The propagation is NEVER, yet the status returned here is still expected to be rolled
		// back.
		td.setPropagationBehaviorName("PROPAGATION_NEVER");
		EasyMock.expect(tmMock.getTransaction(td)).andReturn(txs);
		tmMock.rollback(txs);

		EasyMock.replay(tmMock);
		
		final Error markupException = new Error();
		delegate.setDelegate(new DelegateBean(){
			public void methodWithError()
			throws Error {
				throw markupException;
			}});

		try {
			proxy.methodWithError();
			fail("expected exception");
		} catch (Throwable ex) {
			assertSame(markupException, ex);
		}
		
		EasyMock.verify(tmMock);
	}

	/**
	 * The method declares Exception, but the thrown unannotated runtime subclass is still treated
	 * as a system exception and rolls back.
	 */
	public void testApplicationExceptionTooGeneric() {
		
		TransactionStatus txs = new SimpleTransactionStatus();
		DefaultTransactionDefinition td = new DefaultTransactionDefinition();
		td.setPropagationBehaviorName("PROPAGATION_REQUIRES_NEW");
		EasyMock.expect(tmMock.getTransaction(td)).andReturn(txs);
		tmMock.rollback(txs);

		EasyMock.replay(tmMock);
		
		final RuntimeException markupException = new NestedRuntimeException(
				"gotcha!") {
		};
		delegate.setDelegate(new DelegateBean(){
			public void methodWithException()
			throws Exception {
				throw markupException;
			}});

		try {
			proxy.methodWithException();
			fail("expected exception");
		} catch (Throwable ex) {
			assertSame(markupException, ex);
		}
		
		EasyMock.verify(tmMock);
	}

	/**
	 * InterruptedException is a checked exception declared by the method, so it is cached as
	 * COMMIT and the mock expects commit.
	 */
	public void testMixedDeclaredApplicationAndSystemException() {
		
		TransactionStatus txs = new SimpleTransactionStatus();
		DefaultTransactionDefinition td = new DefaultTransactionDefinition();
		td.setPropagationBehaviorName("PROPAGATION_SUPPORTS");
		EasyMock.expect(tmMock.getTransaction(td)).andReturn(txs);
		tmMock.commit(txs);

		EasyMock.replay(tmMock);
		
		// The throws clause mixes checked and unchecked types. Only the class actually thrown
		// affects the outcome.
		final InterruptedException markupException = new InterruptedException();
		delegate.setDelegate(new DelegateBean(){
			public void methodWithMultipleExceptions()
			throws NoSuchFieldException, UnsupportedOperationException,
			IllegalArgumentException, InterruptedException, CreateException { 
				throw markupException; 
			}});

		try {
			proxy.methodWithMultipleExceptions();
		} catch (InterruptedException interrupt) {
			assertSame(markupException, interrupt);
		} catch (NoSuchFieldException notExpected) {
			fail("exception not expected" + notExpected);
		} catch (CreateException createException) {
			fail("exception not expected" + createException);
		}
		EasyMock.verify(tmMock);
	}

	/**
	 * CreateException returns false in the base class before any subclass lookup, so the
	 * transaction commits.
	 */
	public void testMixedDeclaredApplicationAndSystemException2() {
		
		TransactionStatus txs = new SimpleTransactionStatus();
		DefaultTransactionDefinition td = new DefaultTransactionDefinition();
		td.setPropagationBehaviorName("PROPAGATION_SUPPORTS");
		EasyMock.expect(tmMock.getTransaction(td)).andReturn(txs);
		tmMock.commit(txs);

		EasyMock.replay(tmMock);
		
		final CreateException markupException = new CreateException();
		delegate.setDelegate(new DelegateBean(){
			public void methodWithMultipleExceptions()
			throws NoSuchFieldException, UnsupportedOperationException,
			IllegalArgumentException, InterruptedException, CreateException { 
				throw markupException; 
			}});

		try {
			proxy.methodWithMultipleExceptions();
		} catch (InterruptedException interrupt) {
			fail("exception not expected" + interrupt);
		} catch (NoSuchFieldException notExpected) {
			fail("exception not expected" + notExpected);
		} catch (CreateException createException) {
			assertSame(markupException, createException);
		}
		EasyMock.verify(tmMock);
	}

	/**
	 * An undeclared runtime exception without the annotation takes the system-exception path, and
	 * the mock expects rollback.
	 */
	public void testUndeclaredRuntimeException() {
		
		TransactionStatus txs = new SimpleTransactionStatus();
		DefaultTransactionDefinition td = new DefaultTransactionDefinition();
		td.setPropagationBehaviorName("PROPAGATION_REQUIRED");
		EasyMock.expect(tmMock.getTransaction(td)).andReturn(txs);
		tmMock.rollback(txs);

		EasyMock.replay(tmMock);
		
		final RuntimeException markupException = new NestedRuntimeException(
				"gotcha!") {
		};
		delegate.setDelegate(new DelegateBean(){
			public void simpleMethod() {
				throw markupException;
			}});

		try {
			proxy.simpleMethod();
		} catch (NestedRuntimeException nestedEx) {
			assertSame(markupException, nestedEx);
		}
		EasyMock.verify(tmMock);
	}

	/**
	 * Annotated with rollback set to true, so inspectRuntimeException yields ROLLBACK, which is
	 * cached in the unchecked application map.
	 */
	@ApplicationException(rollback = true)
	private static class UnexpectedApplicationRuntimeExceptionWithRollback
			extends RuntimeException {
	}

	/**
	 * The class is an application exception, but its annotation demands rollback, so the mock
	 * expects rollback rather than commit.
	 */
	public void testUndeclaredApplicationRuntimeExceptionWithRollback() {
		
		TransactionStatus txs = new SimpleTransactionStatus();
		DefaultTransactionDefinition td = new DefaultTransactionDefinition();
		td.setPropagationBehaviorName("PROPAGATION_REQUIRED");
		EasyMock.expect(tmMock.getTransaction(td)).andReturn(txs);
		tmMock.rollback(txs);

		EasyMock.replay(tmMock);
		
		final RuntimeException markupException = new UnexpectedApplicationRuntimeExceptionWithRollback();
		delegate.setDelegate(new DelegateBean(){
			public void simpleMethod() {
				throw markupException;
			}});

		try {
			proxy.simpleMethod();
		} catch (RuntimeException rex) {
			assertSame(markupException, rex);
		}
		EasyMock.verify(tmMock);
	}

	/**
	 * The annotation's rollback element defaults to false, so this class maps to COMMIT.
	 */
	@ApplicationException
	private static class UnexpectedApplicationRuntimeExceptionWithCommit
			extends RuntimeException {
	}

	/**
	 * The undeclared runtime exception carries the annotation without rollback, so the transaction
	 * commits.
	 */
	public void testUndeclaredApplicationRuntimeExceptionWithCommit() {
		
		TransactionStatus txs = new SimpleTransactionStatus();
		DefaultTransactionDefinition td = new DefaultTransactionDefinition();
		td.setPropagationBehaviorName("PROPAGATION_REQUIRED");
		EasyMock.expect(tmMock.getTransaction(td)).andReturn(txs);
		tmMock.commit(txs);

		EasyMock.replay(tmMock);
		
		final RuntimeException markupException = new UnexpectedApplicationRuntimeExceptionWithCommit();
		delegate.setDelegate(new DelegateBean(){
			public void simpleMethod() {
				throw markupException;
			}});

		try {
			proxy.simpleMethod();
		} catch (RuntimeException rex) {
			assertSame(markupException, rex);
		}
		EasyMock.verify(tmMock);
	}

	/**
	 * Single classpath location for the context that defines txManager, delegate and
	 * statelessBean.
	 */
	protected String[] getConfigLocations() {
		return new String[] { "/com/bea/core/repackaged/springframework/jee/transaction/tx-context.xml" };
	}
}
