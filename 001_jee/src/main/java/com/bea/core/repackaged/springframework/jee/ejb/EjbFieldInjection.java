/*
 * Represents an @EJB-annotated field as an injection and precomputes its default name: the
 * declaring class's fully qualified name, a slash, then the field name. The annotation constructor
 * first turns the annotation into an EjbReferenceInfo and then delegates to the general
 * constructor.
 */
package com.bea.core.repackaged.springframework.jee.ejb;

import com.bea.core.repackaged.springframework.jee.inject.FieldInjection;
import com.bea.core.repackaged.springframework.jee.inject.InjectionInfo;

import java.lang.reflect.Field;

import javax.ejb.EJB;

public class EjbFieldInjection extends FieldInjection {

	private String defaultName;

	public EjbFieldInjection(Field f, EJB annotation) {
		this(f, new EjbReferenceInfo(annotation));
	}

	public EjbFieldInjection(Field f, InjectionInfo er) {
		super(f, er);
		this.defaultName = composeDefaultName(f);
	}

	/**
	 * Uses the declaring class rather than the component class, so an inherited field engine
	 * declared in com.x.Base yields com.x.Base/engine.
	 */
	private String composeDefaultName(Field field) {
		StringBuilder sb = new StringBuilder();
		sb.append(field.getDeclaringClass().getName());
		sb.append("/").append(field.getName());
		return sb.toString();
	}

	protected String getDefaultName() {
		return this.defaultName;
	}

}
