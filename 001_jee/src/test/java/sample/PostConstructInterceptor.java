package sample;

import javax.annotation.PostConstruct;
import javax.interceptor.InvocationContext;

/** Interceptor with its own post-construct callback and a post-construct listener for its bean. */
public class PostConstructInterceptor {

	@PostConstruct
	public void anyName() {
	}

	@PostConstruct
	public void anyName(InvocationContext ic) {
		if (ic.getTarget() instanceof PostConstructBeanRelyingOnInterceptor) {
			((PostConstructBeanRelyingOnInterceptor) ic.getTarget()).called = true;
		}
		try {
			ic.proceed();
		}
		catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
}
