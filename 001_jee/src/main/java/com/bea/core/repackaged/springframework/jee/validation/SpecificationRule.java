package com.bea.core.repackaged.springframework.jee.validation;

import java.util.Set;

/**
 * A rule of a specification, located by chapter, heading and subheading, that checks a component.
 */
public interface SpecificationRule {

	int getChapter();

	int getHeading();

	int getSubheading();

	/**
	 * The platforms whose specifications contain this rule.
	 */
	Set<Platform> getPlatforms();

	/**
	 * Checks the component, adding any violation to the exception.
	 */
	void execute(Object component, InvalidDeploymentUnitException idum);

	/**
	 * Whether the rule checks components described by metadata of the given class.
	 */
	boolean appliesTo(Class<?> clazz);
}
