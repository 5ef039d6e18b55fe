/*
 * Describes an injection target by name, type and injection name.
 */
package com.bea.core.repackaged.springframework.jee.inject;

public interface InjectionInfo {
  String getName();

  Class getType();

  String getInjectionName();
}
