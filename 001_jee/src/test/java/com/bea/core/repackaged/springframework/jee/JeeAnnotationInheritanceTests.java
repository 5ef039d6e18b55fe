/*
 * Checks JeeAnnotationUtils against a small hierarchy of inner classes. Base and its subclasses
 * carry TransactionAttribute and Resource on fields, methods and the class itself. Each test looks
 * up an annotation by member name through a subclass. It asserts whether the result comes from the
 * member itself, from a superclass member, from the class-level fallback, or is absent.
 */
package com.bea.core.repackaged.springframework.jee;

import java.lang.reflect.Method;
import java.util.List;

import javax.annotation.Resource;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import junit.framework.TestCase;

/**
 * Tests for Jee annotation inheritance features.
 */
public class JeeAnnotationInheritanceTests extends TestCase {

	/**
	 * The annotated foo() blocks the class-level REQUIRED fallback for every other member of Base,
	 * such as bar().
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	class Base {

		@Resource(name = "Base")
		protected Object foo;

		@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
		public void foo() {
		}

		public void bar() {
		}

	}


	/**
	 * Overrides foo() without an annotation and has no class annotation, so the lookup of foo
	 * through DerivedA finds nothing.
	 */
	class DerivedA extends Base {

		public void foo() {
		}

	}


	public class DerivedB extends Base {

		@Override
		@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
		public void foo() {
		}

	}


	/**
	 * DerivedC declares no annotated method, so its unannotated foo() takes the class-level
	 * REQUIRES_NEW.
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	@Resource(name = "DerivedC")
	public class DerivedC extends Base {

		public Object foo;

		public Object bar;

		public void foo() {
		}

		@Override
		public void bar() {
		}
	}


	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public class DerivedD extends Base {

		@Override
		public void bar() {
		}
	}


	/**
	 * DerivedE declares no bar() method, so the method lookup reaches Base.bar, and Base's
	 * annotated foo() suppresses Base's class annotation.
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	@Resource
	public class DerivedE extends Base {

		public Object foo;

		@Resource(name = "DerivedE")
		public Object bar;

	}


	public void testTransactionInheritance() {
		String fooMethodName = "foo";
		String barMethodName = "bar";

		TransactionAttribute fooDerivedA = JeeAnnotationUtils.findMethodAnnotation(
				TransactionAttribute.class, DerivedA.class, fooMethodName);
		TransactionAttribute fooDerivedB = JeeAnnotationUtils.findMethodAnnotation(
				TransactionAttribute.class, DerivedB.class, fooMethodName);
		TransactionAttribute fooDerivedC = JeeAnnotationUtils.findMethodAnnotation(
				TransactionAttribute.class, DerivedC.class, fooMethodName);

		TransactionAttribute barDerivedD = JeeAnnotationUtils.findMethodAnnotation(
				TransactionAttribute.class, DerivedD.class, barMethodName);
		TransactionAttribute barDerivedE = JeeAnnotationUtils.findMethodAnnotation(
				TransactionAttribute.class, DerivedE.class, barMethodName);

		// DerivedA.foo is the declaration found; it is unannotated and DerivedA has no class
		// annotation, so the annotation on Base.foo is not used.
		assertNull(fooDerivedA);
		assertTrue(testTransactionAttributeValue(fooDerivedB, TransactionAttributeType.REQUIRES_NEW));
		assertTrue(testTransactionAttributeValue(fooDerivedC, TransactionAttributeType.REQUIRES_NEW));
		assertTrue(testTransactionAttributeValue(barDerivedD, TransactionAttributeType.REQUIRES_NEW));
		// The search stops at Base.bar, and Base's class annotation is not used because Base.foo
		// is annotated.
		assertNull(barDerivedE);
	}

	protected boolean testTransactionAttributeValue(TransactionAttribute annotation, TransactionAttributeType value) {
		if (annotation == null) {
			throw new IllegalArgumentException("annotation is required");
		}
		// Treats a null value as matching a null expectation; a non-null annotation with a null
		// value would throw on the equals call.
		if (annotation.value() == null && value == null) {
			return true;
		}
		return annotation.value().equals(value);
	}

	public void testfindFieldAnnotation() throws Exception {
		String foo = "foo";
		String bar = "bar";
		Class<Object> fieldType = Object.class;

		Resource fooDerivedA = JeeAnnotationUtils.findFieldAnnotation(
				Resource.class, DerivedA.class, foo, fieldType);
		Resource fooDerivedB = JeeAnnotationUtils.findFieldAnnotation(
				Resource.class, DerivedB.class, foo, fieldType);
		Resource fooDerivedC = JeeAnnotationUtils.findFieldAnnotation(
				Resource.class, DerivedC.class, foo, fieldType);

		Resource barDerivedD = JeeAnnotationUtils.findFieldAnnotation(
				Resource.class, DerivedD.class, bar, fieldType);
		Resource barDerivedE = JeeAnnotationUtils.findFieldAnnotation(
				Resource.class, DerivedE.class, bar, fieldType);

		// Neither DerivedA nor DerivedB declares a field named foo, so the search reaches Base.foo
		// and returns its own Resource.
		assertEquals("Base", fooDerivedA.name());
		assertEquals("Base", fooDerivedB.name());
		// DerivedC.foo hides Base.foo and carries no Resource of its own, so the result is null.
		assertNull(fooDerivedC);
		// No class in DerivedD's hierarchy declares a field named bar, so the loop ends without a
		// field and returns null.
		assertNull(barDerivedD);
		assertNotNull("DerivedE", barDerivedE.name());
	}

	public void testFindAnnotatedMethods() throws Exception {
		List<Method> methods = JeeAnnotationUtils.findAnnotatedMethods(Base.class, TransactionAttribute.class);
		assertEquals(1, methods.size());
		assertEquals("foo", methods.get(0).getName());
		// DerivedC.foo is unannotated, so the single match is Base.foo, found by walking into the
		// superclass.
		methods = JeeAnnotationUtils.findAnnotatedMethods(DerivedC.class, TransactionAttribute.class);
		assertEquals(1, methods.size());
		assertEquals("foo", methods.get(0).getName());

	}
}
