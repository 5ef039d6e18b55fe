package com.bea.core.repackaged.springframework.jee.validation;

import java.util.LinkedList;
import java.util.List;

/**
 * A target platform that is validated against using the annotations to drive
 * the validation rules.
 * 
 */
public enum Platform {

	/**
	 * An annotation type may belong to several platforms; CommonAnnotations_1_0 is shared by both.
	 */
	JEE_5_0(CommonAnnotations_1_0.class, EJB_3_0.class), JEE_6_0(CommonAnnotations_1_0.class, EJB_3_1.class);

	private List<Class> annotations = new LinkedList<Class>();

	private Platform(Class... annotations) {
		for (Class ann : annotations) {
			this.annotations.add(ann);
		}
	}

	public List<Class> getAnnotations() {
		return this.annotations;
	}

}
