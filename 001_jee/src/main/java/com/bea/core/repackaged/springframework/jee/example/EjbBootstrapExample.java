/*
 * Acts as the application server: it deploys GreeterBean and CounterBean through EjbBootstrap,
 * looks up the greeter, calls greet twice, raises its pre-destroy event and closes the context.
 * GreeterBean gets its Counter through the @EJB field, and TraceInterceptor prints around each
 * business call and on post-construct.
 */
package com.bea.core.repackaged.springframework.jee.example;

import com.bea.core.repackaged.springframework.context.support.GenericApplicationContext;
import com.bea.core.repackaged.springframework.jee.ejb.EjbAnnotationComponentContributor;
import com.bea.core.repackaged.springframework.jee.inject.LifecycleEvent;
import com.bea.core.repackaged.springframework.jee.intercept.__ProxyControl;
import com.bea.core.repackaged.springframework.jee.server.EjbBootstrap;

import java.util.Arrays;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.interceptor.AroundInvoke;
import javax.interceptor.Interceptors;
import javax.interceptor.InvocationContext;

/**
 * Plays the application server: deploys two small components with an EjbBootstrap, calls one
 * twice and raises its pre-destroy event.
 */
public class EjbBootstrapExample {

	public interface Counter {
		int next();
	}

	public interface Greeter {
		String greet(String name);
	}

	@Stateless
	public static class CounterBean implements Counter {
		/**
		 * The ++ prefix makes the first next() on an instance return 1.
		 */
		private int count;

		public int next() {
			return ++this.count;
		}
	}

	public static class TraceInterceptor {
		@AroundInvoke
		public Object trace(InvocationContext ic) throws Exception {
			System.out.println("interceptor: before " + ic.getMethod().getName() + Arrays.asList(ic.getParameters()));
			// proceed hands the call to the next interceptor or to the bean method, and the result
			// is passed back unchanged.
			Object result = ic.proceed();
			System.out.println("interceptor: after " + ic.getMethod().getName() + " returned '" + result + "'");
			return result;
		}

		@PostConstruct
		public void created(InvocationContext ic) throws Exception {
			System.out.println("interceptor: post-construct of " + ic.getTarget().getClass().getSimpleName());
			// The chain reaches GreeterBean's own @PostConstruct method only when every listener
			// has called proceed.
			ic.proceed();
		}
	}

	@Stateless
	@Interceptors(TraceInterceptor.class)
	public static class GreeterBean implements Greeter {
		@EJB
		private Counter counter;

		@PostConstruct
		public void ready() {
			// The printed class name shows whether the injected counter is CounterBean itself or a
			// proxy.
			System.out.println("GreeterBean: post-construct, injected counter " + this.counter.getClass().getSimpleName());
		}

		@PreDestroy
		public void done() {
			System.out.println("GreeterBean: pre-destroy");
		}

		public String greet(String name) {
			return "Hello " + name + ", visitor " + this.counter.next();
		}
	}

	public static void main(String[] args) throws Exception {
		GenericApplicationContext context = new EjbBootstrap().deploy(
				new EjbAnnotationComponentContributor(GreeterBean.class, CounterBean.class));
		Greeter greeter = (Greeter) context.getBean("GreeterBean");
		System.out.println(greeter.greet("Ada"));
		System.out.println(greeter.greet("Grace"));
		((__ProxyControl) greeter).invokeLifecycleMethod(LifecycleEvent.PRE_DESTROY);
		// The pre-destroy cast above works only because TraceInterceptor causes GreeterBean to be
		// proxied with __ProxyControl.
		context.close();
	}
}
