/*
 * Checks the order in which InterceptionMetadata for the "ec" EngineControlBean component keeps
 * registered InterceptorMetadata. setUp creates a fresh unit through the overridable factory
 * method, then builds two class-level interceptor metadata objects from the
 * countCall(InvocationContext) methods of InterceptorWithDependencies and CountInterceptor. Class
 * interceptors are expected in registration order. A method interceptor, built with a third
 * constructor argument naming the intercepted method, is expected after every class interceptor
 * even when registered first.
 */
package com.bea.core.repackaged.springframework.jee.intercept;

import com.bea.core.repackaged.springframework.jee.inject.DeploymentUnitMetadata;

import java.lang.reflect.Method;
import java.util.Arrays;

import javax.interceptor.InvocationContext;

import junit.framework.TestCase;

import sample.CountInterceptor;
import sample.EngineControlBean;
import sample.InterceptorWithDependencies;

public class InterceptionMetadataTests extends TestCase {
	
	private InterceptionMetadata im;
	private DeploymentUnitMetadata dum;
	private Method interceptorWithDependenciesAroundInvokeMethod;
	private InterceptorMetadata interceptorWithDependencies;
	private Method countInterceptorAroundInvokeMethod;
	private InterceptorMetadata countInterceptor;
    
	/**
	 * A subclass can override this to run the same tests against another DeploymentUnitMetadata.
	 */
	protected DeploymentUnitMetadata createDeploymentUnitMetadata() {
		return new DeploymentUnitMetadata();
	}
	
	@Override
	protected void setUp() throws Exception {
		dum = createDeploymentUnitMetadata();
		im = new InterceptionMetadata(dum, "ec", EngineControlBean.class);
		
		// getMethod throws NoSuchMethodException if the signature is absent, which fails setUp
		// before any test runs.
		interceptorWithDependenciesAroundInvokeMethod = InterceptorWithDependencies.class.getMethod("countCall", InvocationContext.class);
		interceptorWithDependencies = new InterceptorMetadata(InterceptorWithDependencies.class, 
				Arrays.asList(new Object[] { interceptorWithDependenciesAroundInvokeMethod }));
		
		countInterceptorAroundInvokeMethod = CountInterceptor.class.getMethod("countCall", InvocationContext.class);
		countInterceptor = new InterceptorMetadata(CountInterceptor.class, 
				Arrays.asList(new Object[] { countInterceptorAroundInvokeMethod }));
	}
	
	/*
	 * Tests whether class interceptors come before methods interceptors.
	 */
	public void testOrderingOfClassAndMethodInterceptors() throws SecurityException, NoSuchMethodException {
		assertTrue("No interceptors yet", im.getInterceptorMetadata().isEmpty());
		
		// This local shadows the field of the same name and is built on
		// InterceptorWithDependencies; the third argument makes it a method interceptor.
		InterceptorMetadata countInterceptor = new InterceptorMetadata(InterceptorWithDependencies.class, 
				Arrays.asList(new Object[] { interceptorWithDependenciesAroundInvokeMethod }), 
				interceptorWithDependenciesAroundInvokeMethod);
		
		// The method interceptor is registered before the class interceptor, yet the asserts below
		// expect it at index 1 and the class interceptor at index 0.
		im.registerInterceptorMetadata(countInterceptor);
		im.registerInterceptorMetadata(interceptorWithDependencies);
		assertEquals("2 interceptors now", 2, im.getInterceptorMetadata().size());
		
		assertSame("Class interceptor ordered first", interceptorWithDependencies, im.getInterceptorMetadata().get(0));
		assertSame("Method interceptor ordered last", countInterceptor, im.getInterceptorMetadata().get(1));
	}
	
	/*
     * Tests whether class interceptors keep their registration order.
     */
	public void testOrderingAmongClassInterceptors() throws SecurityException, NoSuchMethodException {
        assertTrue("No interceptors yet", im.getInterceptorMetadata().isEmpty());
        
        // With only two arguments this is a class interceptor, and its component name comes from
        // the class.
        InterceptorMetadata countInterceptor = new InterceptorMetadata(InterceptorWithDependencies.class, 
                Arrays.asList(new Object[] { interceptorWithDependenciesAroundInvokeMethod }));
        // check default name registration
        assertEquals("Name defaults to FQN of the class", InterceptorWithDependencies.class.getName(), countInterceptor.getComponentName());
        
        // Both entries wrap the same class but are distinct objects, so both are kept, and
        // assertSame checks identity at each index.
        im.registerInterceptorMetadata(countInterceptor);
        im.registerInterceptorMetadata(interceptorWithDependencies);
        
        assertEquals("2 interceptors now", 2, im.getInterceptorMetadata().size());
        
        assertSame("First added class interceptor ordered first", countInterceptor, im.getInterceptorMetadata().get(0));
        assertSame("Second added class interceptor ordered last", interceptorWithDependencies, im.getInterceptorMetadata().get(1));
    }

}
