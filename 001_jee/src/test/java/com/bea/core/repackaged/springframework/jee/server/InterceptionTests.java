/*
 * JUnit tests that deploy annotated sample beans through Bootstrap, fetch them from the resulting
 * ApplicationContext by simple class name, and check that JEE-style interceptors, default
 * interceptors, lifecycle callbacks, AspectJ advice and container control interfaces apply to
 * business calls. Most checks read static counters on the sample classes. Those counters are
 * shared across tests, so each test resets them before the calls it measures. Some tests build a
 * DeploymentUnitMetadata and pass it to the four-argument deploy. validateProxyChainLifecycle
 * inspects a proxy's advisors to confirm there is one interceptor instance per class.
 */
package com.bea.core.repackaged.springframework.jee.server;

import com.bea.core.repackaged.springframework.aop.Advisor;
import com.bea.core.repackaged.springframework.aop.framework.Advised;
import com.bea.core.repackaged.springframework.aop.support.AopUtils;
import com.bea.core.repackaged.springframework.context.ApplicationContext;
import com.bea.core.repackaged.springframework.jee.JeeAnnotationUtils;
import com.bea.core.repackaged.springframework.jee.inject.AnnotationComponentContributor;
import com.bea.core.repackaged.springframework.jee.inject.ChainedProcessorsComponentContributor;
import com.bea.core.repackaged.springframework.jee.inject.ComponentContributor;
import com.bea.core.repackaged.springframework.jee.inject.DeploymentUnitMetadata;
import com.bea.core.repackaged.springframework.jee.inject.FieldInjection;
import com.bea.core.repackaged.springframework.jee.inject.Jsr250Processor;
import com.bea.core.repackaged.springframework.jee.inject.LifecycleEvent;
import com.bea.core.repackaged.springframework.jee.inject.ResourceInfo;
import com.bea.core.repackaged.springframework.jee.intercept.InterceptorMetadata;
import com.bea.core.repackaged.springframework.jee.intercept.JeeInterceptorPointcutAdvisor;
import com.bea.core.repackaged.springframework.jee.intercept.__ProxyControl;
import com.bea.core.repackaged.springframework.jee.validation.InvalidDeploymentUnitException;

import ejbs.Echo;
import ejbs.SimpleEchoBean;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.interceptor.AroundInvoke;

import junit.framework.TestCase;

import sample.ContainerInterfaceImplementingEngineControlBean;
import sample.CountInterceptor;
import sample.DefaultBaseInterceptorWithDependencies;
import sample.DefaultInterceptorWithDependencies;
import sample.EngineControl;
import sample.EngineControlBean;
import sample.InterceptorWithDependencies;
import sample.InvalidInterceptedBeanWithNoBusinessInterfaces;
import sample.LaundryMachine;
import sample.SelfInterceptorEngineControlBean;
import sample.__DummyContainerControlInterface;
import sample.aspectj.TraceAspect;
import sample.intercept.InterceptedLaundryMachine;
import sample.intercept.MultiInterceptorEngineControlBean;
import sample.intercept.StartInterceptor;
import sample.intercept.StopInterceptor;

public class InterceptionTests extends TestCase {
    /**
     * Contributes SimpleEchoBean and EngineControlBean to the same deployment unit, then looks the
     * echo bean up under its simple class name, the bean name every test here relies on.
     */
    protected Echo getSimpleEchoBean() throws InvalidDeploymentUnitException {
        Bootstrap bootstrap = new Bootstrap();
        ComponentContributor ms = new AnnotationComponentContributor(SimpleEchoBean.class, EngineControlBean.class);
        ApplicationContext jarAc = bootstrap.deploy(ms);
        return (Echo) jarAc.getBean(SimpleEchoBean.class.getSimpleName());
    }

    /**
     * Protected, non-final factory used by every test that registers default interceptors or
     * control interfaces, so a subclass can supply a different metadata instance to the same
     * tests.
     */
    protected DeploymentUnitMetadata createDeploymentUnitMetadata() {
        return new DeploymentUnitMetadata();
    }

    public void testIsProxied() throws InvalidDeploymentUnitException {
        Echo e = getSimpleEchoBean();
        assertNotNull(e);
        // The cast to the Echo interface works because the bean comes back as a JDK dynamic proxy
        // implementing its business interface, not as a subclass of the bean.
        assertTrue(AopUtils.isJdkDynamicProxy(e));
    }

