package com.bea.core.repackaged.springframework.jee.inject;

import com.bea.core.repackaged.springframework.aop.framework.ProxyFactory;
import com.bea.core.repackaged.springframework.aop.target.LazyInitTargetSource;
import com.bea.core.repackaged.springframework.beans.factory.BeanCurrentlyInCreationException;
import com.bea.core.repackaged.springframework.beans.factory.BeanFactoryUtils;
import com.bea.core.repackaged.springframework.beans.factory.NoSuchBeanDefinitionException;
import com.bea.core.repackaged.springframework.context.ApplicationContext;
import com.bea.core.repackaged.springframework.util.ReflectionUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * JSR-250 metadata of one component: its resource injections and its lifecycle callback methods.
 */
public class Jsr250Metadata {

	private final DeploymentUnitMetadata deploymentUnitMetadata;

	private final String componentName;

	private final Class<?> componentClass;

	private final List<Injection<?>> injections = new ArrayList<Injection<?>>();

	private final Map<LifecycleEvent, List<Method>> lifecycleCallbacks = new EnumMap<LifecycleEvent, List<Method>>(LifecycleEvent.class);

	/**
	 * The context that injections are resolved in.
	 */
	private ApplicationContext componentContext;

	/**
	 * The metadata is listed among the deployed components of the given unit, which may be null.
	 */
	public Jsr250Metadata(DeploymentUnitMetadata deploymentUnitMetadata, String componentName, Class<?> componentClass) {
		this.deploymentUnitMetadata = deploymentUnitMetadata;
		this.componentName = componentName;
		this.componentClass = componentClass;
		if (deploymentUnitMetadata != null) {
			deploymentUnitMetadata.addDeployedComponentMetadata(this);
		}
	}

	public DeploymentUnitMetadata getDeploymentUnitMetadata() {
		return this.deploymentUnitMetadata;
	}

	public String getComponentName() {
		return this.componentName;
	}

	public Class<?> getComponentClass() {
		return this.componentClass;
	}

	public ApplicationContext getComponentContext() {
		return this.componentContext;
	}

	public void setComponentContext(ApplicationContext componentContext) {
		this.componentContext = componentContext;
	}

	public void addInjection(Injection<?> injection) {
		this.injections.add(injection);
	}

	public List<Injection<?>> getInjections() {
		return this.injections;
	}

	public void registerLifecycleEventCallbackMethod(LifecycleEvent event, Method method) {
		register(this.lifecycleCallbacks, event, method);
	}

	/**
	 * @return the callback methods in invocation order, or null when the event has none
	 */
	public List<Method> getLifecycleEventCallbackMethod(LifecycleEvent event) {
		return this.lifecycleCallbacks.get(event);
	}

	protected static void register(Map<LifecycleEvent, List<Method>> methods, LifecycleEvent event, Method method) {
		List<Method> list = methods.get(event);
		if (list == null) {
			list = new ArrayList<Method>();
			methods.put(event, list);
		}
		list.add(method);
	}

	/**
	 * Injects every resource into the bean; with a null bean only static members are injected.
	 */
	public void inject(Object bean) {
		applyInjections(bean, this.injections);
	}

	protected void applyInjections(Object bean, List<? extends Injection<?>> injectionList) {
		for (Injection<?> injection : injectionList) {
			if (bean != null || injection.isStatic()) {
				injection.apply(bean, resolve(injection));
			}
		}
	}

	/**
	 * Resolves an injection in the component context: the bean of the injection's name, else the
	 * single bean of its type. A bean still being created, such as a component that its own
	 * interceptors refer to, is referenced through a proxy that looks it up on first use.
	 */
	protected Object resolve(Injection<?> injection) {
		String name = injection.getName();
		Class type = injection.getType();
		if (!this.componentContext.containsBean(name)) {
			String[] names = BeanFactoryUtils.beanNamesForTypeIncludingAncestors(this.componentContext, type);
			if (names.length != 1) {
				throw new NoSuchBeanDefinitionException(type, names.length + " beans match " + injection);
			}
			name = names[0];
		}
		try {
			return this.componentContext.getBean(name);
		}
		catch (BeanCurrentlyInCreationException ex) {
			LazyInitTargetSource targetSource = new LazyInitTargetSource();
			targetSource.setTargetBeanName(name);
			targetSource.setTargetClass(type);
			targetSource.setBeanFactory(this.componentContext);
			return ProxyFactory.getProxy(type, targetSource);
		}
	}

	/**
	 * Calls the bean's own callback methods for the event, superclass methods first.
	 */
	public void invokeLifecycleMethods(Object bean, LifecycleEvent event) {
		List<Method> methods = this.lifecycleCallbacks.get(event);
		if (methods != null) {
			for (Method method : methods) {
				method.setAccessible(true);
				ReflectionUtils.invokeMethod(method, bean);
			}
		}
	}
}
