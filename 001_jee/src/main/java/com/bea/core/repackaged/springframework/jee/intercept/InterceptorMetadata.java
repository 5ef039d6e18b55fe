package com.bea.core.repackaged.springframework.jee.intercept;

import com.bea.core.repackaged.springframework.beans.factory.config.BeanDefinition;
import com.bea.core.repackaged.springframework.jee.inject.Jsr250Metadata;
import com.bea.core.repackaged.springframework.jee.inject.LifecycleEvent;

import java.lang.reflect.Method;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Metadata of an interceptor class: its around-invoke methods, the listener methods it offers for
 * the lifecycle events of the components it intercepts, and its own injections and callbacks.
 * Named after its class.
 */
public class InterceptorMetadata extends Jsr250Metadata {

	private final List<Method> aroundInvokeMethods;

	/**
	 * The business method a method-level interceptor is bound to; null for the others.
	 */
	private final Method matchingMethod;

	private final Map<LifecycleEvent, List<Method>> lifecycleListeners = new EnumMap<LifecycleEvent, List<Method>>(LifecycleEvent.class);

	private boolean classInterceptor;

	private boolean defaultInterceptor;

	private BeanDefinition beanDefinition;

	public InterceptorMetadata(Class interceptorClass, List aroundInvokeMethods) {
		this(interceptorClass, aroundInvokeMethods, null);
	}

	/**
	 * Without a matching method the interceptor counts as a class interceptor.
	 */
	public InterceptorMetadata(Class interceptorClass, List aroundInvokeMethods, Method matchingMethod) {
		super(null, interceptorClass.getName(), interceptorClass);
		this.aroundInvokeMethods = aroundInvokeMethods;
		this.matchingMethod = matchingMethod;
		this.classInterceptor = (matchingMethod == null);
	}

	/**
	 * In invocation order, superclass methods first.
	 */
	public List<Method> getAroundInvokeMethods() {
		return this.aroundInvokeMethods;
	}

	public Method getMatchingMethod() {
		return this.matchingMethod;
	}

	public void registerLifecycleEventListenerMethod(LifecycleEvent event, Method method) {
		register(this.lifecycleListeners, event, method);
	}

	/**
	 * @return the listener methods, taking an InvocationContext, or null when the event has none
	 */
	public List<Method> getLifecycleEventListenerMethod(LifecycleEvent event) {
		return this.lifecycleListeners.get(event);
	}

	public boolean isClassInterceptor() {
		return this.classInterceptor;
	}

	public void setClassInterceptor(boolean classInterceptor) {
		this.classInterceptor = classInterceptor;
	}

	public boolean isDefaultInterceptor() {
		return this.defaultInterceptor;
	}

	public void setDefaultInterceptor(boolean defaultInterceptor) {
		this.defaultInterceptor = defaultInterceptor;
	}

	public void setBeanDefinition(BeanDefinition beanDefinition) {
		this.beanDefinition = beanDefinition;
	}
}
