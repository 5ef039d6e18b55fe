package com.bea.core.repackaged.springframework.jee.validation;

import com.bea.core.repackaged.springframework.jee.inject.Jsr250Metadata;

/**
 * A checked exception containing an informative message that indicates to the
 * platform provider that a specification validation rule has been violated.
 * 
 */
public class SpecificationViolation extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Not set by the constructor, so it stays null unless setCode is called.
	 */
	private String code;

	/**
	 * The metadata of the implementation containing the offending code.
	 */
	private final Jsr250Metadata componentMetadata;

	/**
	 * Standard exception constructor.
	 * 
	 * @param message
	 *            a descriptive error message
	 */
	public SpecificationViolation(String message, Jsr250Metadata componentMetadata) {
		// Rule methods must declare exactly this type as their only exception to be picked up. A
		// thrown instance is collected, and validation of the unit continues.
		super(message);
		this.componentMetadata = componentMetadata;
	}

	/**
	 * Sets the code that identifies the specification violation. This code can,
	 * for example, be used to trace back to the requirement in the
	 * specification document that was violated.
	 */
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Returns the specification violation code.
	 * 
	 * @return a String denoting the specification violation code
	 */
	public String getCode() {
		return this.code;
	}

	/**
	 * Returns the metadata of the component that has an error worth reporting.
	 * 
	 * @return metadata of the offending component
	 */
	public Jsr250Metadata getComponentMetadata() {
		return this.componentMetadata;
	}
}
