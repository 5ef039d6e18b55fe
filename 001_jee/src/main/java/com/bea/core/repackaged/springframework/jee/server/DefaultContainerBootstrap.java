/*
 * Creates a child GenericApplicationContext under the given parent and loads XML bean definitions
 * into it: each required location first, in array order, then each optional location, where a
 * BeanDefinitionStoreException is only logged at info level. The context is returned without a
 * refresh, so refreshing it is left to the caller.
 */
package com.bea.core.repackaged.springframework.jee.server;

import com.bea.core.repackaged.apache.commons.logging.Log;
import com.bea.core.repackaged.apache.commons.logging.LogFactory;
import com.bea.core.repackaged.springframework.beans.factory.BeanDefinitionStoreException;
import com.bea.core.repackaged.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import com.bea.core.repackaged.springframework.context.ApplicationContext;
import com.bea.core.repackaged.springframework.context.support.GenericApplicationContext;
import com.bea.core.repackaged.springframework.core.io.ResourceLoader;

public class DefaultContainerBootstrap implements ContainerBootstrap {

    protected final Log log = LogFactory.getLog(getClass());

    @Override
    public GenericApplicationContext bootstrap(ApplicationContext parent, String[] requiredLocations, String[] optionalLocations, ResourceLoader resourceLoader) {
        GenericApplicationContext deploymentContext = new GenericApplicationContext(parent);
        // With a null loader the context keeps its own default resource loading.
        if (resourceLoader != null) {
            deploymentContext.setResourceLoader(resourceLoader);
        }

        XmlBeanDefinitionReader childBdr = new XmlBeanDefinitionReader(deploymentContext);
        for (String requiredLocation : requiredLocations) {
            // Nothing is caught here, so a required descriptor that fails to load aborts the whole
            // bootstrap.
            childBdr.loadBeanDefinitions(requiredLocation);
        }

        for (String optionalLocation : optionalLocations) {
            try {
                childBdr.loadBeanDefinitions(optionalLocation);
            } catch (BeanDefinitionStoreException ex) {
                log.info("Did not find optional Spring deployment descriptor: " + ex.getMessage());
            }
        }

        return deploymentContext;
    }

}