    public void testInterceptorIsInjected() throws Throwable {
        // The counter is static and survives earlier tests, so it is zeroed before deployment;
        // otherwise the expected value of 1 could be offset by calls from other tests.
        InterceptorWithDependencies.count = 0;
        assertEquals(0, InterceptorWithDependencies.count);
        Echo e = getSimpleEchoBean();
        // The argument is null because only the pass through the interceptor is measured; one call
        // must raise the count by exactly one.
        e.echo(null);
        assertEquals("Call must be intercepted", 1, InterceptorWithDependencies.count);
    }

    public void testSelfInterceptor() throws InvalidDeploymentUnitException {
        Bootstrap bootstrap = new Bootstrap();
        SelfInterceptorEngineControlBean.count = 0;
        // Typed as ChainedProcessorsComponentContributor because setMetadataProcessors is declared
        // there; the interception processors are set before deploy so the bean's own around-invoke
        // method is picked up.
        ChainedProcessorsComponentContributor cc = new AnnotationComponentContributor(SelfInterceptorEngineControlBean.class);
        cc.setMetadataProcessors(ChainedProcessorsComponentContributor.INTERCEPTION_PROCESSORS);
        ApplicationContext jarAc = bootstrap.deploy(cc);
        EngineControl sb = (EngineControl) jarAc.getBean(SelfInterceptorEngineControlBean.class.getSimpleName());
        // Zero after deploy and lookup shows that neither step runs the self interceptor; only the
        // business call below should.
        assertEquals(0, SelfInterceptorEngineControlBean.count);
        sb.start();
        assertEquals("Self interceptor must apply", 1, SelfInterceptorEngineControlBean.count);
    }

    public void testInterceptorsOnMethodsAndClass() throws InvalidDeploymentUnitException {
        // The instantiated collection is static and records StartInterceptor instances across
        // tests, so it is cleared before deploy; its size right after lookup proves eager
        // creation.
        StartInterceptor.instantiated.clear();

        Bootstrap bootstrap = new Bootstrap();
        ComponentContributor cc = new AnnotationComponentContributor(MultiInterceptorEngineControlBean.class);

        ApplicationContext jarAc = bootstrap.deploy(cc);

        EngineControl sb = (EngineControl) jarAc.getBean(MultiInterceptorEngineControlBean.class.getSimpleName());
        // Counters are reset after deploy and lookup so that they reflect only the four business
        // calls that follow.
        StopInterceptor.count = 0;
        StartInterceptor.count = 0;
        CountInterceptor.count = 0;
        assertEquals("Only one instance of StartInterceptor was instantiated eagerly", 1, StartInterceptor.instantiated
                .size());
        // Trace of the expected counts: CountInterceptor rises on every call (1, 2, 3, 4), so it
        // acts at class level; StartInterceptor rises only on start and startAgain (1, 1, 2, 2);
        // StopInterceptor rises only on stop (0, 1, 1, 2).
        sb.start();
        assertEquals(1, CountInterceptor.count);
        assertEquals("Method-level interceptor was applied", 1, StartInterceptor.count);
        assertEquals(0, StopInterceptor.count);
        sb.stop();
        assertEquals(2, CountInterceptor.count);
        assertEquals(1, StartInterceptor.count);
        assertEquals(1, StopInterceptor.count);
        sb.startAgain();
        assertEquals(3, CountInterceptor.count);
        assertEquals("Same instance of method-level interceptor was applied again", 2, StartInterceptor.count);
        assertEquals("Stop interceptor not targeted", 1, StopInterceptor.count);
        sb.stop();
        assertEquals(4, CountInterceptor.count);
        assertEquals(2, StartInterceptor.count);
        assertEquals(2, StopInterceptor.count);
        // Still one instance after two start-type calls means the method-level interceptor is
        // reused, not created per call or per method.
        assertEquals("Only one instance of StartInterceptor was instantiated in total", 1, StartInterceptor.instantiated
                .size());
    }

