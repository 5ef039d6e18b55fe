/*
 * Drives ChainedProcessorsComponentContributor.findComponentMetadata with the default processor
 * chain against sample classes. The tests check the recorded component name, injections,
 * interceptor list and lifecycle callback and listener methods. Only the metadata path is
 * exercised, because the test contributor's contribute is unsupported. The casts assume the
 * default newJsr250Metadata produces an InterceptionMetadata.
 */
package com.bea.core.repackaged.springframework.jee.inject;

import com.bea.core.repackaged.springframework.jee.intercept.InterceptionMetadata;
import com.bea.core.repackaged.springframework.jee.intercept.InterceptorMetadata;

import java.lang.reflect.Method;

import junit.framework.TestCase;

import sample.CountInterceptor;
import sample.LaundryMachineBean;
import sample.PostConstructBeanRelyingOnInterceptor;
import sample.PostConstructInterceptor;
import sample.intercept.InterceptedLaundryMachine;

/**
 * Tests for component metadata found through the default processors.
 */
public class AnnotationComponentContributorBaseClassTests extends TestCase {

  /**
   * Smallest concrete subclass that lets the abstract base be instantiated; it keeps the default
   * processors and the default TransactionalMetadata factory.
   */
  private class DummyAnnotationComponentContributor extends ChainedProcessorsComponentContributor {

    @Override
    public void contribute(Enricher enricher) {
      throw new UnsupportedOperationException();
    }
  }

  /**
   * JUnit 3 creates a new test instance for each test method, so each test gets its own
   * contributor.
   */
  private DummyAnnotationComponentContributor acc = new DummyAnnotationComponentContributor();

  public void testNoInterceptors() {
    String componentName = "foobar";
    InterceptionMetadata im = (InterceptionMetadata) acc.findComponentMetadata(componentName,
        LaundryMachineBean.class, createDeploymentUnitMetadata());
    assertEquals(componentName, im.getComponentName());
    // With no interceptors declared, the interception step must yield an empty list, while the
    // JSR-250 step still finds exactly one injection.
    assertEquals("No interceptors", 0, im.getInterceptorMetadata().size());
    assertEquals("One injection", 1, im.getInjections().size());
    Injection inj = (Injection) im.getInjections().get(0);
    assertEquals("EngineControlBean", inj.getName());
    assertEquals("EngineControlBean", inj.getInfo().getName());
  }

  /**
   * Protected so a subclass can return a differently set up DeploymentUnitMetadata and rerun the
   * same assertions.
   */
  protected DeploymentUnitMetadata createDeploymentUnitMetadata() {
    return new DeploymentUnitMetadata();
  }

  public void testInterceptorsAndInheritedLifecycleMethods() {
    String componentName = "foobar";
    InterceptionMetadata im = (InterceptionMetadata) acc.findComponentMetadata(componentName,
        InterceptedLaundryMachine.class, createDeploymentUnitMetadata());
    assertEquals(componentName, im.getComponentName());
    // The assertions below index this list, expecting CountInterceptor at 0 and
    // PostConstructInterceptor at 1, so the processor must keep declaration order.
    assertEquals("Two interceptors", 2, im.getInterceptorMetadata().size());
    assertEquals("One injection", 1, im.getInjections().size());
    Injection inj = (Injection) im.getInjections().get(0);
    assertEquals("EngineControlBean", inj.getName());
    assertEquals("EngineControlBean", inj.getInfo().getName());

    // Check destroy method picked up
    Method preDestroyMethod = (Method) im.getLifecycleEventCallbackMethod(LifecycleEvent.PRE_DESTROY).get(0);
    // Lifecycle lookups return a list whose first entry is taken here; the test expects a method
    // named nameDoesntMatter, so the name plays no part in matching.
    assertNotNull("Found inherited childPreDestroy method", preDestroyMethod);
    assertEquals("nameDoesntMatter", preDestroyMethod.getName());

    assertNotNull("Noop childPostConstruct found on leaf", im.getLifecycleEventCallbackMethod(LifecycleEvent.POST_CONSTRUCT));
    // An event with no callbacks yields null rather than an empty list, which is what these
    // assertNull checks rely on.
    assertNull("No prePassivate", im.getLifecycleEventCallbackMethod(LifecycleEvent.PRE_PASSIVATE));
    assertNull("No postActivate", im.getLifecycleEventCallbackMethod(LifecycleEvent.POST_ACTIVATE));

    InterceptorMetadata imd = (InterceptorMetadata) im.getInterceptorMetadata().get(0);
    assertEquals(CountInterceptor.class, imd.getComponentClass());
    assertEquals(0, imd.getInjections().size());

    imd = (InterceptorMetadata) im.getInterceptorMetadata().get(1);
    assertEquals(PostConstructInterceptor.class, imd.getComponentClass());
    assertEquals(0, imd.getInjections().size());
  }

