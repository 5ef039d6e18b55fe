/*
 * Supplies a component contributor for a JeeBeanFactoryPostProcessor that builds EJB injection
 * metadata and adds an EJB reference step. createComponentContributor builds a
 * BeanDefinitionAnnotationComponentContributor for the given deployment unit and overrides its
 * metadata factory. It then gives it the default processor chain with an EjbReferenceProcessor
 * appended.
 */
package com.bea.core.repackaged.springframework.jee.ejb.config;

import com.bea.core.repackaged.springframework.jee.config.JeeBeanFactoryPostProcessor;
import com.bea.core.repackaged.springframework.jee.ejb.EjbInjectionMetadata;
import com.bea.core.repackaged.springframework.jee.ejb.EjbReferenceProcessor;
import com.bea.core.repackaged.springframework.jee.inject.BeanDefinitionAnnotationComponentContributor;
import com.bea.core.repackaged.springframework.jee.inject.ChainedProcessorsComponentContributor;
import com.bea.core.repackaged.springframework.jee.inject.DeploymentUnitMetadata;
import com.bea.core.repackaged.springframework.jee.inject.Jsr250Metadata;
import com.bea.core.repackaged.springframework.jee.inject.MetadataProcessor;

import java.util.ArrayList;
import java.util.List;

public class JeeEjbBeanFactoryPostProcessor extends JeeBeanFactoryPostProcessor {

  @Override
  protected BeanDefinitionAnnotationComponentContributor createComponentContributor(
      DeploymentUnitMetadata deploymentUnitMetadata) {
    // Every component gets EjbInjectionMetadata instead of the default TransactionalMetadata.
    BeanDefinitionAnnotationComponentContributor bdcc = new BeanDefinitionAnnotationComponentContributor(
        deploymentUnitMetadata) {
      @Override
      public Jsr250Metadata newJsr250Metadata(String componentName, Class<?> componentClass,
          DeploymentUnitMetadata dum) {
        return new EjbInjectionMetadata(dum, componentName, componentClass);
      }
    };
    // Copying into a fresh list leaves the shared static DEFAULT_PROCESSORS untouched; adding to
    // it directly would put the EJB step into every contributor that keeps the defaults.
    List<MetadataProcessor> processors = new ArrayList<MetadataProcessor>();
    processors.addAll(ChainedProcessorsComponentContributor.DEFAULT_PROCESSORS);
    // Appended last, so on each metadata object it runs after the jsr250, interception and
    // transaction processors, since findComponentMetadata runs the list in order.
    processors.add(new EjbReferenceProcessor());
    bdcc.setMetadataProcessors(processors);
    return bdcc;
  }

}
