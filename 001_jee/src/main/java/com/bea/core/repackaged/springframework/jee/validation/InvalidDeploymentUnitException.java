/*
 * Gathers specification violations that rules add one at a time; hasErrors reports whether any
 * arrived, and getMessage joins them.
 */
package com.bea.core.repackaged.springframework.jee.validation;

import java.util.ArrayList;
import java.util.List;

/**
 * Thrown when a deployment unit violates one or more specification rules; collects the
 * violations.
 */
public class InvalidDeploymentUnitException extends Exception {

	private static final long serialVersionUID = 1L;

	private final List<SpecificationViolation> violations = new ArrayList<SpecificationViolation>();

	public void addViolation(SpecificationViolation violation) {
		this.violations.add(violation);
	}

	public boolean hasErrors() {
		return !this.violations.isEmpty();
	}

	/**
	 * Built anew on each call: violations a and b give "Invalid deployment unit: a; b;", and none
	 * gives just the prefix.
	 */
	public String getMessage() {
		StringBuilder sb = new StringBuilder("Invalid deployment unit:");
		for (SpecificationViolation violation : this.violations) {
			sb.append(' ').append(violation.getMessage()).append(';');
		}
		return sb.toString();
	}
}
