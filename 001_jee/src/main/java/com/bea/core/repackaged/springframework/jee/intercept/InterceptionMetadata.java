package com.bea.core.repackaged.springframework.jee.intercept;

import com.bea.core.repackaged.springframework.aop.framework.ProxyFactory;
import com.bea.core.repackaged.springframework.aop.support.DefaultPointcutAdvisor;
import com.bea.core.repackaged.springframework.aop.support.StaticMethodMatcherPointcut;
import com.bea.core.repackaged.springframework.beans.BeanUtils;
import com.bea.core.repackaged.springframework.jee.inject.DeploymentUnitMetadata;
import com.bea.core.repackaged.springframework.jee.inject.Jsr250Metadata;
import com.bea.core.repackaged.springframework.jee.inject.LifecycleEvent;
import com.bea.core.repackaged.springframework.util.ClassUtils;

import java.io.Externalizable;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBContext;
import javax.interceptor.InvocationContext;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

/**
 * Interception metadata of a component: its class and method interceptors, its own around-invoke
 * methods and the interceptor exclusions. Builds the proxy that applies them, together with the
 * deployment unit's default interceptors.
 */
public class InterceptionMetadata extends Jsr250Metadata {

	/**
	 * What the exclusion annotations on the component class or on one business method exclude.
	 */
	public static class InterceptorExclusion {

		private boolean excludeClassInterceptors;

		private boolean excludeDefaultInterceptors;

		public boolean isExcludeClassInterceptors() {
			return this.excludeClassInterceptors;
		}

		public boolean isExcludeDefaultInterceptors() {
			return this.excludeDefaultInterceptors;
		}
	}

	private final List<InterceptorMetadata> classInterceptors = new ArrayList<InterceptorMetadata>();

	private final List<InterceptorMetadata> methodInterceptors = new ArrayList<InterceptorMetadata>();

	private final List<Method> selfInterceptorMethods = new ArrayList<Method>();

	/**
	 * Keyed by the component class or by a business interface method, in the order found.
	 */
	private final Map<Object, InterceptorExclusion> exclusion = new LinkedHashMap<Object, InterceptorExclusion>();

	public InterceptionMetadata(DeploymentUnitMetadata dum, String componentName, Class<?> componentClass) {
		super(dum, componentName, componentClass);
	}

	/**
	 * Class interceptors keep their registration order and come before method interceptors.
	 */
	public void registerInterceptorMetadata(InterceptorMetadata interceptorMetadata) {
		(interceptorMetadata.isClassInterceptor() ? this.classInterceptors : this.methodInterceptors).add(interceptorMetadata);
	}

	public List<InterceptorMetadata> getInterceptorMetadata() {
		List<InterceptorMetadata> all = new ArrayList<InterceptorMetadata>(this.classInterceptors);
		all.addAll(this.methodInterceptors);
		return all;
	}

	/**
	 * Registers an around-invoke method of the component itself; they run after all interceptors.
	 */
	public void registerSelfInterceptorMethod(Method aroundInvokeMethod) {
		this.selfInterceptorMethods.add(aroundInvokeMethod);
	}

	public void setExcludeClassInterceptors(Object classOrMethod) {
		exclusionFor(classOrMethod).excludeClassInterceptors = true;
	}

	public void setExcludeDefaultInterceptors(Object classOrMethod) {
		exclusionFor(classOrMethod).excludeDefaultInterceptors = true;
	}

	private InterceptorExclusion exclusionFor(Object classOrMethod) {
		InterceptorExclusion ie = this.exclusion.get(classOrMethod);
		if (ie == null) {
			ie = new InterceptorExclusion();
			this.exclusion.put(classOrMethod, ie);
		}
		return ie;
	}

	public Map<Object, InterceptorExclusion> getExclusion() {
		return this.exclusion;
	}

	/**
	 * The interfaces of the component class, less Serializable, Externalizable, Cloneable, the
	 * javax.ejb interfaces and the unit's container control interfaces.
	 */
	public List<Class> getBusinessInterfaces() {
		List<Class> businessInterfaces = new ArrayList<Class>();
		for (Class candidate : ClassUtils.getAllInterfacesForClass(getComponentClass())) {
			if (candidate != Serializable.class && candidate != Externalizable.class && candidate != Cloneable.class
					&& !candidate.getName().startsWith("javax.ejb.")
					&& !getDeploymentUnitMetadata().getContainerControlInterfaces().contains(candidate)) {
				businessInterfaces.add(candidate);
			}
		}
		return businessInterfaces;
	}

