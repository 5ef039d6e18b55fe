/*
 * Drives EjbRules through the validation service. setUp builds a contributor that creates
 * EjbInjectionMetadata and uses the default processors plus EjbReferenceProcessor. It then
 * registers EjbRules with a new validation service. Each test gets one inner component's metadata
 * against a fresh DeploymentUnitMetadata and validates that unit: Foo must be rejected and Bar
 * accepted.
 */
package com.bea.core.repackaged.springframework.jee.validation.rules.ejb;

import com.bea.core.repackaged.springframework.jee.ejb.EjbInjectionMetadata;
import com.bea.core.repackaged.springframework.jee.ejb.EjbReferenceProcessor;
import com.bea.core.repackaged.springframework.jee.inject.AnnotationComponentContributor;
import com.bea.core.repackaged.springframework.jee.inject.ChainedProcessorsComponentContributor;
import com.bea.core.repackaged.springframework.jee.inject.DeploymentUnitMetadata;
import com.bea.core.repackaged.springframework.jee.inject.Jsr250Metadata;
import com.bea.core.repackaged.springframework.jee.inject.MetadataProcessor;
import com.bea.core.repackaged.springframework.jee.validation.InvalidDeploymentUnitException;
import com.bea.core.repackaged.springframework.jee.validation.ReflectiveRuleBasedValidationService;

import java.awt.Point;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.EJB;

import junit.framework.TestCase;

/**
 * Test cases for EJB conformance checks.
 */
public class EjbRulesTests extends TestCase {

	/**
	 * We expect to be unable to use <code>{@link EJB}</code> with a non-business-interface type.
	 *
	 */
	private class Foo {
		@EJB
		Point point;
	}
	
	/**
     * We can use @EJB with a non-business-interface type providing
     * the proxy class is specified using the beanInterface attribute.
     *
	 */
	private class Bar {
		/**
		 * beanInterface names an interface, so validation is expected to pass even though the
		 * field type Point is a class.
		 */
		@EJB(beanInterface=Serializable.class)
		Point point;
	}
	
	
	private ReflectiveRuleBasedValidationService rrbvs;
	private AnnotationComponentContributor acc;
	
	/**
	 * Override to add a custom <code>Jsr250Metadata</code> patch
	 * (and additional metadata processors) if required
	 */
	protected DeploymentUnitMetadata createDeploymentUnitMetadata() {
	    return new DeploymentUnitMetadata();
	}

	
	public void testBogusEJBInjectionClassVetoed() {
	    DeploymentUnitMetadata deploymentUnitMetadata = createDeploymentUnitMetadata();
	    // The cast relies on setUp's override, which makes every metadata object an
	    // EjbInjectionMetadata.
	    EjbInjectionMetadata metadata = (EjbInjectionMetadata) acc.findComponentMetadata("foo", Foo.class, deploymentUnitMetadata);
		try {
		    rrbvs.validate(deploymentUnitMetadata);
		    // Reaching fail means validate returned normally; an InvalidDeploymentUnitException is
		    // the passing outcome.
		    fail("Should not accept deployment of component that use @EJB injection for non-business-interfaces");
		} catch (InvalidDeploymentUnitException ex) {}
	}
	
	public void testCorrectEJBClassVetoed() throws Exception {
        DeploymentUnitMetadata deploymentUnitMetadata = createDeploymentUnitMetadata();
        EjbInjectionMetadata metadata = (EjbInjectionMetadata) acc.findComponentMetadata("bar", Bar.class, deploymentUnitMetadata);
		// There is no try block, so any exception from validate fails this test.
		rrbvs.validate(deploymentUnitMetadata);
	}
	
	
	protected void setUp() throws Exception {
	    acc = new AnnotationComponentContributor() {
	        // Overriding the factory yields EjbInjectionMetadata, the parameter type EjbRules
	        // checks.
	        public Jsr250Metadata newJsr250Metadata(String componentName, Class<?> componentClass, DeploymentUnitMetadata dum) {
	            return new EjbInjectionMetadata(dum,componentName,componentClass);
	        }
	    };
	    List<MetadataProcessor> processors = new ArrayList<MetadataProcessor>();
	    // The defaults are copied into a new list before the EJB processor is appended, so the
	    // shared DEFAULT_PROCESSORS list is not modified.
	    processors.addAll(ChainedProcessorsComponentContributor.DEFAULT_PROCESSORS);
	    processors.add(new EjbReferenceProcessor());
	    acc.setMetadataProcessors(processors);
	    rrbvs = new ReflectiveRuleBasedValidationService();
	    rrbvs.addPotentialValidator(new EjbRules());
	}

	protected void tearDown() throws Exception {
		acc = null;
		rrbvs = null;
	}
}
