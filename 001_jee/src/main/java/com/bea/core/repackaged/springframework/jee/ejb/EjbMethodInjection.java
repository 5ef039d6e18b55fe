/*
 * Represents an @EJB-annotated method as an injection. Its default name is the declaring class's
 * fully qualified name, a slash, then the fieldName the superclass derives from the method.
 */
package com.bea.core.repackaged.springframework.jee.ejb;

import com.bea.core.repackaged.springframework.jee.inject.InjectionInfo;
import com.bea.core.repackaged.springframework.jee.inject.MethodInjection;

import java.lang.reflect.Method;

import javax.ejb.EJB;

public class EjbMethodInjection extends MethodInjection {

	private String defaultName;

	public EjbMethodInjection(Method m, InjectionInfo ei) {
		super(m, ei);
		this.defaultName = composeDefaultName(m);
	}

	public EjbMethodInjection(Method m, EJB annotation) {
		this(m, new EjbReferenceInfo(annotation));
	}

	/**
	 * Runs in the constructor only after super(m, ei), which must already have set the inherited
	 * fieldName read here. The tests expect setFoo in class a.B to give a.B/foo.
	 */
	protected String composeDefaultName(Method method) {
		StringBuilder sb = new StringBuilder();
		sb.append(method.getDeclaringClass().getName());
		sb.append("/").append(super.fieldName);
		return sb.toString();
	}

	protected String getDefaultName() {
		return this.defaultName;
	}


}
