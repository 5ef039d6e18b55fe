/*
 * Builds interceptor metadata for components. For each InterceptionMetadata it reads the
 * @Interceptors and exclusion annotations at class level and on business methods, creates an
 * InterceptorMetadata for each listed interceptor class, and then registers the component's own
 * @AroundInvoke methods. Each interceptor's metadata is also run through a Jsr250Processor and
 * gets its lifecycle listener methods registered. Method-level settings are keyed by the business
 * interface method, and class-level ones by the component class.
 */
package com.bea.core.repackaged.springframework.jee.inject;

import com.bea.core.repackaged.springframework.beans.factory.support.RootBeanDefinition;
import com.bea.core.repackaged.springframework.jee.JeeAnnotationUtils;
import com.bea.core.repackaged.springframework.jee.intercept.InterceptionMetadata;
import com.bea.core.repackaged.springframework.jee.intercept.InterceptorMetadata;
import com.bea.core.repackaged.springframework.util.ReflectionUtils;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

import javax.interceptor.AroundInvoke;
import javax.interceptor.ExcludeClassInterceptors;
import javax.interceptor.ExcludeDefaultInterceptors;
import javax.interceptor.Interceptors;
import javax.interceptor.InvocationContext;

public class InterceptionProcessor implements MetadataProcessor {
  /**
   * Applied to every interceptor built by createInterceptorMetadata, so interceptor classes get
   * the same JSR-250 metadata handling as components.
   */
  private Jsr250Processor jsr250Processor;

  public InterceptionProcessor() {
    this.jsr250Processor = new Jsr250Processor();
  }

  public InterceptionProcessor(Jsr250Processor jsr250Processor) {
    this.jsr250Processor = jsr250Processor;
  }

  /**
   * Other Jsr250Metadata kinds are ignored, and only InterceptionMetadata is processed.
   */
  public void process(Jsr250Metadata jsr250) {
    if (jsr250 instanceof InterceptionMetadata) {
      addInterceptionMetadata((InterceptionMetadata)jsr250);
    }
  }

  protected void addInterceptionMetadata(InterceptionMetadata metadata)
  {
    Interceptors interceptorAnnotation = metadata.getComponentClass().getAnnotation(Interceptors.class);

    if (interceptorAnnotation != null) {
      for (Class interceptorClass : interceptorAnnotation.value()) {
        // Class-level interceptors are passed a null matching method, which
        // createInterceptorMetadata turns into a class interceptor.
        addInterceptorMetadata(metadata, interceptorClass, null);
      }
    }

    // Class-level exclusion annotations are read whether or not the class carries @Interceptors.
    ExcludeClassInterceptors excludeClassInterceptors = metadata.getComponentClass().getAnnotation(ExcludeClassInterceptors.class);

    ExcludeDefaultInterceptors excludeDefaultInterceptors = metadata.getComponentClass().getAnnotation(ExcludeDefaultInterceptors.class);

    if (excludeClassInterceptors != null) {
      metadata.setExcludeClassInterceptors(metadata.getComponentClass());
    }
    if (excludeDefaultInterceptors != null) {
      metadata.setExcludeDefaultInterceptors(metadata.getComponentClass());
    }

    // Only methods declared on business interfaces get method-level handling. Each one is resolved
    // to the component's public method with the same name and parameter types, so that annotations
    // placed on the implementation are found.
    for (Class businessInterface : metadata.getBusinessInterfaces()) {
      for (Method methodOnBusinessInterface : businessInterface.getMethods())
      {
        Method methodOnClass = null;
        try {
          methodOnClass = metadata.getComponentClass().getMethod(methodOnBusinessInterface.getName(), methodOnBusinessInterface.getParameterTypes());
        }
        catch (SecurityException ex) {
          throw new UnsupportedOperationException();
        }
        catch (NoSuchMethodException ex) {
          ReflectionUtils.handleReflectionException(ex);
        }

        excludeClassInterceptors = JeeAnnotationUtils.findMethodAnnotation(ExcludeClassInterceptors.class, methodOnClass, metadata.getComponentClass());

        excludeDefaultInterceptors = JeeAnnotationUtils.findMethodAnnotation(ExcludeDefaultInterceptors.class, methodOnClass, metadata.getComponentClass());

        if (excludeClassInterceptors != null) {
          // Exclusions are recorded against the interface method, which is the same key used for
          // the method-level interceptors below.
          metadata.setExcludeClassInterceptors(methodOnBusinessInterface);
        }
        if (excludeDefaultInterceptors != null) {
          metadata.setExcludeDefaultInterceptors(methodOnBusinessInterface);
        }

        interceptorAnnotation = JeeAnnotationUtils.findMethodAnnotation(Interceptors.class, methodOnClass, metadata.getComponentClass());

        if (interceptorAnnotation != null) {
          for (Class interceptorClass : interceptorAnnotation.value()) {
            addInterceptorMetadata(metadata, interceptorClass, methodOnBusinessInterface);
          }
        }
      }

    }

    List<Method> aroundInvokeMethods = JeeAnnotationUtils.findAnnotatedMethods(metadata.getComponentClass(), AroundInvoke.class, JeeAnnotationUtils.AROUND_INVOKE_METHOD_PARAM);

    // Methods are registered in the reverse of the order findAnnotatedMethods returns them; for a
    // returned list [a, b], b is registered first.
    Collections.reverse(aroundInvokeMethods);
    for (Method aroundInvokeMethod : aroundInvokeMethods)
      metadata.registerSelfInterceptorMethod(aroundInvokeMethod);
  }

  protected void addInterceptorMetadata(InterceptionMetadata componentMetadata, Class interceptorClass, Method matchingMethod)
  {
    componentMetadata.registerInterceptorMetadata(createInterceptorMetadata(interceptorClass, matchingMethod));
  }

  public InterceptorMetadata createInterceptorMetadata(Class interceptorClass, Method matchingMethod)
  {
    RootBeanDefinition interceptorBeanDefinition = new RootBeanDefinition(interceptorClass, false);

    // The interceptor's around-invoke methods are those annotated @AroundInvoke and taking the
    // AROUND_INVOKE_METHOD_PARAM parameter, reversed in the same way as the component's own
    // methods.
    List<Method> aroundInvokeMethods = JeeAnnotationUtils.findAnnotatedMethods(interceptorClass, AroundInvoke.class, JeeAnnotationUtils.AROUND_INVOKE_METHOD_PARAM);

    Collections.reverse(aroundInvokeMethods);
    InterceptorMetadata im = new InterceptorMetadata(interceptorClass, aroundInvokeMethods, matchingMethod);

    im.setBeanDefinition(interceptorBeanDefinition);

    // Runs once the bean definition is attached and before the lifecycle listeners are registered.
    this.jsr250Processor.process(im);

    // For each lifecycle event, interceptor methods that carry that event's annotation and take an
    // InvocationContext are registered, again in reversed order.
    for (LifecycleEvent le : LifecycleEvent.values()) {
      List<Method> listenerMethods = JeeAnnotationUtils.findAnnotatedMethods(im.getComponentClass(), le.getAnnotation(), InvocationContext.class);

      Collections.reverse(listenerMethods);
      for (Method lifecycleMethod : listenerMethods) {
        im.registerLifecycleEventListenerMethod(le, lifecycleMethod);
      }
    }

    // Without a matching business method the interceptor applies to the whole class
    if (matchingMethod == null) {
      im.setClassInterceptor(true);
    }

    return im;
  }
}
