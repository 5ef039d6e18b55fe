package com.bea.core.repackaged.springframework.jee.inject;

import java.lang.annotation.Annotation;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.PostActivate;
import javax.ejb.PrePassivate;

/**
 * Enum indicating the various optional component lifecycle events (using the CMP/EJB naming).
 * 
 */
public enum LifecycleEvent {

	/**
	 * Declaration order matters: values() follows it, so POST_CONSTRUCT callbacks are registered
	 * first.
	 */
	POST_CONSTRUCT(PostConstruct.class),

	PRE_DESTROY(PreDestroy.class),

	POST_ACTIVATE(PostActivate.class),

	PRE_PASSIVATE(PrePassivate.class);

	/**
	 * This is set once by the constructor. It is the annotation that marks a method as a callback
	 * for this event.
	 */
	private Class<? extends Annotation> annotation;

	
	LifecycleEvent(Class<? extends Annotation> annotation) {
		this.annotation = annotation;
	}

	/**
	 * Returns the annotation (if any) for this lifecycle event
	 * @return the annotation for this lifecycle event
	 */
	public Class<? extends Annotation> getAnnotation() {
		return annotation;
	}
}
