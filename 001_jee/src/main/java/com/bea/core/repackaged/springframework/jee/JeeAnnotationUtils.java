/*
 * Looks up annotations on fields and methods across a class hierarchy with reflection, because
 * Java does not inherit annotations placed on fields or methods. The name-based lookups walk up
 * the superclasses to the first class that declares a matching member, then pass that member to
 * findInheritedMemberAnnotation. That method falls back to an annotation on a class when the
 * member itself has none. Other methods collect annotated methods through Spring's
 * ReflectionUtils, or scan declared methods one class at a time and stop before Object. Every
 * method is static and no state is shared between calls.
 */
package com.bea.core.repackaged.springframework.jee;

import com.bea.core.repackaged.springframework.util.ObjectUtils;
import com.bea.core.repackaged.springframework.util.ReflectionUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;

/**
 * Simple helper utilities to overcome the limitation in the JEE annotation
 * support on fields or methods not been inherited from a class.
 */
public abstract class JeeAnnotationUtils {

	public static final Class[] AROUND_INVOKE_METHOD_PARAM = new Class[]{InvocationContext.class};

	private static <A extends Annotation> A searchAnnotation(
			Annotation[] annotations,
			final Class<A> annotationClass) {

		// Matches the exact annotation type with ==, so an annotation whose type is only
		// assignable to annotationClass is not returned; returns null when nothing matches.
		for (Annotation annotation : annotations) {
			if (annotation.annotationType() == annotationClass) {
				return (A) annotation;
			}
		}
		return null;
	}

	/**
	 * Prefers the annotation on the member itself. Otherwise it uses the enclosing class's own
	 * annotation, but only if no field and no non-bridge method declared in that class carries the
	 * annotation. For example, Base is annotated REQUIRED and its foo() is annotated, so a lookup
	 * of bar() through Base returns null rather than REQUIRED.
	 */
	public static <A extends Annotation> A findInheritedMemberAnnotation(final Class<A> annotationClass,
	                                                                     Class enclosingClass, AccessibleObject member) {
		A result = member.getAnnotation(annotationClass);
		if (result == null) {
			A typeAnnotation = searchAnnotation(enclosingClass.getDeclaredAnnotations(), annotationClass);
			if (typeAnnotation != null) {
				Field[] declaredFields = enclosingClass.getDeclaredFields();
				for (Field f : declaredFields) {
					if (f.isAnnotationPresent(annotationClass)) {
						return null;
					}
				}
				Method[] declaredMethods = enclosingClass.getDeclaredMethods();
				for (Method m : declaredMethods) {
					if (m.isAnnotationPresent(annotationClass) && !m.isBridge()) {
						return null;
					}
				}
				result = typeAnnotation;
			}
		}
		return result;
	}

	public static <A extends Annotation> A findFieldAnnotation(Class<A> annotationClass, Class targetClass,
	                                                           String fieldName, Class fieldType) {
		// A field counts as found only when its type is exactly fieldType; a null fieldType never
		// matches, so the loop runs up to Object and the result is null.
		Field field = null;
		Class cls = targetClass;
		do {
			try {
				Field f = cls.getDeclaredField(fieldName);
				if (f != null && fieldType != null) {
					if (f.getType() == fieldType) {
						field = f;
					}
				}
			} catch (NoSuchFieldException e) {
			}
			// Runs even after a match, so cls has already moved one level above the class that
			// declares the field when the loop ends.
			cls = cls.getSuperclass();
		} while (field == null && cls != null && cls != Object.class);
		A result = null;
		if (field != null) {
			result = findInheritedMemberAnnotation(annotationClass, cls, field);
		}
		return result;
	}

	public static <A extends Annotation> A findMethodAnnotation(Class<A> annotationClass, Class targetClass,
	                                                            String methodName, Class... parameterTypes) {
		// The three-argument overload passes null here, which selects the no-argument method.
		Class<?>[] paramTypes = (parameterTypes == null) ? new Class[0] : parameterTypes;
		Method method = null;
		Class cls = targetClass;
		do {
			try {
				method = cls.getDeclaredMethod(methodName, paramTypes);
				// A bridge that javac adds to a public class over a non-public superclass copies the
				// superclass method and its annotations; the declaration stays in the superclass.
				if (method.isBridge()) {
					method = null;
					cls = cls.getSuperclass();
				}
			} catch (NoSuchMethodException e) {
				// No declaration in this class, so the search moves on to the superclass; the
				// search stops before Object, so methods declared only by Object are never found.
				cls = cls.getSuperclass();
			}
		} while (method == null && cls != null && cls != Object.class);
		A result = null;
		if (method != null) {
			// Here cls is the class that declares the method, so the class-level fallback looks at
			// that class's annotations.
			result = findInheritedMemberAnnotation(annotationClass, cls, method);
		}
		return result;
	}

