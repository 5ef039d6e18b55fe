package com.bea.core.repackaged.springframework.jee.inject;

import javax.ejb.Stateful;
import javax.ejb.Stateless;

/**
 * Contributes metadata for a fixed set of component classes, naming each component
 * after its Stateless or Stateful annotation or, failing that, its simple class name.
 */
public class AnnotationComponentContributor extends ChainedProcessorsComponentContributor {

  private final Class[] classes;

  /**
   * The array is stored as passed in, and classes are examined in array order.
   */
  public AnnotationComponentContributor(Class... classes) {
    this.classes = classes;
  }

  @Override
  public void contribute(Enricher enricher) {
    for (Class componentClass : classes) {
      log.info("Examining metadata for " + componentClass);
      String componentName = findComponentName(componentClass);
      enricher.attach(findComponentMetadata(componentName, componentClass,
          enricher.getDeploymentUnitMetadata()));
    }
  }

  /**
   * Stateless is checked before Stateful, and an empty name counts as unset. Example: a class
   * FooBean with Stateless and no name gives FooBean.
   */
  private String findComponentName(Class ejbClass) {
    Stateless stateless = (Stateless) ejbClass.getAnnotation(Stateless.class);
    if (stateless != null && stateless.name().length() > 0) {
      return stateless.name();
    }
    Stateful stateful = (Stateful) ejbClass.getAnnotation(Stateful.class);
    if (stateful != null && stateful.name().length() > 0) {
      return stateful.name();
    }
    return ejbClass.getSimpleName();
  }
}
