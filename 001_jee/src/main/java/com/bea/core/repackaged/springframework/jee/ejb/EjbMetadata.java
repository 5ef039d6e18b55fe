/*
 * Extends interception metadata with the EJB bean type (stateless, stateful or message-driven),
 * which is fixed at construction. Any call to addComponentContractInterceptors throws
 * UnsupportedOperationException rather than decorating the proxy factory.
 */
package com.bea.core.repackaged.springframework.jee.ejb;

import com.bea.core.repackaged.springframework.aop.framework.ProxyFactory;
import com.bea.core.repackaged.springframework.jee.inject.DeploymentUnitMetadata;
import com.bea.core.repackaged.springframework.jee.intercept.InterceptionMetadata;

import java.util.Map;

/**
 * {@link InterceptionMetadata} enhancement that adds in support for
 * EJB-specific metadata.
 */
public class EjbMetadata extends InterceptionMetadata {
	
	/**
	 * Never reassigned after construction, and may be null because the constructor does not check
	 * it.
	 */
	private final BeanType beanType;

	public EjbMetadata(DeploymentUnitMetadata dum, String name, Class<?> clazz, BeanType beanType) {
		super(dum, name, clazz);
		this.beanType = beanType;
	}
	
	public BeanType getBeanType() {
		return beanType;
	}


	protected void addComponentContractInterceptors(ProxyFactory pf, Object bean,
            Map<Class,Object> interceptorInstancesForClass) {
		throw new UnsupportedOperationException("Should add EJB decoration");
	}

}
