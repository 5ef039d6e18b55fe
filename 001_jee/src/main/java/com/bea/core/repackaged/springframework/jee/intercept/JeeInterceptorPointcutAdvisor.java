package com.bea.core.repackaged.springframework.jee.intercept;

import com.bea.core.repackaged.springframework.aop.framework.ReflectiveMethodInvocation;
import com.bea.core.repackaged.springframework.aop.support.StaticMethodMatcherPointcutAdvisor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

/**
 * Advisor of one around-invoke method of a JEE interceptor instance (or of the component itself);
 * subclasses decide which business methods it applies to.
 */
public abstract class JeeInterceptorPointcutAdvisor extends StaticMethodMatcherPointcutAdvisor {

	public JeeInterceptorPointcutAdvisor(Object interceptorInstance, Method aroundInvokeMethod) {
		super(new AroundInvokeAdvice(interceptorInstance, aroundInvokeMethod));
	}

	public AroundInvokeAdvice getAdvice() {
		return (AroundInvokeAdvice) super.getAdvice();
	}

	/**
	 * Calls the around-invoke method with an InvocationContext over the method invocation.
	 */
	public static class AroundInvokeAdvice implements MethodInterceptor {

		private final Object jeeInterceptorInstance;

		private final Method aroundInvokeMethod;

		public AroundInvokeAdvice(Object jeeInterceptorInstance, Method aroundInvokeMethod) {
			this.jeeInterceptorInstance = jeeInterceptorInstance;
			this.aroundInvokeMethod = aroundInvokeMethod;
			aroundInvokeMethod.setAccessible(true);
		}

		public Object getJeeInterceptorInstance() {
			return this.jeeInterceptorInstance;
		}

		public Object invoke(MethodInvocation mi) throws Throwable {
			try {
				return this.aroundInvokeMethod.invoke(this.jeeInterceptorInstance,
						new MethodInvocationInvocationContext((ReflectiveMethodInvocation) mi));
			}
			catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
		}
	}
}
