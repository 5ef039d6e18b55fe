/*
 * Scans a component class for @EJB on methods and fields and records each hit as an injection on
 * its EjbInjectionMetadata. process is the entry point and ignores any other metadata type.
 * addEjbReferenceMetadata visits the class, method and field levels in that order, so method
 * injections precede field injections in the resulting list. Method annotations are looked up
 * through JeeAnnotationUtils together with the component class, while field annotations are read
 * directly with getAnnotation.
 */
package com.bea.core.repackaged.springframework.jee.ejb;

import com.bea.core.repackaged.apache.commons.logging.Log;
import com.bea.core.repackaged.apache.commons.logging.LogFactory;
import com.bea.core.repackaged.springframework.jee.JeeAnnotationUtils;
import com.bea.core.repackaged.springframework.jee.inject.Jsr250Metadata;
import com.bea.core.repackaged.springframework.jee.inject.MetadataProcessor;
import com.bea.core.repackaged.springframework.util.ReflectionUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.ejb.EJB;

/**
 * {@link MetadataProcessor} implementation that extracts all the EJB annotations and adds them to the 
 * {@link Jsr250Metadata}.
 */
public class EjbReferenceProcessor implements MetadataProcessor {

	private static final Log log = LogFactory.getLog(EjbReferenceProcessor.class);

	/**
	 * Other Jsr250Metadata kinds are skipped silently, because only EjbInjectionMetadata has a
	 * list that can hold EJB injections.
	 */
	public void process(Jsr250Metadata jsr250) {
		if (jsr250 instanceof EjbInjectionMetadata) {
			addEjbReferenceMetadata((EjbInjectionMetadata) jsr250);
		}
	}

	protected void addEjbReferenceMetadata(final EjbInjectionMetadata metadata) {
		// class-level references (none are processed)
		addClassLevelReferences(metadata);

		// methods
		addMethodLevelReferences(metadata);

		// fields
		addFieldLevelReferences(metadata);
	}

	private void addClassLevelReferences(final EjbInjectionMetadata metadata) {

	}

	private void addMethodLevelReferences(final EjbInjectionMetadata metadata) {
		// Spring's doWithMethods also visits methods inherited from superclasses, so an annotated
		// method declared in a base class is recorded for this component too.
		ReflectionUtils.doWithMethods(metadata.getComponentClass(), new ReflectionUtils.MethodCallback() {
			public void doWith(Method m) throws IllegalArgumentException, IllegalAccessException {
				processCandidateInjectionMethod(metadata, m);
			}
		});
	}

	final void processCandidateInjectionMethod(EjbInjectionMetadata metadata, Method m) {
		// The component class is passed along with the method for the lookup. A null result means
		// the method carries no @EJB and is skipped.
		EJB reference = JeeAnnotationUtils.findMethodAnnotation(EJB.class, m, metadata.getComponentClass());
		if (reference != null) {
			EjbMethodInjection mi = new EjbMethodInjection(m, reference);
			metadata.addEjbInjection(mi);
		}
	}

	private void addFieldLevelReferences(final EjbInjectionMetadata metadata) {
		// doWithFields walks the class and its superclasses, so private annotated fields declared
		// in a base class are recorded as well.
		ReflectionUtils.doWithFields(metadata.getComponentClass(), new ReflectionUtils.FieldCallback() {
			public void doWith(Field f) throws IllegalArgumentException, IllegalAccessException {
				processCandidateInjectionField(metadata, f);
			}
		});
	}

	final void processCandidateInjectionField(EjbInjectionMetadata metadata, Field f) {
		// Only an annotation present on the field itself counts; unlike the method path, this
		// makes no lookup involving the component class.
		EJB reference = f.getAnnotation(EJB.class);
		if (reference != null) {
			EjbFieldInjection fi = new EjbFieldInjection(f, reference);
			metadata.addEjbInjection(fi);
		}
	}

}