	public static <A extends Annotation> A findMethodAnnotation(Class<A> annotationClass, Class targetClass,
	                                                            String methodName) {
		return findMethodAnnotation(annotationClass, targetClass, methodName, null);
	}

	/**
	 * Checks the given method, then looks for a method with the same name and parameter types in
	 * each superclass of clazz, up to but not including Object. There is no class-level fallback
	 * here; the first annotation found wins.
	 */
	public static <A extends Annotation> A findMethodAnnotation(Class<A> annotationClass, Method method, Class clazz) {
		if (!annotationClass.isAnnotation()) {
			throw new IllegalArgumentException(annotationClass + " is not an annotation");
		}
		A annotation = method.getAnnotation(annotationClass);
		Class cl = clazz;
		while (annotation == null) {
			cl = cl.getSuperclass();
			if (cl == null || cl.equals(Object.class)) {
				break;
			}
			try {
				Method equivalentMethod = cl.getDeclaredMethod(method.getName(), method.getParameterTypes());
				annotation = equivalentMethod.getAnnotation(annotationClass);
			} catch (NoSuchMethodException nsme) {
			}
		}
		return annotation;
	}

	public static List<Method> findAnnotatedMethods(Class clazz,
			final Class<? extends Annotation> annotationType) {
		final List<Method> found = new ArrayList<Method>();
		if (clazz == null) {
			return found;
		}
		// Visits the methods of clazz and of its superclasses and interfaces, so annotated
		// overridden methods from several levels can all be added.
		ReflectionUtils.doWithMethods(clazz, new ReflectionUtils.MethodCallback() {
			@Override
			public void doWith(Method m) throws IllegalArgumentException, IllegalAccessException {
				if (m.isAnnotationPresent(annotationType)) {
					found.add(m);
				}
			}
		});
		return found;
	}

	public static List<Method> findAnnotatedMethods(
			Class clazz,
			final Class<? extends Annotation> annotationType, final Class... argTypes) {
		final List<Method> found = new ArrayList<Method>();
		if (clazz == null) {
			return found;
		}
		// Holds each name-plus-parameter key already added, so when an override and the method it
		// overrides are both annotated, only the first one visited is kept.
		final Set<String> overrides = new HashSet<String>();
		ReflectionUtils.doWithMethods(clazz, new ReflectionUtils.MethodCallback() {
			@Override
			public void doWith(Method m) throws IllegalArgumentException, IllegalAccessException {
				// ObjectUtils.nullSafeEquals compares the arrays by content; an empty argTypes
				// matches only methods with no parameters.
				if (m.isAnnotationPresent(annotationType)
						&& ObjectUtils.nullSafeEquals(argTypes, m.getParameterTypes())) {
					int modifiers = m.getModifiers();
					if (!Modifier.isPrivate(modifiers)) {
						// For foo(String) the key is "foo(java.lang.String, ".
						String signature = m.getName() + "(";
						for (Class param : m.getParameterTypes()) {
							signature += (param.getName() + ", ");
						}
						if (!overrides.contains(signature)) {
							found.add(m);
							overrides.add(signature);
						}
					} else {
						// Private methods cannot be overridden, so they skip the duplicate check
						// and are always added.
						found.add(m);
					}
				}
			}

		});
		return found;
	}

	public static Method findFirstAnnotatedMethod(Class clazz,
			Class<? extends Annotation> annotationType, Class... argTypes) {
		Class targetClass = clazz;
		do {
			// getDeclaredMethods returns methods in no fixed order, so if a class has several
			// matching methods, which one is returned is not defined; a subclass is searched
			// before its superclasses.
			Method[] methods = targetClass.getDeclaredMethods();
			for (int i = 0; i < methods.length; i++) {
				Method m = methods[i];
				if (m.isAnnotationPresent(annotationType) &&
					ObjectUtils.nullSafeEquals(argTypes, m.getParameterTypes())) {
					return m;
				}
			}
			targetClass = targetClass.getSuperclass();
		} while (targetClass != null && targetClass != Object.class);
		return null;
	}

	public static Method findAroundInvokeMethod(Class clazz) {
		return findFirstAnnotatedMethod(clazz, AroundInvoke.class, AROUND_INVOKE_METHOD_PARAM);
	}
}
