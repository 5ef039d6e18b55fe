package com.bea.core.repackaged.springframework.jee.inject;

import com.bea.core.repackaged.springframework.util.ReflectionUtils;

import java.lang.reflect.Method;

import javax.annotation.Resource;

/**
 * Simple POJO class holding information about an injectable method.
 * <p/>
 * Note: while there is notable code duplication between this class and {@link FieldInjection} they do
 * not subclass one another since the {@link java.lang.reflect.Field} and {@link Method} classes do not expose a common
 * interface or present a common behavior.
 * <p/>
 * For clarity and simplicity purposes, this implementation requires setter methods to be used, thus only supporting
 * JavaBean-properties.
 * <p/>
 * 
 * @see FieldInjection
 */
public class MethodInjection extends Injection {

	/**
	 * the java-bean field name
	 */
	protected String fieldName;

	/**
	 * The method name must have at least four characters, or extractName throws
	 * StringIndexOutOfBoundsException.
	 */
	public MethodInjection(Method m, InjectionInfo ri) {
		// call super
		super(m, ri);
		fieldName = extractName(m);
	}

	public MethodInjection(Method m, Resource annotation) {
		this(m, new ResourceInfo(annotation));
	}

	public void apply(Object instance, Object injectedObject) {
		// The setter is always called with exactly one argument.
		ReflectionUtils.invokeMethod((Method) member, instance, new Object[] { injectedObject });
	}

	/**
	 * The first parameter type is the injected type, so a method with no parameters throws
	 * ArrayIndexOutOfBoundsException.
	 */
	protected Class getMemberType() {
		return ((Method) member).getParameterTypes()[0];
	}

	protected String getDefaultName() {
		return fieldName;
	}

	// strips the three-letter accessor prefix and lower-cases the first letter
	private String extractName(Method m) {
		// For example, "setDataSource" gives "dataSource" and "setURL" gives "uRL".
		return new StringBuilder().append(Character.toLowerCase(m.getName().charAt(3))).append(
				m.getName().substring(4)).toString();
	}
}
