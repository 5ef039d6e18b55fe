/*
 * Stores the chapter, heading and subheading that locate a rule and serves them to the
 * SpecificationRule getters; subclasses call init to set them, and until then each reads zero.
 */
package com.bea.core.repackaged.springframework.jee.validation;

/**
 * Holds the location of a {@link SpecificationRule} in its specification.
 */
public abstract class AbstractSpecificationRule implements SpecificationRule {

	private int chapter;

	private int heading;

	private int subheading;

	protected void init(int chapter, int heading, int subheading) {
		this.chapter = chapter;
		this.heading = heading;
		this.subheading = subheading;
	}

	public int getChapter() {
		return this.chapter;
	}

	public int getHeading() {
		return this.heading;
	}

	public int getSubheading() {
		return this.subheading;
	}
}
