package com.bea.core.repackaged.springframework.jee.server;

import com.bea.core.repackaged.apache.commons.logging.Log;
import com.bea.core.repackaged.apache.commons.logging.LogFactory;
import com.bea.core.repackaged.springframework.beans.factory.config.AutowireCapableBeanFactory;
import com.bea.core.repackaged.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import com.bea.core.repackaged.springframework.context.support.GenericApplicationContext;
import com.bea.core.repackaged.springframework.core.io.ResourceLoader;
import com.bea.core.repackaged.springframework.jee.inject.AnnotationComponentContributor;
import com.bea.core.repackaged.springframework.jee.inject.ComponentContributor;
import com.bea.core.repackaged.springframework.jee.inject.DeploymentUnitMetadata;
import com.bea.core.repackaged.springframework.jee.inject.Enricher;
import com.bea.core.repackaged.springframework.jee.validation.InvalidDeploymentUnitException;
import com.bea.core.repackaged.springframework.jee.validation.ValidationService;

/**
 * Wiring componentContributor to bootstrap a Spring application in a JEE server.
 *
 *
 */
public class Bootstrap {
    
    /**
     * Parsed into the server context, which is the parent of every deployment context this
     * instance creates.
     */
    private static final String SERVER_BOOTSTRAP_XML_LOCATION = "/com/bea/core/repackaged/springframework/jee/config/server/bootstrap.xml";

    /**
     * Always loaded first into each deployment context, ahead of any caller-supplied required
     * locations.
     */
    private static final String DEPLOYMENT_BASE_XML_LOCATION = "/com/bea/core/repackaged/springframework/jee/config/deployment/deployment.xml";

    protected final Log log = LogFactory.getLog(getClass());

    private final GenericApplicationContext serverApplicationContext;
    private ContainerBootstrap containerBootstrap;

    private ValidationService validationService;

    public Bootstrap(ContainerBootstrap containerBootstrap) {
        this.containerBootstrap = containerBootstrap;

        serverApplicationContext = new GenericApplicationContext();
        XmlBeanDefinitionReader serverBdr = new XmlBeanDefinitionReader(serverApplicationContext);
        // The server context must be fully refreshed before the autowiring below can resolve beans
        // from it.
        serverBdr.loadBeanDefinitions(SERVER_BOOTSTRAP_XML_LOCATION);
        serverApplicationContext.refresh();

        // Fills setters such as setValidationService by type from the server context. With
        // dependency checking off, a missing ValidationService bean leaves the field null and
        // raises no error.
        serverApplicationContext.getDefaultListableBeanFactory()
                .autowireBeanProperties(this, AutowireCapableBeanFactory.AUTOWIRE_BY_TYPE, false);
    }

    public Bootstrap() {
        this(new DefaultContainerBootstrap());
    }

    public void setValidationService(ValidationService validationService) {
        this.validationService = validationService;
    }

    public GenericApplicationContext getServerApplicationContext() {
        return serverApplicationContext;
    }

    /**
     * Annotation contributor with no resource loader, no metadata and no extra descriptors.
     * Subclasses may override this to choose a different contributor.
     */
    public GenericApplicationContext deploy() throws InvalidDeploymentUnitException {
        return deploy(new AnnotationComponentContributor());
    }

    public GenericApplicationContext deploy(ComponentContributor componentContributor) throws InvalidDeploymentUnitException  {
        return deploy(null, componentContributor);
    }

    public GenericApplicationContext deploy(ResourceLoader resourceLoader, ComponentContributor componentContributor) throws InvalidDeploymentUnitException  {
        // Routes through the four-argument overload, so a subclass that overrides that overload
        // also affects this entry point.
        return deploy(new String[0], resourceLoader, componentContributor, null);
    }

    /**
     * 
     * @param requiredSpringLocations locations of Spring deployment descriptors that will always be attempted to be loaded
     * @param resourceLoader resource loader to load resources from this deployment unit, from classpath or other deployment units
     * @param componentContributor contribution to add additional components by the container
     * @param deploymentUnitMetadata metadata of the deployment unit, may be null
     * @return a new deployment context
     * @throws InvalidDeploymentUnitException if the deployment unit is invalid and cannot be loaded
     */
    public GenericApplicationContext deploy(String[] requiredSpringLocations, ResourceLoader resourceLoader, ComponentContributor componentContributor, DeploymentUnitMetadata deploymentUnitMetadata) throws InvalidDeploymentUnitException {
        return deploy(requiredSpringLocations, resourceLoader, componentContributor, deploymentUnitMetadata, new String[0]);
    }

    /**
     * Bootstrap and deploy the application in a deployment unit using the supplied ResourceLoader using the supplied
     * ContainerBootstrap implementation.
     *
     * @return the new deployment context of this deployment unit.
     */
    public GenericApplicationContext deploy(String[] requiredSpringLocations, ResourceLoader resourceLoader, ComponentContributor componentContributor, DeploymentUnitMetadata deploymentUnitMetadata, String... optionalSpringLocations) throws InvalidDeploymentUnitException {
        // Prepends the base descriptor. For example, two caller locations produce a three-element
        // array with the base descriptor at index 0. A null array throws NullPointerException.
        String[] requiredLocations = new String[requiredSpringLocations.length + 1];
        requiredLocations[0] = DEPLOYMENT_BASE_XML_LOCATION;
        System.arraycopy(requiredSpringLocations, 0, requiredLocations, 1, requiredSpringLocations.length);

        // Beans defined in the server context are visible to the deployment context as its parent.
        GenericApplicationContext deploymentContext = containerBootstrap.bootstrap(serverApplicationContext, requiredLocations, optionalSpringLocations, resourceLoader);
        Enricher enricher = new Enricher(deploymentContext);
        // The validation service and metadata are set before contribute runs, so the contributor
        // and startup both see them.
        enricher.setValidationService(validationService);
        if (deploymentUnitMetadata != null) { enricher.setDeploymentUnitMetadata(deploymentUnitMetadata);    } 
        componentContributor.contribute(enricher);
        // Runs only after every contribution has been registered.
        enricher.startup();

        return deploymentContext;
    }

}
