package sample;

import javax.interceptor.Interceptors;

/** Bean without lifecycle methods whose flag is set by its interceptor's post-construct listener. */
@Interceptors(PostConstructInterceptor.class)
public class PostConstructBeanRelyingOnInterceptor implements IPostConstruct {

	public boolean called;

	public boolean postConstructCalled() {
		return this.called;
	}
}
