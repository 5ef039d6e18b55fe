/*
 * Turns the JSR-250 annotations of a component class into entries of the Jsr250Metadata passed in.
 * First come @Resource injections, fields before methods, each wrapped as a FieldInjection or
 * MethodInjection and added to the metadata. Then come lifecycle callbacks, handled one
 * LifecycleEvent at a time in the enum's declaration order. The processor keeps no per-component
 * state; all it finds is written into the metadata argument.
 */
package com.bea.core.repackaged.springframework.jee.inject;

import com.bea.core.repackaged.apache.commons.logging.Log;
import com.bea.core.repackaged.apache.commons.logging.LogFactory;
import com.bea.core.repackaged.springframework.jee.JeeAnnotationUtils;
import com.bea.core.repackaged.springframework.util.ReflectionUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

import javax.annotation.Resource;

/**
 * Metadata processor that handles resource injections and lifecycle callbacks.
 * 
 * @see Resource
 */
public class Jsr250Processor implements MetadataProcessor {

	protected final Log log = LogFactory.getLog(getClass());


	public void process(final Jsr250Metadata jsr250) {
		addInjectionMetadata(jsr250);

		// @PostConstruct and friends
		addLifecycleMethods(jsr250);
	}

	protected void addInjectionMetadata(final Jsr250Metadata jsr250) {
		// class level annotations
		addAnnotationClassLevel(jsr250);

		// field injections
		addAnnotationFieldInjections(jsr250);

		// method injections; go over all declared methods (probably getter/setter injection)
		addAnnotationMethodInjections(jsr250);
	}

	private void addAnnotationClassLevel(final Jsr250Metadata jsr250) {
	}

	private void addAnnotationFieldInjections(final Jsr250Metadata jem) {
		// ReflectionUtils walks the declared fields of the component class and its superclasses,
		// so inherited @Resource fields are collected too.
		ReflectionUtils.doWithFields(jem.getComponentClass(), new ReflectionUtils.FieldCallback() {
			public void doWith(Field f) throws IllegalArgumentException, IllegalAccessException {
				processCandidateInjectionField(jem, f);
			}
		});
	}

	final void processCandidateInjectionField(final Jsr250Metadata jem, final Field f) {
		// Only an annotation placed on the field itself counts. Methods, by contrast, are resolved
		// through JeeAnnotationUtils with the component class as context.
		Resource resource = f.getAnnotation(Resource.class);
		if (resource != null) {
			FieldInjection fi = new FieldInjection(f, resource);
			jem.addInjection(fi);
		}
	}

	private void addAnnotationMethodInjections(final Jsr250Metadata jem) {
		ReflectionUtils.doWithMethods(jem.getComponentClass(), new ReflectionUtils.MethodCallback() {
			public void doWith(Method m) throws IllegalArgumentException, IllegalAccessException {
				processCandidateInjectionMethod(jem, m);
			}
		});
	}

	final void processCandidateInjectionMethod(final Jsr250Metadata jem, final Method m) {
	    Resource resource = JeeAnnotationUtils.findMethodAnnotation(Resource.class, m, jem.getComponentClass());
		if (resource != null) {
			// MethodInjection takes its default name by dropping the first three characters and
			// lower-casing the fourth. For example, setDataSource gives dataSource, and the
			// injected type is the method's first parameter type.
			MethodInjection mi = new MethodInjection(m, resource);
			jem.addInjection(mi);
		}
	}

	protected void addAnnotationResourceReferences(List<Injection> injections, Class clazz) {
		throw new UnsupportedOperationException();
	}

	private void addLifecycleMethods(Jsr250Metadata jsr250) {
		for (LifecycleEvent le : LifecycleEvent.values()) {
			// The list is reversed in place, so findAnnotatedMethods must return a modifiable
			// list; an unmodifiable one would make Collections.reverse throw
			// UnsupportedOperationException.
			List<Method> methods = JeeAnnotationUtils.findAnnotatedMethods(jsr250.getComponentClass(), le.getAnnotation(), new Class[0]);
			// need to inverse methods
			Collections.reverse(methods);
			// add them to the metadata
			for (Method method : methods) {
				// Registration follows the reversed order, the opposite of the order
				// findAnnotatedMethods returned.
				jsr250.registerLifecycleEventCallbackMethod(le, method);
			}
		}
	}
}