    public void testDefaultBaseInterceptorWithDependencies() throws InvalidDeploymentUnitException, SecurityException,
            NoSuchMethodException, NoSuchFieldException {
        Bootstrap bootstrap = new Bootstrap();
        ComponentContributor cc = new AnnotationComponentContributor(MultiInterceptorEngineControlBean.class);

        // Collects the @AroundInvoke methods that match the expected parameter signature;
        // InterceptorMetadata needs them to know which methods to call when it wraps an
        // invocation.
        List<Method> countInterceptorAroundInvokeMethods = JeeAnnotationUtils.findAnnotatedMethods(
                DefaultBaseInterceptorWithDependencies.class, AroundInvoke.class,
                JeeAnnotationUtils.AROUND_INVOKE_METHOD_PARAM);
        InterceptorMetadata defaultBaseInterceptorWithDependencies = new InterceptorMetadata(
                DefaultBaseInterceptorWithDependencies.class, countInterceptorAroundInvokeMethods);
        // The field injection is declared by hand here, whereas the next test has Jsr250Processor
        // derive injections from annotations.
        defaultBaseInterceptorWithDependencies.addInjection(new FieldInjection(DefaultBaseInterceptorWithDependencies.class
                .getDeclaredField("engineControl"), new ResourceInfo("enxgineControl", null)));
        DeploymentUnitMetadata deploymentUnitMetadata = createDeploymentUnitMetadata();
        // Registered on the deployment unit, not on the bean; the count assertion below shows it
        // still wraps MultiInterceptorEngineControlBean's business method.
        deploymentUnitMetadata.registerDefaultInterceptorMetadata(defaultBaseInterceptorWithDependencies);

        // No extra configuration locations are passed; the metadata carrying the default
        // interceptor is the part that matters.
        ApplicationContext jarAc = bootstrap.deploy(new String[0], null, cc, deploymentUnitMetadata);

        EngineControl ec = (EngineControl) jarAc.getBean(MultiInterceptorEngineControlBean.class.getSimpleName());
        // Reset after deployment so the assertion counts only the single start call.
        DefaultBaseInterceptorWithDependencies.countBase = 0;
        ec.start();
        assertEquals("Business method is intercepted", 1, DefaultBaseInterceptorWithDependencies.countBase);
    }

    public void testDefaultInterceptorWithDependencies() throws InvalidDeploymentUnitException, SecurityException,
            NoSuchMethodException, NoSuchFieldException {
        Bootstrap bootstrap = new Bootstrap();
        AnnotationComponentContributor cc = new AnnotationComponentContributor(MultiInterceptorEngineControlBean.class);
        cc.setMetadataProcessors(ChainedProcessorsComponentContributor.INTERCEPTION_PROCESSORS);

        List<Method> countInterceptorAroundInvokeMethods = JeeAnnotationUtils.findAnnotatedMethods(
                DefaultInterceptorWithDependencies.class, AroundInvoke.class,
                JeeAnnotationUtils.AROUND_INVOKE_METHOD_PARAM);
        InterceptorMetadata defaultInterceptorWithDependencies = new InterceptorMetadata(
                DefaultInterceptorWithDependencies.class, countInterceptorAroundInvokeMethods);

        Jsr250Processor processor = new Jsr250Processor();
        // Processes the interceptor metadata in place, so the injections it finds are already
        // present when the metadata is registered below.
        processor.process(defaultInterceptorWithDependencies);

        DeploymentUnitMetadata deploymentUnitMetadata = createDeploymentUnitMetadata();
        deploymentUnitMetadata.registerDefaultInterceptorMetadata(defaultInterceptorWithDependencies);

        ApplicationContext jarAc = bootstrap.deploy(new String[0], null, cc, deploymentUnitMetadata);

        EngineControl ec = (EngineControl) jarAc.getBean(MultiInterceptorEngineControlBean.class.getSimpleName());
        DefaultInterceptorWithDependencies.count = 0;
        DefaultBaseInterceptorWithDependencies.countBase = 0;
        ec.start();
        // Only DefaultInterceptorWithDependencies was registered, yet both it and the base counter
        // must rise by one for a single start call.
        assertEquals("Business method is intercepted", 1, DefaultBaseInterceptorWithDependencies.countBase);
        assertEquals("Business method is intercepted", 1, DefaultInterceptorWithDependencies.count);
    }

