/*
 * Collects the four test classes of this package into one JUnit 3 suite, so a runner calling the
 * static suite method executes them together in the listed order.
 */
package com.bea.core.repackaged.springframework.jee.config;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Test suite for jee.config package.
 * 
 */
public class AllTests {

	public static Test suite() {
		TestSuite suite = new TestSuite("Test for org.springframework.jee.config");
		suite.addTestSuite(ServiceEnvironmentTests.class);
		suite.addTestSuite(IdentityTest.class);
		suite.addTestSuite(JeeBeanFactoryPostProcessorResourceInjectionTests.class);
		suite.addTestSuite(JeeBeanFactoryPostProcessorInterceptionTests.class);
		return suite;
	}

}
