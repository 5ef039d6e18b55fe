/*
 * Extends AnnotationComponentContributor so that each metadata object it looks up is also
 * appended, in call order, to a list that tests read back. Nothing is filtered, so repeated
 * lookups of one component add duplicate entries.
 */
package com.bea.core.repackaged.springframework.jee.server;

import com.bea.core.repackaged.springframework.jee.inject.AnnotationComponentContributor;
import com.bea.core.repackaged.springframework.jee.inject.DeploymentUnitMetadata;
import com.bea.core.repackaged.springframework.jee.intercept.InterceptionMetadata;

import java.util.LinkedList;
import java.util.List;

public class TrackingAnnotationComponentContributor extends AnnotationComponentContributor {
	
	private List<InterceptionMetadata> components = new LinkedList<InterceptionMetadata>();
	
	public TrackingAnnotationComponentContributor(Class... classes) {
		super(classes);
	}
	
	@Override
	public InterceptionMetadata findComponentMetadata(String componentName, Class<?> componentClass, DeploymentUnitMetadata dum) {
		// The cast requires the parent to return InterceptionMetadata; any other result throws
		// ClassCastException before anything is recorded.
		InterceptionMetadata im = (InterceptionMetadata) super.findComponentMetadata(componentName, componentClass, dum);
		this.components.add(im);
		return im;
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public List<InterceptionMetadata> getDeployedComponents() {
		return this.components;
	}
	
}
