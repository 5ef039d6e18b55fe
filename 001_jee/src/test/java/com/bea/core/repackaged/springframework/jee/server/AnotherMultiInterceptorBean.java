package com.bea.core.repackaged.springframework.jee.server;

import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

import sample.DefaultInterceptorWithDependencies;
import sample.EngineControl;
import sample.intercept.MultiInterceptorEngineControlBean;

/**
 * A bean to use the multi interceptor testing scenario.
 *
 */
@Stateless
@Interceptors({DefaultInterceptorWithDependencies.class })
public class AnotherMultiInterceptorBean extends MultiInterceptorEngineControlBean implements EngineControl {

}
