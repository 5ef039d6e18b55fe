/*
 * Collects validation rules from validator objects and runs them against every component of a
 * deployment unit. addPotentialValidator scans an object's methods and keeps those shaped like
 * validators. Each platform rule annotation found on them becomes an
 * AnnotatedMethodSpecificationRule appended to the shared rules list. validate then walks the
 * deployed components and runs each rule whose platforms include the unit's target platform and
 * whose parameter accepts the component's metadata class. All violations are gathered into one
 * exception thrown at the end.
 */
package com.bea.core.repackaged.springframework.jee.validation;

import com.bea.core.repackaged.apache.commons.logging.Log;
import com.bea.core.repackaged.apache.commons.logging.LogFactory;
import com.bea.core.repackaged.springframework.jee.JeeAnnotationUtils;
import com.bea.core.repackaged.springframework.jee.inject.DeploymentUnitMetadata;
import com.bea.core.repackaged.springframework.jee.inject.Jsr250Metadata;
import com.bea.core.repackaged.springframework.util.ReflectionUtils;
import com.bea.core.repackaged.springframework.util.ReflectionUtils.MethodCallback;
import com.bea.core.repackaged.springframework.util.ReflectionUtils.MethodFilter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * A rule-based validation service that reflectively searches for methods
 * accepting a validatable object.
 * 
 */
public class ReflectiveRuleBasedValidationService implements ValidationService {

	private Log log = LogFactory.getLog(getClass());

	List<SpecificationRule> rules = new LinkedList<SpecificationRule>();

	/**
	 * The set built below removes duplicates. CommonAnnotations_1_0 appears in both platforms, so
	 * the array holds three classes, in HashSet iteration order.
	 */
	Class[] allAnnotations = findAllPlatformValidationRuleAnnotations();

	/**
	 * Finds all of the annotations that are integral with platform validation.
	 * 
	 * @return the complete set of annotations
	 */
	private static Class[] findAllPlatformValidationRuleAnnotations() {
		Set<Class> annotations = new HashSet<Class>();
		for (Platform p : Platform.values()) {
			for (Class annotationClass : p.getAnnotations()) {
				annotations.add(annotationClass);
			}
		}
		Class[] allAnnotations = new Class[annotations.size()];
		int i = 0;
		for (Class annotationClass : annotations) {
			allAnnotations[i++] = annotationClass;
		}
		return allAnnotations;
	}

	/**
	 * Scans the potential validator for any valid validation methods.
	 * 
	 * @param instance
	 *            Instance to scan for methods
	 * @return number of methods found
	 */
	public int addPotentialValidator(final Object instance) {
		final Class<? extends Annotation>[] annotations = this.allAnnotations;
		int oldCount = this.rules.size();
		// A missing class-level marker is only logged; the methods are scanned anyway.
		if (!instance.getClass().isAnnotationPresent(SpecificationRules.class)) {
			this.log.info("No specification rules in " + instance.getClass());
		}
		ReflectionUtils.doWithMethods(instance.getClass(), new MethodCallback() {

			public void doWith(Method candidateValidationMethod) throws IllegalArgumentException, IllegalAccessException {
				// Each rule annotation found on the method adds its own rule. A method carrying
				// two such annotations is therefore registered twice, with different platform
				// sets.
				List<SpecificationRule> ruleAnnotations = findRuleAnnotations(annotations, instance,
						candidateValidationMethod);
				for (SpecificationRule specRule : ruleAnnotations) {
					rules.add(specRule);
				}
			}

		}, new MethodFilter() {

			public boolean matches(Method candidateValidationMethod) {
				// A candidate needs exactly one parameter, assignable to Jsr250Metadata, and a
				// throws clause of exactly SpecificationViolation.
				if (candidateValidationMethod.getParameterTypes().length != 1
						|| !Jsr250Metadata.class.isAssignableFrom(candidateValidationMethod.getParameterTypes()[0])
						|| candidateValidationMethod.getExceptionTypes().length != 1
						|| !candidateValidationMethod.getExceptionTypes()[0].equals(SpecificationViolation.class)) {
					return false;
				}
				return true;
			}
		});
		// The count is a difference, so rules already present from earlier validators are not
		// included.
		int rulesFound = (this.rules.size() - oldCount);
		this.log.info(rulesFound + " specification rules found in " + instance.getClass());
		return rulesFound;
	}

	/**
	 * Executes all of the methods against the given candidate object.
	 * 
	 * @param dum
	 *            deployment unit to be validated
	 * @return number of components that were validated
	 * @throws InvalidDeploymentUnitException
	 *             only when the deployment unit fails one or more of the
	 *             registered validators
	 */
	public int validate(DeploymentUnitMetadata dum) throws InvalidDeploymentUnitException {
		// One exception instance collects violations across all components, so a violation in one
		// component does not stop validation of the rest.
		InvalidDeploymentUnitException idum = new InvalidDeploymentUnitException();
		int componentsValidated = 0;
		for (Jsr250Metadata component : dum.getDeployedComponentMetadata()) {
			invokeValidationMethods(component, idum);
			componentsValidated++;
		}
		if (idum.hasErrors()) {
			throw idum;
		}
		// Components with no applicable rule still count, and an empty deployment unit returns 0.
		return componentsValidated;
	}

	protected void invokeValidationMethods(Jsr250Metadata component, InvalidDeploymentUnitException idum) {
		for (SpecificationRule rule : this.rules) {
			// appliesTo receives the metadata object's class, not the component class. For
			// example, a rule taking InterceptionMetadata runs for a TransactionalMetadata
			// component, since that type extends it.
			if (rule.getPlatforms().contains(component.getDeploymentUnitMetadata().getTargetPlatform())
					&& rule.appliesTo(component.getClass())) {
				rule.execute(component, idum);
			}
		}
	}

	final List<SpecificationRule> findRuleAnnotations(Class<? extends Annotation>[] annotations, Object instance,
			Method candidateValidationMethod) {
		List<SpecificationRule> foundRules = new LinkedList<SpecificationRule>();
		for (Class<? extends Annotation> annotationClass : annotations) {
			Object annotation = JeeAnnotationUtils.findMethodAnnotation(annotationClass, candidateValidationMethod,
					instance.getClass());
			if (annotation != null) {
				// A malformed annotation makes this constructor throw IllegalArgumentException,
				// which propagates out of addPotentialValidator.
				foundRules.add(new AnnotatedMethodSpecificationRule(annotationClass, annotation,
						candidateValidationMethod, instance));
			}
		}
		return foundRules;
	}
}
