package com.bea.core.repackaged.springframework.jee.intercept;

import com.bea.core.repackaged.springframework.aop.framework.Advised;
import com.bea.core.repackaged.springframework.aop.framework.AdvisedSupport;
import com.bea.core.repackaged.springframework.aop.framework.AdvisorChainFactory;
import com.bea.core.repackaged.springframework.aop.framework.AdvisorChainFactoryUtils;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * {@link AdvisorChainFactory} implementation that caches the returned
 * interceptor chains.
 * @see CachingAdvisorChainFactory#getInterceptorsAndDynamicInterceptionAdvice(Advised,
 *      Object, Method, Class)
 * 
 */
public class CachingAdvisorChainFactory implements AdvisorChainFactory {

	/**
	 * Keys hold only the Method. Proxy, config and targetClass are not part of the key, so the
	 * first chain computed for a method is returned until adviceChanged.
	 */
	private ConcurrentHashMap methodCache = new ConcurrentHashMap();

	/**
	 * Calls the underlying method to calculate the interceptor chain but caches
	 * the result.
	 */
	public List getInterceptorsAndDynamicInterceptionAdvice(Advised config,
			Object proxy, Method method, Class targetClass) {
		// key to be used
		MethodKey mk = new MethodKey(method);
		List list = (List) methodCache.get(mk);

		// The get and put are not atomic. Concurrent misses may each compute a chain, and the
		// later put replaces the earlier one.
		if (list == null) {
			// create the interceptor chain using the default factory
			list = AdvisorChainFactoryUtils
					.calculateInterceptorsAndDynamicInterceptionAdvice(config,
							proxy, method, targetClass);
			methodCache.put(mk, list);
		}
		return list;
	}

	/**
	 * Simple method cache key.
	 * 
	 */
	private static final class MethodKey {

		private Method method;

		private int hashcode;

		/**
		 * Method.hashCode is computed once here and reused on every map lookup.
		 */
		public MethodKey(Method method) {
			this.method = method;
			// cache the hash code
			hashcode = method.hashCode();
		}

		public int hashCode() {
			return hashcode;
		}

		/**
		 * The identity check comes before Method.equals. The cast assumes the map only ever holds
		 * MethodKey instances.
		 */
		public boolean equals(Object o) {
			if (o == this) {
				return true;
			}

			MethodKey other = (MethodKey) o;

			if (other.method == method) {
				return true;
			}

			return other.method.equals(method);
		}
	}

	/** {@inheritDoc} */
	public void adviceChanged(AdvisedSupport as) {
		// Any advice change drops every cached chain, so all chains are recomputed on their next
		// call.
		methodCache.clear();
	}

	public void activated(AdvisedSupport as) {
		// do nothing
	}
}