    public void testInterceptorsOfSameClassProduceSingleInstance() throws InvalidDeploymentUnitException {

        Bootstrap bootstrap = new Bootstrap();
        TrackingAnnotationComponentContributor tcc = new TrackingAnnotationComponentContributor(
                MultiInterceptorEngineControlBean.class);
        ApplicationContext jarAc = bootstrap.deploy(tcc);

        EngineControl sb = (EngineControl) jarAc.getBean(MultiInterceptorEngineControlBean.class.getSimpleName());

        // Each proxy is cast to Advised so its advisor chain can be inspected; each call returns
        // that proxy's map from interceptor class to instance.
        Map<Class, Object> interceptorsForBeanInstance1 = validateProxyChainLifecycle((Advised) sb);

        EngineControl sb2 = (EngineControl) jarAc.getBean(MultiInterceptorEngineControlBean.class.getSimpleName());
        // A second lookup is checked the same way, and the loop below requires its interceptor
        // instances to differ from the first proxy's, class by class.
        Map<Class, Object> interceptorsForBeanInstance2 = validateProxyChainLifecycle((Advised) sb2);

        for (Class interceptorClass : interceptorsForBeanInstance1.keySet()) {
            assertNotSame("Must have distinct instance of interceptor class " + interceptorClass.getName()
                    + " for second proxy: " + "Had " + interceptorsForBeanInstance1.get(interceptorClass) + " and "
                    + interceptorsForBeanInstance2.get(interceptorClass), interceptorsForBeanInstance1
                    .get(interceptorClass), interceptorsForBeanInstance2.get(interceptorClass));
        }
    }

    // Maps each interceptor class to its instance, asserting that all advisors of the proxy share one instance per class
    public static Map<Class, Object> validateProxyChainLifecycle(Advised proxy) {
        Map<Class, Object> interceptorInstances = new HashMap();
        // Only JeeInterceptorPointcutAdvisor entries carry a JEE interceptor instance; any other
        // advisor in the chain is skipped.
        for (Advisor adv : proxy.getAdvisors()) {
            if (adv instanceof JeeInterceptorPointcutAdvisor) {
                JeeInterceptorPointcutAdvisor mipa = (JeeInterceptorPointcutAdvisor) adv;
                // Keyed by the instance's runtime class, so, for example, two advisors for
                // StartInterceptor's start and startAgain methods land on one key and the second
                // must hold the very same object.
                Object instanceAlreadyFound = interceptorInstances.get(mipa.getAdvice().getJeeInterceptorInstance()
                        .getClass());
                // The first advisor seen for a class fills the map slot; every later advisor of
                // that class is compared against it.
                if (instanceAlreadyFound == null) {
                    interceptorInstances.put(mipa.getAdvice().getJeeInterceptorInstance().getClass(), mipa.getAdvice()
                            .getJeeInterceptorInstance());
                } else {
                    assertSame(instanceAlreadyFound, mipa.getAdvice().getJeeInterceptorInstance());
                }
            }
        }
        return interceptorInstances;
    }

    public void testExplicitInvocationOfListenerMethodOnInterceptorClass() throws InvalidDeploymentUnitException {
        Bootstrap bootstrap = new Bootstrap();
        ChainedProcessorsComponentContributor cc = new AnnotationComponentContributor(InterceptedLaundryMachine.class,
                EngineControlBean.class);
        cc.setMetadataProcessors(ChainedProcessorsComponentContributor.INTERCEPTION_PROCESSORS);
        ApplicationContext jarAc = bootstrap.deploy(cc);

        // The contributor also includes EngineControlBean, which is what the injection check on
        // the next line relies on.
        LaundryMachine lm = (LaundryMachine) jarAc.getBean(InterceptedLaundryMachine.class.getSimpleName());
        assertNotNull("Was injected", lm.getEngineControl());
        assertFalse("Predestroy not yet called", lm.preDestroyCalled());
        // The bean proxy also implements __ProxyControl, which lets the test fire the pre-destroy
        // callback directly instead of closing the context.
        __ProxyControl __pc = (__ProxyControl) lm;
        __pc.invokeLifecycleMethod(LifecycleEvent.PRE_DESTROY);
        assertTrue("Predestroy now called", lm.preDestroyCalled());
    }

