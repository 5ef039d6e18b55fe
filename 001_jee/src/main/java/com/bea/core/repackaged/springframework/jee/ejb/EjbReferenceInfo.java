/*
 * Describes one @EJB reference, taking the name and the bean interface from the annotation only
 * when they are set, and always reports "@EJB" as its injection name.
 */
package com.bea.core.repackaged.springframework.jee.ejb;

import com.bea.core.repackaged.springframework.jee.inject.BasicInjectionInfo;
import com.bea.core.repackaged.springframework.util.StringUtils;

import javax.ejb.EJB;

/**
 * Meta information for an EJB reference.
 *
 * @see com.bea.core.repackaged.springframework.jee.inject.InjectionInfo
 */
public class EjbReferenceInfo extends BasicInjectionInfo {

	private static final String INJECTION_NAME = "@EJB";

	public EjbReferenceInfo(EJB annotation) {
		// An empty or whitespace-only name leaves the inherited name untouched.
		if (StringUtils.hasText(annotation.name())) {
			super.name = annotation.name();
		}
		Class intface = annotation.beanInterface();
		// Object.class is the annotation's default beanInterface, meaning none was given, so in
		// that case the inherited type is kept.
		if (intface != null && (intface != Object.class)) {
			this.type = intface;
		}
	}

	public EjbReferenceInfo(String name, Class type) {
		super(name, type);
	}

	public String getInjectionName() {
		return INJECTION_NAME;
	}

}
