package com.bea.core.repackaged.springframework.jee.inject;

import com.bea.core.repackaged.springframework.beans.BeansException;
import com.bea.core.repackaged.springframework.jee.config.MetadataDrivenBeanPostProcessorSupport;

/**
 * Injects the resources of beans that carry {@link Jsr250Metadata} before their initialization,
 * and calls their post-construct methods after it.
 */
public class Jsr250MetadataBeanPostProcessor extends MetadataDrivenBeanPostProcessorSupport {

	public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
		Object metadata = getMetadata(beanName);
		if (metadata instanceof Jsr250Metadata) {
			((Jsr250Metadata) metadata).inject(bean);
		}
		return bean;
	}

	public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
		Object metadata = getMetadata(beanName);
		if (metadata instanceof Jsr250Metadata) {
			((Jsr250Metadata) metadata).invokeLifecycleMethods(bean, LifecycleEvent.POST_CONSTRUCT);
		}
		return bean;
	}
}
