/*
 * Prepares a bean factory for JEE annotation processing. When the factory is post-processed, every
 * AbstractBeanDefinition is handed to a component contributor backed by new deployment-unit
 * metadata. The contributor then enriches the registry through an Enricher, and a metadata-driven
 * bean post-processor is added to the factory. The owning context and the service environment are
 * read inside postProcessBeanFactory, so both must be set before it runs, and each call replaces
 * the stored metadata. The two protected factory methods let subclasses swap in their own
 * contributor and post-processor.
 */
package com.bea.core.repackaged.springframework.jee.config;

import com.bea.core.repackaged.springframework.beans.BeansException;
import com.bea.core.repackaged.springframework.beans.factory.config.BeanDefinition;
import com.bea.core.repackaged.springframework.beans.factory.config.BeanFactoryPostProcessor;
import com.bea.core.repackaged.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import com.bea.core.repackaged.springframework.beans.factory.support.AbstractBeanDefinition;
import com.bea.core.repackaged.springframework.beans.factory.support.BeanDefinitionRegistry;
import com.bea.core.repackaged.springframework.context.ApplicationContext;
import com.bea.core.repackaged.springframework.context.ApplicationContextAware;
import com.bea.core.repackaged.springframework.jee.inject.BeanDefinitionAnnotationComponentContributor;
import com.bea.core.repackaged.springframework.jee.inject.DeploymentUnitMetadata;
import com.bea.core.repackaged.springframework.jee.inject.Enricher;
import com.bea.core.repackaged.springframework.jee.intercept.InterceptionMetadataBeanPostProcessor;

/**
 * BeanFactoryPostProcessor that registers the bean definitions of the factory for JEE annotation
 * processing. It also registers support for interceptor bindings. 
 * 
 */
public class JeeBeanFactoryPostProcessor implements BeanFactoryPostProcessor, ApplicationContextAware {

	/**
	 * The context that owns this {@link BeanFactoryPostProcessor}.
	 */
	private ApplicationContext owningContext;

	private DeploymentUnitMetadata deploymentUnitMetadata;

	private ServiceEnvironment serviceEnvironment;

	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.owningContext = applicationContext;
	}

	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
		// The Enricher works on the registry, so factories that cannot hold bean definitions are
		// rejected before any state is changed.
		if(!(beanFactory instanceof BeanDefinitionRegistry)) {
			throw new IllegalArgumentException("a beanFactory that implements " + BeanDefinitionRegistry.class.getName()
					+ " is required");
		}
		BeanDefinitionRegistry bdr = (BeanDefinitionRegistry) beanFactory;

		this.deploymentUnitMetadata = new DeploymentUnitMetadata();
		// If setServiceEnvironment was never called, null is passed on here.
		this.deploymentUnitMetadata.setEnvironment(this.serviceEnvironment);

		Enricher enricher = new Enricher(this.owningContext, bdr);

		BeanDefinitionAnnotationComponentContributor bdacc = createComponentContributor(this.deploymentUnitMetadata);

		for(String beanDefinitionName : beanFactory.getBeanDefinitionNames()) {
			BeanDefinition bd = beanFactory.getBeanDefinition(beanDefinitionName);
			// Definitions of any other BeanDefinition type are skipped and get no annotation
			// processing.
			if(bd instanceof AbstractBeanDefinition) {
				bdacc.register(beanDefinitionName, (AbstractBeanDefinition) bd);
			}
		}
		// Runs once, after every definition name has been registered with the contributor.
		bdacc.contribute(enricher);

		MetadataDrivenBeanPostProcessorSupport jeePostProcessor = createMetadataBeanPostProcessor();
		// The factory is set before the post-processor is added, so it is already available when
		// the first bean is processed.
		jeePostProcessor.setBeanFactory(beanFactory);
		beanFactory.addBeanPostProcessor(jeePostProcessor);
	}

	/**
	 * Subclasses may override this to supply another post-processor; the default adds
	 * interceptor-binding support.
	 */
	protected MetadataDrivenBeanPostProcessorSupport createMetadataBeanPostProcessor() {
		return new InterceptionMetadataBeanPostProcessor();
	}

	protected BeanDefinitionAnnotationComponentContributor createComponentContributor(
			DeploymentUnitMetadata deploymentUnitMetadata) {
		return new BeanDefinitionAnnotationComponentContributor(deploymentUnitMetadata);
	}

	public ServiceEnvironment getServiceEnvironment() {
		return serviceEnvironment;
	}

	public void setServiceEnvironment(ServiceEnvironment serviceEnvironment) {
		this.serviceEnvironment = serviceEnvironment;
	}
}