  /**
   * Separates callbacks on the bean class from those on its interceptor. The interceptor's
   * post-construct method appears both as a callback with no parameters and as a listener taking
   * one parameter.
   */
  public void testInterceptorsWithLifecycleMethods() {
    String componentName = "foobar";
    InterceptionMetadata im = (InterceptionMetadata) acc.findComponentMetadata(componentName,
        PostConstructBeanRelyingOnInterceptor.class, createDeploymentUnitMetadata());

    // The bean class itself has no lifecycle callbacks
    for (LifecycleEvent le : LifecycleEvent.values()) {
      // Every lifecycle event must return null for the bean class itself, because its
      // post-construct behaviour lives only in the interceptor.
      assertNull(im.getLifecycleEventCallbackMethod(le));
    }

    assertEquals("One method interceptor", 1, im.getInterceptorMetadata().size());
    InterceptorMetadata imd = (InterceptorMetadata) im.getInterceptorMetadata().get(0);
    assertEquals(PostConstructInterceptor.class, imd.getComponentClass());
    assertEquals(0, imd.getInjections().size());
    assertNotNull(imd.getAroundInvokeMethods());

    // Check the interceptor's life cycle events
    Method postConstructForInterceptorItself = (Method) imd.getLifecycleEventCallbackMethod(LifecycleEvent.POST_CONSTRUCT).get(0);
    assertNotNull("Interceptor has post construct listener", postConstructForInterceptorItself);
    assertEquals("anyName", postConstructForInterceptorItself.getName());
    // A zero-parameter method counts as the interceptor's own callback, unlike the one-parameter
    // listener checked below.
    assertEquals(0, postConstructForInterceptorItself.getParameterTypes().length);

    assertNull("No prePassivate", imd.getLifecycleEventCallbackMethod(LifecycleEvent.PRE_PASSIVATE));
    assertNull("No postActivate", imd.getLifecycleEventCallbackMethod(LifecycleEvent.POST_ACTIVATE));
    assertNull("No childPreDestroy", imd.getLifecycleEventCallbackMethod(LifecycleEvent.PRE_DESTROY));

    Method postConstructListenerOnInterceptor = (Method) imd.getLifecycleEventListenerMethod(LifecycleEvent.POST_CONSTRUCT).get(0);
    assertNotNull("Interceptor has post construct listener also", postConstructListenerOnInterceptor);
    assertEquals("anyName", postConstructListenerOnInterceptor.getName());
    // Both lookups return a method named anyName; only the parameter count, 0 for the callback and
    // 1 for the listener, tells them apart.
    assertEquals("PostConstruct listener takes InvocationContext", 1,
        postConstructListenerOnInterceptor.getParameterTypes().length);

    assertNull("No prePassivate", imd.getLifecycleEventListenerMethod(LifecycleEvent.PRE_PASSIVATE));
    assertNull("No postActivate", imd.getLifecycleEventListenerMethod(LifecycleEvent.POST_ACTIVATE));
    assertNull("No childPreDestroy", imd.getLifecycleEventListenerMethod(LifecycleEvent.PRE_DESTROY));
  }

  static Class laundryMachineBeanClass;

  static Class interceptedLaundryMachineClass;

  static Class countInterceptorClass;

  static Class postConstructInterceptorClass;

  static Class postConstructBeanRelyingOnInterceptorClass;

}
