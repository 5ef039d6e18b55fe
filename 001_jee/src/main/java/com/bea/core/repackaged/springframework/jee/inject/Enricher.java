package com.bea.core.repackaged.springframework.jee.inject;

import com.bea.core.repackaged.springframework.beans.factory.support.BeanDefinitionRegistry;
import com.bea.core.repackaged.springframework.beans.factory.support.RootBeanDefinition;
import com.bea.core.repackaged.springframework.context.ApplicationContext;
import com.bea.core.repackaged.springframework.context.ConfigurableApplicationContext;
import com.bea.core.repackaged.springframework.context.support.GenericApplicationContext;
import com.bea.core.repackaged.springframework.jee.config.MetadataDrivenBeanPostProcessorSupport;
import com.bea.core.repackaged.springframework.jee.validation.InvalidDeploymentUnitException;
import com.bea.core.repackaged.springframework.jee.validation.ValidationService;

/**
 * Attaches component metadata to the bean definitions of a context, so that the metadata-driven
 * post-processors of that context find it, and starts a deployment context once every component
 * is attached.
 */
public class Enricher {

	private final ApplicationContext context;

	private final BeanDefinitionRegistry registry;

	private DeploymentUnitMetadata deploymentUnitMetadata = new DeploymentUnitMetadata();

	private ValidationService validationService;

	/**
	 * For a deployment context that {@link #startup()} refreshes.
	 */
	public Enricher(GenericApplicationContext context) {
		this(context, context);
	}

	/**
	 * For a context whose bean definitions are post-processed in place.
	 */
	public Enricher(ApplicationContext context, BeanDefinitionRegistry registry) {
		this.context = context;
		this.registry = registry;
	}

	public DeploymentUnitMetadata getDeploymentUnitMetadata() {
		return this.deploymentUnitMetadata;
	}

	public void setDeploymentUnitMetadata(DeploymentUnitMetadata deploymentUnitMetadata) {
		this.deploymentUnitMetadata = deploymentUnitMetadata;
	}

	public void setValidationService(ValidationService validationService) {
		this.validationService = validationService;
	}

	/**
	 * Attaches the metadata to the bean definition of the component's name. A component that no
	 * descriptor defines is registered as a prototype of its class, so each lookup creates a new
	 * instance.
	 */
	public void attach(Jsr250Metadata metadata) {
		String name = metadata.getComponentName();
		if (!this.registry.containsBeanDefinition(name)) {
			this.registry.registerBeanDefinition(name, new RootBeanDefinition(metadata.getComponentClass(), false));
		}
		this.registry.getBeanDefinition(name).setAttribute(MetadataDrivenBeanPostProcessorSupport.METADATA_ATTRIBUTE, metadata);
		metadata.setComponentContext(this.context);
	}

	/**
	 * Validates the deployment unit, if a validation service is set, then refreshes the context.
	 */
	public void startup() throws InvalidDeploymentUnitException {
		if (this.validationService != null) {
			this.validationService.validate(this.deploymentUnitMetadata);
		}
		((ConfigurableApplicationContext) this.context).refresh();
	}
}
