/*
 * Checks that AnnotatedMethodSpecificationRule reads chapter, heading and subheading from the
 * EJB_3_0 annotation on InterceptionRules.checkHasBusinessInterfaces.
 */
package com.bea.core.repackaged.springframework.jee.validation;

import com.bea.core.repackaged.springframework.jee.JeeAnnotationUtils;
import com.bea.core.repackaged.springframework.jee.intercept.InterceptionMetadata;
import com.bea.core.repackaged.springframework.jee.validation.rules.InterceptionRules;

import java.lang.reflect.Method;

import junit.framework.TestCase;

public class AnnotatedMethodSpecificationRuleTests extends TestCase {

	private Method validationMethod;

	@Override
	protected void setUp() throws SecurityException, NoSuchMethodException {
		this.validationMethod = InterceptionRules.class.getMethod("checkHasBusinessInterfaces",
				InterceptionMetadata.class);
	}

	public void testAnnotationSearch() {
		EJB_3_0 ejb30 = this.validationMethod.getAnnotation(EJB_3_0.class);
		assertNotNull(JeeAnnotationUtils.findMethodAnnotation(EJB_3_0.class, this.validationMethod,
				InterceptionRules.class));
		// A null instance is enough here, since construction only reads the annotation and never
		// invokes the method. The expected 3, 2 and 0 come from that annotation.
		SpecificationRule loc = new AnnotatedMethodSpecificationRule(EJB_3_0.class, ejb30,
				this.validationMethod, null);
		assertEquals(3, loc.getChapter());
		assertEquals(2, loc.getHeading());
		assertEquals(0, loc.getSubheading());
	}

}
