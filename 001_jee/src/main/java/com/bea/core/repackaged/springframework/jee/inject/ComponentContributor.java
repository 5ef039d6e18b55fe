/*
 * Contract for creating a component's metadata object and for attaching component metadata to an
 * Enricher.
 */
package com.bea.core.repackaged.springframework.jee.inject;

public interface ComponentContributor {

    Jsr250Metadata newJsr250Metadata(String componentName,
            Class<?> componentClass, DeploymentUnitMetadata dum);

    void contribute(Enricher enricher);
}
