/*
 * JUnit tests for how interceptor exclusion is applied and recorded. setUp deploys InterceptedBean
 * with the interception processors and keeps the resulting bean for the call-counting test. Two
 * tests read the InterceptionMetadata straight from a tracking contributor instead of deploying.
 * One test deploys its own nested bean alongside a registered default interceptor. Interceptor
 * counters are static, so each test resets them before the call it measures.
 */
package com.bea.core.repackaged.springframework.jee.intercept;

import com.bea.core.repackaged.springframework.context.ApplicationContext;
import com.bea.core.repackaged.springframework.jee.config.ServiceEnvironment;
import com.bea.core.repackaged.springframework.jee.config.SimpleServiceEnvironment;
import com.bea.core.repackaged.springframework.jee.inject.AnnotationComponentContributor;
import com.bea.core.repackaged.springframework.jee.inject.ChainedProcessorsComponentContributor;
import com.bea.core.repackaged.springframework.jee.inject.DeploymentUnitMetadata;
import com.bea.core.repackaged.springframework.jee.inject.InterceptedBean;
import com.bea.core.repackaged.springframework.jee.inject.InterceptionProcessor;
import com.bea.core.repackaged.springframework.jee.server.Bootstrap;
import com.bea.core.repackaged.springframework.jee.server.TrackingAnnotationComponentContributor;
import com.bea.core.repackaged.springframework.transaction.PlatformTransactionManager;

import java.util.Iterator;
import java.util.Map;

import javax.interceptor.ExcludeDefaultInterceptors;

import junit.framework.TestCase;

import org.easymock.EasyMock;

import sample.CountInterceptor;
import sample.EngineControl;
import sample.EngineControlBean;
import sample.SpringInjected;
import sample.intercept.StartInterceptor;

/**
 * Test class for JEE interceptor exclusion.
 * 
 */
public class ExcludeInterceptionTests extends TestCase {

	// tracking container
	private TrackingAnnotationComponentContributor acc = new TrackingAnnotationComponentContributor();
	private SpringInjected bean;

	@Override
	protected void setUp() throws Exception {
		Bootstrap bootstrap = new Bootstrap();
		// create module scanning
		AnnotationComponentContributor ms = new AnnotationComponentContributor(InterceptedBean.class);
		// Installs the interception metadata processors on the scanner before deployment, since
		// deploy consumes the configured contributor.
		ms.setMetadataProcessors(ChainedProcessorsComponentContributor.INTERCEPTION_PROCESSORS);
		ApplicationContext jarAc = bootstrap.deploy(ms);
		// The bean is fetched under its simple class name.
		bean = (SpringInjected) jarAc.getBean(InterceptedBean.class.getSimpleName());
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
		bean = null;
	}

	/**
	 * Builds a unit whose environment wraps an EasyMock nice mock transaction manager, which
	 * answers any call with a default value. This lets metadata lookup run without a real
	 * transaction setup.
	 */
	protected DeploymentUnitMetadata createDummyDeploymentUnitMetadata() {
		DeploymentUnitMetadata unit = new DeploymentUnitMetadata();
		ServiceEnvironment dummyEnv = new SimpleServiceEnvironment(
				(PlatformTransactionManager) EasyMock.createNiceMock(PlatformTransactionManager.class));

		unit.setEnvironment(dummyEnv);
		return unit;
	}

	public void testExcludeInterceptor() throws Exception {
		// Reset first because the counters are static and may hold counts from earlier tests.
		StartInterceptor.count = 0;
		CountInterceptor.count = 0;

		bean.getStrings();

		// One call to getStrings should bump StartInterceptor once while CountInterceptor,
		// excluded by the bean, stays at 0.
		assertEquals("method interceptors applied", 1, StartInterceptor.count);
		assertEquals("count interceptor should be excluded", 0, CountInterceptor.count);
	}

	/** Excludes the default interceptors and declares no interceptor of its own. */
	@ExcludeDefaultInterceptors
	public static class ExcludeDefaultEngineControlBean extends EngineControlBean {
	}

	public void testClassExcludesDefaultInterceptorsWithoutInterceptorsOfItsOwn() throws Exception {
		DeploymentUnitMetadata unit = new DeploymentUnitMetadata();
		// Registers CountInterceptor as a default interceptor of the unit, so it would reach every
		// component of the unit unless excluded.
		unit.registerDefaultInterceptorMetadata(new InterceptionProcessor().createInterceptorMetadata(
				CountInterceptor.class, null));
		ApplicationContext context = new Bootstrap().deploy(new String[0], null,
				new AnnotationComponentContributor(ExcludeDefaultEngineControlBean.class), unit);
		// Reset after deployment so only the start() call below is measured.
		CountInterceptor.count = 0;

		((EngineControl) context.getBean(ExcludeDefaultEngineControlBean.class.getSimpleName())).start();

		assertEquals("default interceptor should be excluded", 0, CountInterceptor.count);
	}

	public void testExcludeInfo() throws Exception {
		InterceptionMetadata meta = (InterceptionMetadata) acc.findComponentMetadata("foobar", InterceptedBean.class,
				createDummyDeploymentUnitMetadata());
		Map<Object, InterceptionMetadata.InterceptorExclusion> exclusions = meta.getExclusion();
		// Expects two exclusion entries. The first value from the iterator must exclude class
		// interceptors and the second default interceptors, so the check relies on the map's
		// iteration order.
		assertEquals("exclude annotations not read correctly", 2, exclusions.size());
		Iterator<InterceptionMetadata.InterceptorExclusion> excludes = exclusions.values().iterator();
		assertTrue("exclude class not found", excludes.next().isExcludeClassInterceptors());
		assertTrue("exclude class not found", excludes.next().isExcludeDefaultInterceptors());
	}

	public void testMarkedClassInterceptor() throws Exception {
		InterceptionMetadata meta = (InterceptionMetadata) acc.findComponentMetadata("foobar", InterceptedBean.class,
				createDummyDeploymentUnitMetadata());
		// Takes the first interceptor in the list and expects it to be marked class-level, not
		// default.
		InterceptorMetadata interceptData = (InterceptorMetadata) meta.getInterceptorMetadata().get(0);
		assertTrue("does not mark correctly class interceptors", interceptData.isClassInterceptor());
		assertFalse("does not mark correctly default interceptors", interceptData.isDefaultInterceptor());
	}
}
