package com.bea.core.repackaged.springframework.jee.ejb;

import com.bea.core.repackaged.springframework.jee.inject.AnnotationComponentContributor;
import com.bea.core.repackaged.springframework.jee.inject.DeploymentUnitMetadata;
import com.bea.core.repackaged.springframework.jee.inject.Jsr250Metadata;

import java.util.ArrayList;

/**
 * Custom {@link com.bea.core.repackaged.springframework.jee.inject.ComponentContributor}
 * that adds processing of {@code @EJB} references to the default metadata processors
 * and creates {@link EjbInjectionMetadata} for each component.
 */
public class EjbAnnotationComponentContributor extends AnnotationComponentContributor {

	public EjbAnnotationComponentContributor(Class ... classes) {
		super(classes);
		// Replaces the inherited processor list: the defaults come first, then the @EJB processor,
		// so reference scanning runs after default processing.
		this.metadataProcessors = new ArrayList<>(3);
		this.metadataProcessors.addAll(DEFAULT_PROCESSORS);
		this.metadataProcessors.add(new EjbReferenceProcessor());
	}

	/**
	 * Every component gets EjbInjectionMetadata, because EjbReferenceProcessor skips any other
	 * metadata type.
	 */
	public Jsr250Metadata newJsr250Metadata(String id, Class<?> clazz, DeploymentUnitMetadata dum) {
		return new EjbInjectionMetadata(dum, id, clazz);
	}

}
