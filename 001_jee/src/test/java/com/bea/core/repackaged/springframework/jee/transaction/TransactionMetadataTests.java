/*
 * Checks the TransactionalMetadata that TrackingAnnotationComponentContributor builds from
 * annotated bean classes. It covers the per-method EJB transaction attributes of
 * DelegateStatelessBean, the lack of transactional methods for BeanManagedSessionBean, and the
 * checked application exceptions collected from the stateless bean. Each test asks for component
 * metadata in a fresh DeploymentUnitMetadata and casts it only after asserting its type.
 */
package com.bea.core.repackaged.springframework.jee.transaction;

import com.bea.core.repackaged.springframework.jee.inject.DeploymentUnitMetadata;
import com.bea.core.repackaged.springframework.jee.inject.Jsr250Metadata;
import com.bea.core.repackaged.springframework.jee.server.TrackingAnnotationComponentContributor;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import junit.framework.TestCase;

public class TransactionMetadataTests extends TestCase {

	private TrackingAnnotationComponentContributor contributor;

	@Override
	protected void setUp() throws Exception {
		// Recreated before each test, so no contributor state carries over between tests.
		this.contributor = new TrackingAnnotationComponentContributor();
	}
	
	@Override
	protected void tearDown() throws Exception {
		this.contributor = null;
	}

	/**
	 * We correctly track the transactional state of each method.
	 */
	public void testStatelessMethodAttributes() throws Exception {
		String componentName = "foo";

		Jsr250Metadata metadata = this.contributor.findComponentMetadata(componentName, DelegateStatelessBean.class,
				new DeploymentUnitMetadata());

		assertTrue("metadata not transactional", metadata instanceof TransactionalMetadata);
		TransactionalMetadata txMetadata = (TransactionalMetadata) metadata;
		Map<Method, TransactionAttribute> methodAttributes = txMetadata.getTransactionalMethodAttributes();
		assertEquals("does not consider only interface methods", 5, methodAttributes.size());

		Method m;
		Class[] noParam = new Class[0];
		TransactionAttribute attribute;

		m = DelegateStatelessBean.class.getMethod("methodWithApplicationException", noParam);
		// Method.equals compares the declaring class. The lookups therefore use getMethod on
		// DelegateStatelessBean, matching the keys the metadata stores, rather than on the
		// interface.
		attribute = methodAttributes.get(m);
		assertNotNull(attribute);
		assertSame(TransactionAttributeType.MANDATORY, attribute.value());

		m = DelegateStatelessBean.class.getMethod("methodWithError", noParam);
		attribute = methodAttributes.get(m);
		assertNotNull(attribute);
		assertSame(TransactionAttributeType.NEVER, attribute.value());

		m = DelegateStatelessBean.class.getMethod("methodWithException", noParam);
		attribute = methodAttributes.get(m);
		assertNotNull(attribute);
		assertSame(TransactionAttributeType.REQUIRES_NEW, attribute.value());

		m = DelegateStatelessBean.class.getMethod("methodWithMultipleExceptions", noParam);
		attribute = methodAttributes.get(m);
		assertNotNull(attribute);
		assertSame(TransactionAttributeType.SUPPORTS, attribute.value());

		// not annotated and is business interface method
		m = DelegateStatelessBean.class.getMethod("simpleMethod", noParam);
		attribute = methodAttributes.get(m);
		// HashMap.get returns null both for an absent key and for a key mapped to null, so this
		// assertion holds in either case.
		assertNull(attribute);
	}

	/**
	 * If we're bean managed, there's no handling of transactions.
	 */
	public void testBeanManagedAttributes() throws Exception {
		String componentName = "foo";

		Jsr250Metadata metadata = this.contributor.findComponentMetadata(componentName, BeanManagedSessionBean.class,
				new DeploymentUnitMetadata());
		assertTrue("metadata not transactional", metadata instanceof TransactionalMetadata);
		TransactionalMetadata txMetadata = (TransactionalMetadata) metadata;
		Map<Method, TransactionAttribute> methodAttributes = txMetadata.getTransactionalMethodAttributes();
		// An empty map means addComponentContractInterceptors would build an attribute source with
		// no method names.
		assertEquals("there should be no transactional method", 0, methodAttributes.size());
	}

	/**
	 * Checked exceptions that we care about are tracked.
	 */
	public void testStatelessApplicationExceptions() {
		String componentName = "foo";

		Jsr250Metadata metadata = this.contributor.findComponentMetadata(componentName, DelegateStatelessBean.class,
				new DeploymentUnitMetadata());

		assertTrue("metadata not transactional", metadata instanceof TransactionalMetadata);

		TransactionalMetadata txMetadata = (TransactionalMetadata) metadata;

		List<Class<? extends Exception>> appExceptions = txMetadata.getApplicationCheckedExceptions();
		// The five match the checked types in DelegateStatelessBean's throws clauses:
		// NoSuchMethodException, Exception, NoSuchFieldException, InterruptedException and
		// CreateException. Its Error, UnsupportedOperationException and IllegalArgumentException
		// are unchecked and not counted. CreateException is the one not asserted below.
		assertEquals(5, appExceptions.size());
		assertTrue(appExceptions.contains(NoSuchMethodException.class));
		assertTrue(appExceptions.contains(Exception.class));
		assertTrue(appExceptions.contains(NoSuchFieldException.class));
		assertTrue(appExceptions.contains(InterruptedException.class));
	}
}
