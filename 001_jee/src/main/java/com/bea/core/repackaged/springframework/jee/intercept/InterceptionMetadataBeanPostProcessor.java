package com.bea.core.repackaged.springframework.jee.intercept;

import com.bea.core.repackaged.springframework.beans.BeansException;
import com.bea.core.repackaged.springframework.jee.inject.Jsr250MetadataBeanPostProcessor;
import com.bea.core.repackaged.springframework.jee.inject.LifecycleEvent;

/**
 * A bean post processor which creates proxies if the bean needs interception 
 * from default interceptor, around invoke methods, service interceptors. 
 */
public class InterceptionMetadataBeanPostProcessor extends Jsr250MetadataBeanPostProcessor {
    
    /**
     * Beans with no metadata, or metadata that is not InterceptionMetadata, are returned as given.
     */
    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {          
		Object metadata = getMetadata(beanName);
		if (metadata != null && metadata instanceof InterceptionMetadata) {
			
			InterceptionMetadata im = (InterceptionMetadata) metadata;
			// Gives either a proxy or the bean itself. Post-construct is fired here, after
			// initialization, only when the result exposes __ProxyControl.
			Object maybeProxy = im.createProxyIfNecessary(bean);
			
			// Handle post construct on proxies that expose __ProxyControl
			if (maybeProxy instanceof __ProxyControl) {
				((__ProxyControl) maybeProxy).invokeLifecycleMethod(LifecycleEvent.POST_CONSTRUCT);
			}
			
			return maybeProxy;
		}
		
        return bean;
    }

}
