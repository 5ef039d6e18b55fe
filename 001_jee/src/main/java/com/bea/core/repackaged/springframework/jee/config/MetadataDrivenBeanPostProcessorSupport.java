package com.bea.core.repackaged.springframework.jee.config;

import com.bea.core.repackaged.springframework.beans.factory.BeanFactory;
import com.bea.core.repackaged.springframework.beans.factory.BeanFactoryAware;
import com.bea.core.repackaged.springframework.beans.factory.config.BeanPostProcessor;
import com.bea.core.repackaged.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import com.bea.core.repackaged.springframework.core.Ordered;

/**
 * Base for bean post-processors that act on the component metadata attached to a bean's
 * definition (see {@link com.bea.core.repackaged.springframework.jee.inject.Enricher#attach}).
 * Runs before every other bean post-processor, so those (auto-proxy creators for instance) see
 * what it made of the component.
 */
public abstract class MetadataDrivenBeanPostProcessorSupport implements BeanPostProcessor, BeanFactoryAware, Ordered {

	/**
	 * Name of the bean definition attribute that holds a component's metadata.
	 */
	public static final String METADATA_ATTRIBUTE = MetadataDrivenBeanPostProcessorSupport.class.getName() + ".metadata";

	private ConfigurableListableBeanFactory beanFactory;

	public void setBeanFactory(BeanFactory beanFactory) {
		this.beanFactory = (ConfigurableListableBeanFactory) beanFactory;
	}

	public int getOrder() {
		return Ordered.HIGHEST_PRECEDENCE;
	}

	/**
	 * The metadata attached to the named bean's definition; null for beans without a definition of
	 * their own (inner beans) or without metadata.
	 */
	protected Object getMetadata(String beanName) {
		if (beanName == null || !this.beanFactory.containsBeanDefinition(beanName)) {
			return null;
		}
		return this.beanFactory.getBeanDefinition(beanName).getAttribute(METADATA_ATTRIBUTE);
	}
}
