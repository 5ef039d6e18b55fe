/*
 * Exercises the validation service end to end. Components are registered in a deployment unit
 * through TrackingAnnotationComponentContributor, with java.awt.Point as the component class.
 */
package com.bea.core.repackaged.springframework.jee.validation;

import com.bea.core.repackaged.springframework.jee.inject.DeploymentUnitMetadata;
import com.bea.core.repackaged.springframework.jee.server.TrackingAnnotationComponentContributor;
import com.bea.core.repackaged.springframework.jee.validation.rules.InterceptionRules;

import java.awt.Point;

import junit.framework.TestCase;

public class ReflectiveRuleBasedValidationServiceTests extends TestCase {

	private ReflectiveRuleBasedValidationService rrbvs = new ReflectiveRuleBasedValidationService();

	private TrackingAnnotationComponentContributor tacc = new TrackingAnnotationComponentContributor();

	protected DeploymentUnitMetadata createDeploymentUnitMetadata() {
		return new DeploymentUnitMetadata();
	}

	public void testNoRulesPass() throws InvalidDeploymentUnitException {
		DeploymentUnitMetadata deploymentUnitMetadata = createDeploymentUnitMetadata();
		this.tacc.findComponentMetadata("foo", Point.class, deploymentUnitMetadata);
		// With no validator added, the rule list is empty, so the single registered component
		// validates without error and the count is 1.
		int componentsValidated = this.rrbvs.validate(deploymentUnitMetadata);
		assertEquals(1, componentsValidated);
	}

	public void testBogusInterceptionClassVetoed() {
		// Registers the rules from InterceptionRules. Their violation for the Point component must
		// surface as InvalidDeploymentUnitException from validate.
		this.rrbvs.addPotentialValidator(new InterceptionRules());

		DeploymentUnitMetadata deploymentUnitMetadata = createDeploymentUnitMetadata();
		this.tacc.findComponentMetadata("foo", Point.class, deploymentUnitMetadata);
		try {
			this.rrbvs.validate(deploymentUnitMetadata);
			fail("Should not accept deployment of component without business interfaces");
		} catch (InvalidDeploymentUnitException e) {
			// expected
		}
	}

}
