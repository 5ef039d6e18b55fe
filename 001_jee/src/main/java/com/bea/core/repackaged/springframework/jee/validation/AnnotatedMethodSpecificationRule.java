/*
 * Wraps one validator method and one of its rule annotations as a specification rule. The
 * constructor records each Platform whose annotation list contains the annotation type, then reads
 * the rule's location from the annotation. Later, execute calls the method on the owning instance
 * and records any SpecificationViolation it throws.
 */
package com.bea.core.repackaged.springframework.jee.validation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

/**
 * A specification rule derived from an annotated method.
 * 
 */
public class AnnotatedMethodSpecificationRule extends AbstractSpecificationRule {

	private final Method method;

	private final Object instance;

	private Set<Platform> platforms = new HashSet<Platform>();

	public AnnotatedMethodSpecificationRule(Class annotationType, Object annotation, Method method, Object instance) {
		this.method = method;
		this.instance = instance;
		for (Platform p : Platform.values()) {
			if (p.getAnnotations().contains(annotationType)) {
				this.platforms.add(p);
			}
		}
		try {
			init(annotation);
		} catch (Exception ex) {
			throw new IllegalArgumentException("Invalid annotation", ex);
		}
	}

	private void init(Object annotation) throws IllegalArgumentException, SecurityException, IllegalAccessException,
			InvocationTargetException, NoSuchMethodException {
		// The annotation's subheading, heading and chapter methods are looked up by name. A
		// missing one, or one not returning an int, ends in the constructor's
		// IllegalArgumentException.
		int sh = (Integer) annotation.getClass().getMethod("subheading").invoke(annotation);
		int h = (Integer) annotation.getClass().getMethod("heading").invoke(annotation);
		int c = (Integer) annotation.getClass().getMethod("chapter").invoke(annotation);
		super.init(c, h, sh);
	}

	@Override
	public Set<Platform> getPlatforms() {
		return this.platforms;
	}

	@Override
	public void execute(Object o, InvalidDeploymentUnitException idum) {
		try {
			this.method.invoke(this.instance, o);
		} catch (IllegalArgumentException ex) {
			throw new UnsupportedOperationException();
		} catch (IllegalAccessException ex) {
			throw new UnsupportedOperationException();
		} catch (InvocationTargetException ex) {
			// Only a SpecificationViolation thrown by the validator is recorded. Any other
			// exception it throws escapes as UnsupportedOperationException.
			if (!(ex.getTargetException() instanceof SpecificationViolation)) {
				throw new UnsupportedOperationException(ex);
			}
			idum.addViolation((SpecificationViolation) ex.getTargetException());
		}
	}

	@Override
	public boolean appliesTo(Class<?> clazz) {
		// Reads the first parameter, so the method needs at least one. The scanning service admits
		// only one-parameter methods.
		return this.method.getParameterTypes()[0].isAssignableFrom(clazz);
	}
}
