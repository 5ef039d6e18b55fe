/*
 * Test component that combines the interception cases the processor handles: a class-level
 * CountInterceptor, one method that excludes class interceptors and adds StartInterceptor, one
 * that excludes default interceptors and adds StopInterceptor, one method with no annotations, and
 * an @AroundInvoke self interceptor that logs the method name and proceeds.
 */
package com.bea.core.repackaged.springframework.jee.inject;

import java.util.List;

import javax.ejb.Stateless;
import javax.interceptor.AroundInvoke;
import javax.interceptor.ExcludeClassInterceptors;
import javax.interceptor.ExcludeDefaultInterceptors;
import javax.interceptor.Interceptors;
import javax.interceptor.InvocationContext;

import sample.CountInterceptor;
import sample.SpringInjected;
import sample.TruePojo;
import sample.intercept.StartInterceptor;
import sample.intercept.StopInterceptor;

@Stateless
@Interceptors(CountInterceptor.class)
public class InterceptedBean implements SpringInjected {

  @ExcludeClassInterceptors
  @Interceptors(StartInterceptor.class)
  public List<String> getStrings() {
    return null;
  }

  @ExcludeDefaultInterceptors
  @Interceptors(StopInterceptor.class)
  public TruePojo getTruePojoExternal() {
    return null;
  }

  public TruePojo getTruePojoInline() {
    return null;
  }

  @AroundInvoke
  public Object selfInterceptor(InvocationContext ctx) throws Exception {
    System.out.println("*** selfInterceptor intercepting " + ctx.getMethod().getName());
    return ctx.proceed();
  }
}
