/*
 * Adapts a ReflectiveMethodInvocation to the interceptor InvocationContext interface, so
 * @AroundInvoke methods can read and change the call and continue it. Target, parameters and
 * proceed all delegate to the wrapped invocation. getMethod resolves the invoked method against
 * the target's runtime class and caches the result per invoked Method. Context data is kept in the
 * invocation's user attributes, so every call on the same invocation sees the same map.
 */
package com.bea.core.repackaged.springframework.jee.intercept;

import com.bea.core.repackaged.springframework.aop.framework.ReflectiveMethodInvocation;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.EJBContext;
import javax.ejb.EJBException;
import javax.interceptor.InvocationContext;

/**
 * Implementation of the InvocationContext
 * interface that wraps an AOP Alliance MethodInvocation.
 */
public class MethodInvocationInvocationContext implements InvocationContext {

	private final ReflectiveMethodInvocation mi;

	private static final String CONTEXT_DATA_KEY = "javax.interceptor.ContextData";
	
	public MethodInvocationInvocationContext(ReflectiveMethodInvocation mi) {
		this.mi = mi;
	}

	public Object getTarget() {
		return mi.getThis();
	}

	/**
	 * Maps a given interface method passed at construction time of 
	 * <code>MethodInvocationInvocationContext</code> to its bean class 
	 * implementation.
	 * 
	 */
	private HashMap intfMethodToBeanMethod = new HashMap();
	
	/**
	 * Looks up a public method with the same name and parameter types on the target's class,
	 * including inherited ones. For example, an interface start() resolves to the bean's public
	 * start(); a missing match raises AssertionError.
	 */
	public Method getMethod() {
		if (intfMethodToBeanMethod.containsKey(mi.getMethod()))	{
			return (Method) intfMethodToBeanMethod.get(mi.getMethod());
		}
		String methodName = mi.getMethod().getName();
		Class[] params = mi.getMethod().getParameterTypes();
	
		try {
			Method beanMethod = mi.getThis().getClass().getMethod(methodName, params);
			intfMethodToBeanMethod.put(mi.getMethod(), beanMethod);
			return beanMethod;
		} catch (NoSuchMethodException nme) {
			throw new AssertionError(nme);
		}
	}

	public Object[] getParameters() {
		return mi.getArguments();
	}

	/**
	 * Copies each element into the same index of the array from getArguments(). A shorter array
	 * leaves the later arguments as they were, and a longer one throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setParameters(Object[] parms) {
		for (int i = 0; i < parms.length; i++) {
			mi.getArguments()[i] = parms[i];
		}
	}

	public EJBContext getEJBContext() {
		throw new UnsupportedOperationException();
	}

	public Map<String, Object> getContextData() {
		Map userAttributes = mi.getUserAttributes();
		// Created lazily on first request and stored back under a fixed key, so later calls return
		// the same map.
		Map<String, Object> contextData = (Map<String, Object>)userAttributes.get(CONTEXT_DATA_KEY);
		if (contextData == null) {
			contextData = new HashMap<String, Object>();
			userAttributes.put(CONTEXT_DATA_KEY, contextData);
		}
		return contextData;
	}

	public Object proceed() throws Exception {
		try {
			return mi.proceed();
		} catch (Exception ex) {
			throw ex;
		} catch (Throwable t) {
			throw new EJBException("what do i do: seems an odd quirk of the EJB spec.  The exception is:" 
					+ t);
		}
	}

}
