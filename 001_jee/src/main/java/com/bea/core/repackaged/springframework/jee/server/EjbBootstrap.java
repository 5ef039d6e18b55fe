/*
 * Adapts the base deployment for EJB modules: the no-argument deploy supplies an EJB annotation
 * contributor, and the four-argument deploy adds /META-INF/spring-ejb-jar.xml as an optional
 * descriptor, so a module without that file still deploys.
 */
package com.bea.core.repackaged.springframework.jee.server;

import com.bea.core.repackaged.springframework.context.support.GenericApplicationContext;
import com.bea.core.repackaged.springframework.core.io.ResourceLoader;
import com.bea.core.repackaged.springframework.jee.ejb.EjbAnnotationComponentContributor;
import com.bea.core.repackaged.springframework.jee.inject.ComponentContributor;
import com.bea.core.repackaged.springframework.jee.inject.DeploymentUnitMetadata;
import com.bea.core.repackaged.springframework.jee.validation.InvalidDeploymentUnitException;

/**
 * Common use-case that has Spring deployment on /META-INF/spring-ejb-jar.xml and enriches EJB components.
 *
 *
 */
public class EjbBootstrap extends Bootstrap {

    /**
     * Passed as an optional location, so a missing file is only logged.
     */
    public static final String SPRING_EJB_JAR_XML_LOCATION = "/META-INF/spring-ejb-jar.xml";

    public EjbBootstrap() {
        super();
    }

    public EjbBootstrap(ContainerBootstrap containerBootstrap) {
        super(containerBootstrap);
    }

    /**
     * The inherited chain deploy(contributor) to deploy(null, contributor) to the four-argument
     * deploy dispatches to the override below, so this path also picks up the EJB descriptor.
     */
    @Override
    public GenericApplicationContext deploy() throws InvalidDeploymentUnitException {
        return super.deploy(new EjbAnnotationComponentContributor());
    }

    /**
     * Calling the five-argument deploy directly bypasses this override and omits the EJB
     * descriptor.
     */
    @Override
    public GenericApplicationContext deploy(String[] requiredSpringLocations, ResourceLoader resourceLoader, ComponentContributor componentContributor, DeploymentUnitMetadata deploymentUnitMetadata) throws InvalidDeploymentUnitException {
        return super.deploy(requiredSpringLocations, resourceLoader, componentContributor, deploymentUnitMetadata, SPRING_EJB_JAR_XML_LOCATION);
    }

}