    public void testAspectJAdviceAppliesToEjb() throws InvalidDeploymentUnitException {
        Bootstrap bootstrap = new Bootstrap();
        // A plain Spring XML location deployed alongside the annotated bean; the aspect it defines
        // must also advise that bean.
        String[] pureSpringLocations = new String[] { "classpath:org/springframework/jee/server/aspectJTrace.xml", };

        ComponentContributor cc = new AnnotationComponentContributor(EngineControlBean.class);
        ApplicationContext jarAc = bootstrap.deploy(pureSpringLocations, null, cc, null);

        EngineControl engineControl = (EngineControl) jarAc.getBean(EngineControlBean.class.getSimpleName());
        // The aspect is fetched by fully qualified class name, unlike the annotated beans, which
        // are fetched by simple name.
        TraceAspect traceAspect = (TraceAspect) jarAc.getBean(TraceAspect.class.getName());

        // Both recording lists must start empty so that the sizes asserted later count only these
        // two calls.
        assertTrue(traceAspect.namesOfInvokedMethods.isEmpty());
        assertTrue(traceAspect.targets.isEmpty());

        // verify that first method invocation is traced
        engineControl.start();
        assertEquals(1, traceAspect.namesOfInvokedMethods.size());
        assertEquals(1, traceAspect.targets.size());
        assertTrue(traceAspect.namesOfInvokedMethods.contains("start"));
        assertFalse(traceAspect.namesOfInvokedMethods.contains("stop"));

        // verify that second method invocation is traced
        engineControl.stop();
        assertEquals(2, traceAspect.targets.size());
        // The recorded target is the EngineControlBean itself, showing that the aspect sees the
        // bean behind the call.
        assertTrue(traceAspect.targets.get(0) instanceof EngineControlBean);
        assertEquals(2, traceAspect.namesOfInvokedMethods.size());
        assertTrue(traceAspect.namesOfInvokedMethods.contains("start"));
        assertTrue(traceAspect.namesOfInvokedMethods.contains("stop"));
    }

    public void testContainerControlInterfaceCanBeRegisteredOnDeploymentUnitMetadata()
            throws InvalidDeploymentUnitException {
        Bootstrap bootstrap = new Bootstrap();
        ComponentContributor cc = new AnnotationComponentContributor(ContainerInterfaceImplementingEngineControlBean.class);

        DeploymentUnitMetadata deploymentUnitMetadata = createDeploymentUnitMetadata();
        // Registering the control interface lists it exactly once, at index 0, before deployment
        // uses the metadata.
        deploymentUnitMetadata.registerContainerControlInterface(__DummyContainerControlInterface.class);
        assertEquals(1, deploymentUnitMetadata.getContainerControlInterfaces().size());
        assertSame(__DummyContainerControlInterface.class, deploymentUnitMetadata.getContainerControlInterfaces().get(
                0));

        ApplicationContext jarAc = bootstrap.deploy(new String[0], null, cc, deploymentUnitMetadata);

        EngineControl ec = (EngineControl) jarAc.getBean(ContainerInterfaceImplementingEngineControlBean.class
                .getSimpleName());
        // The bean is proxied because it intercepts its own calls, and the proxy also implements
        // the registered control interface.
        assertTrue("Is a proxy due to self interception", ec instanceof Advised);
        assertTrue("Proxy implements control interface", ec instanceof __DummyContainerControlInterface);
        __DummyContainerControlInterface cci = (__DummyContainerControlInterface) ec;

        // Reset right before the business call so the count reflects only the calls below.
        ContainerInterfaceImplementingEngineControlBean.count = 0;
        ec.start();
        assertEquals("Business method is intercepted", 1, ContainerInterfaceImplementingEngineControlBean.count);
        // The control method returns true, and the count stays at 1 afterwards, showing that a
        // control-interface call reaches the target without going through the bean's interceptor.
        assertTrue(cci.iAmATargetNotAnInterceptor());
        assertEquals("Method on control interface is not intercepted", 1, ContainerInterfaceImplementingEngineControlBean.count);
    }

    public void testDeploymentUnitIsAutomaticallyInvalidatedDueToNoBusinessInterfacesForInterceptedComponent() {
        Bootstrap bootstrap = new Bootstrap();
        ComponentContributor cc = new AnnotationComponentContributor(InvalidInterceptedBeanWithNoBusinessInterfaces.class);
        // Deployment must throw InvalidDeploymentUnitException because the intercepted bean has no
        // business interface to proxy; a normal return hits fail, and any other exception fails
        // the test as an error.
        try {
            bootstrap.deploy(cc);
            fail("Should have rejected invalid deployment of intercepted singleton without business interfaces");
        } catch (InvalidDeploymentUnitException e) {
            // expected
        }
    }
}
