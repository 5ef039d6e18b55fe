package com.bea.core.repackaged.springframework.jee.validation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a validation rule method as a rule of the Common Annotations 1.0 (JSR-250) specification, at the given section.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CommonAnnotations_1_0 {

	int chapter();

	int heading();

	int subheading() default 0;
}
