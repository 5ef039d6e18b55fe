package com.bea.core.repackaged.springframework.jee.inject;

public abstract interface InjectionInfo {
  public abstract String getName();

  public abstract Class getType();

  public abstract String getInjectionName();
}
