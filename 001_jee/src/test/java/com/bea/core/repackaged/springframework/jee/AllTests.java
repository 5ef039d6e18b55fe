/*
 * Builds a JUnit 3 suite that runs the annotation-inheritance tests; add further test classes here
 * with addTestSuite.
 */
package com.bea.core.repackaged.springframework.jee;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Suite of all JEE-related tests.
 *
 */
public class AllTests {

	public static Test suite() {
		TestSuite suite = new TestSuite("Test for org.springframework.jee");
		suite.addTestSuite(JeeAnnotationInheritanceTests.class);
		return suite;
	}

}