	/**
	 * Returns a JDK proxy over the business interfaces, __ProxyControl and the container control
	 * interfaces the bean implements, when any interceptor or contract advisor applies to the bean;
	 * each proxy has its own interceptor instances and its own advisor chain cache. A bean that
	 * needs no proxy gets its post-construct callbacks here and is returned as it is.
	 */
	public Object createProxyIfNecessary(final Object bean) {
		ProxyFactory proxyFactory = new ProxyFactory();
		proxyFactory.setAdvisorChainFactory(new CachingAdvisorChainFactory());
		Map<Class, Object> interceptorInstancesForClass = new LinkedHashMap<Class, Object>();
		addComponentContractInterceptors(proxyFactory, bean, interceptorInstancesForClass);

		final List<Class> businessInterfaces = getBusinessInterfaces();
		final List<InterceptorMetadata> lifecycleInterceptors = new ArrayList<InterceptorMetadata>();
		if (!isExcluded(getComponentClass(), true)) {
			lifecycleInterceptors.addAll(getDeploymentUnitMetadata().getDefaultInterceptorMetadata());
		}
		lifecycleInterceptors.addAll(this.classInterceptors);
		List<InterceptorMetadata> interceptors = new ArrayList<InterceptorMetadata>(lifecycleInterceptors);
		interceptors.addAll(this.methodInterceptors);
		for (final InterceptorMetadata interceptor : interceptors) {
			Object instance = interceptorInstance(interceptor, interceptorInstancesForClass);
			for (Method aroundInvokeMethod : interceptor.getAroundInvokeMethods()) {
				proxyFactory.addAdvisor(new JeeInterceptorPointcutAdvisor(instance, aroundInvokeMethod) {
					public boolean matches(Method method, Class targetClass) {
						return applies(interceptor, method, businessInterfaces);
					}
				});
			}
		}
		for (Method aroundInvokeMethod : this.selfInterceptorMethods) {
			proxyFactory.addAdvisor(new JeeInterceptorPointcutAdvisor(bean, aroundInvokeMethod) {
				public boolean matches(Method method, Class targetClass) {
					return applies(null, method, businessInterfaces);
				}
			});
		}

		if (proxyFactory.getAdvisors().length == 0 && interceptorInstancesForClass.isEmpty()) {
			invokeLifecycleMethods(bean, LifecycleEvent.POST_CONSTRUCT);
			return bean;
		}
		proxyFactory.addAdvisor(0, new DefaultPointcutAdvisor(new StaticMethodMatcherPointcut() {
			public boolean matches(Method method, Class targetClass) {
				return method.getDeclaringClass() == __ProxyControl.class;
			}
		}, new LifecycleAdvice(bean, lifecycleInterceptors, interceptorInstancesForClass)));
		proxyFactory.setTarget(bean);
		for (Class businessInterface : businessInterfaces) {
			proxyFactory.addInterface(businessInterface);
		}
		proxyFactory.addInterface(__ProxyControl.class);
		for (Class controlInterface : getDeploymentUnitMetadata().getContainerControlInterfaces()) {
			if (controlInterface.isInstance(bean)) {
				proxyFactory.addInterface(controlInterface);
			}
		}
		return proxyFactory.getProxy();
	}

	/**
	 * Hook for the advisors of a component contract, such as transactions; they run outside every
	 * interceptor. The default adds none.
	 */
	protected void addComponentContractInterceptors(ProxyFactory proxyFactory, Object bean,
			Map<Class, Object> interceptorInstancesForClass) {
	}

	/**
	 * One instance per interceptor class and proxy, injected from the component context and
	 * post-constructed when it is made.
	 */
	private Object interceptorInstance(InterceptorMetadata interceptor, Map<Class, Object> interceptorInstancesForClass) {
		Object instance = interceptorInstancesForClass.get(interceptor.getComponentClass());
		if (instance == null) {
			instance = BeanUtils.instantiateClass(interceptor.getComponentClass());
			interceptor.setComponentContext(getComponentContext());
			interceptor.inject(instance);
			interceptor.invokeLifecycleMethods(instance, LifecycleEvent.POST_CONSTRUCT);
			interceptorInstancesForClass.put(interceptor.getComponentClass(), instance);
		}
		return instance;
	}

	/**
	 * Whether an interceptor (null for the component's own around-invoke methods) applies to an
	 * invoked method: only business methods are intercepted, default and class interceptors unless
	 * excluded, method interceptors on their own method.
	 */
	private boolean applies(InterceptorMetadata interceptor, Method method, List<Class> businessInterfaces) {
		boolean businessMethod = false;
		for (Class businessInterface : businessInterfaces) {
			businessMethod |= method.getDeclaringClass().isInterface() && method.getDeclaringClass().isAssignableFrom(businessInterface);
		}
		if (!businessMethod || interceptor == null) {
			return businessMethod;
		}
		if (interceptor.isDefaultInterceptor() || interceptor.isClassInterceptor()) {
			return !isExcluded(getComponentClass(), interceptor.isDefaultInterceptor()) && !isExcluded(method, interceptor.isDefaultInterceptor());
		}
		return sameSignature(method, interceptor.getMatchingMethod());
	}

	private boolean isExcluded(Object classOrMethod, boolean defaultInterceptor) {
		for (Map.Entry<Object, InterceptorExclusion> entry : this.exclusion.entrySet()) {
			boolean sameKey = (classOrMethod instanceof Method && entry.getKey() instanceof Method)
					? sameSignature((Method) classOrMethod, (Method) entry.getKey()) : classOrMethod.equals(entry.getKey());
			if (sameKey && (defaultInterceptor ? entry.getValue().isExcludeDefaultInterceptors()
					: entry.getValue().isExcludeClassInterceptors())) {
				return true;
			}
		}
		return false;
	}

	private static boolean sameSignature(Method method, Method other) {
		return method.getName().equals(other.getName()) && Arrays.equals(method.getParameterTypes(), other.getParameterTypes());
	}

	/**
	 * A proxy raises the event through its __ProxyControl; any other bean gets its own callbacks.
	 */
	public void invokeLifecycleMethods(Object bean, LifecycleEvent event) {
		if (bean instanceof __ProxyControl) {
			((__ProxyControl) bean).invokeLifecycleMethod(event);
		}
		else {
			super.invokeLifecycleMethods(bean, event);
		}
	}

	/**
	 * Handles __ProxyControl calls: the listener methods of the default and class interceptors run
	 * as a chain that ends in the component's own callbacks.
	 */
	private class LifecycleAdvice implements MethodInterceptor {

		private final Object bean;

		private final List<InterceptorMetadata> interceptors;

		private final Map<Class, Object> interceptorInstancesForClass;

		LifecycleAdvice(Object bean, List<InterceptorMetadata> interceptors, Map<Class, Object> interceptorInstancesForClass) {
			this.bean = bean;
			this.interceptors = interceptors;
			this.interceptorInstancesForClass = interceptorInstancesForClass;
		}

		public Object invoke(MethodInvocation mi) throws Throwable {
			LifecycleEvent event = (LifecycleEvent) mi.getArguments()[0];
			List<Map.Entry<Object, Method>> listeners = new ArrayList<Map.Entry<Object, Method>>();
			List<Class> seen = new ArrayList<Class>();
			for (InterceptorMetadata interceptor : this.interceptors) {
				List<Method> methods = interceptor.getLifecycleEventListenerMethod(event);
				if (methods != null && !seen.contains(interceptor.getComponentClass())) {
					seen.add(interceptor.getComponentClass());
					for (Method method : methods) {
						listeners.add(new AbstractMap.SimpleEntry<Object, Method>(
								this.interceptorInstancesForClass.get(interceptor.getComponentClass()), method));
					}
				}
			}
			return new LifecycleInvocationContext(this.bean, event, listeners.iterator()).proceed();
		}
	}

	/**
	 * The InvocationContext of a lifecycle event: no method and no parameters.
	 */
	private class LifecycleInvocationContext implements InvocationContext {

		private final Object target;

		private final LifecycleEvent event;

		private final Iterator<Map.Entry<Object, Method>> listeners;

		private final Map<String, Object> contextData = new HashMap<String, Object>();

		LifecycleInvocationContext(Object target, LifecycleEvent event, Iterator<Map.Entry<Object, Method>> listeners) {
			this.target = target;
			this.event = event;
			this.listeners = listeners;
		}

		public Object getTarget() {
			return this.target;
		}

		public Method getMethod() {
			return null;
		}

		public Object[] getParameters() {
			throw new IllegalStateException("No parameters in a lifecycle event");
		}

		public void setParameters(Object[] params) {
			throw new IllegalStateException("No parameters in a lifecycle event");
		}

		public EJBContext getEJBContext() {
			throw new UnsupportedOperationException();
		}

		public Map<String, Object> getContextData() {
			return this.contextData;
		}

		public Object proceed() throws Exception {
			if (!this.listeners.hasNext()) {
				InterceptionMetadata.super.invokeLifecycleMethods(this.target, this.event);
				return null;
			}
			Map.Entry<Object, Method> listener = this.listeners.next();
			listener.getValue().setAccessible(true);
			try {
				return listener.getValue().invoke(listener.getKey(), this);
			}
			catch (InvocationTargetException ex) {
				if (ex.getTargetException() instanceof Error) {
					throw (Error) ex.getTargetException();
				}
				throw (Exception) ex.getTargetException();
			}
		}
	}
}
