/*
 * Collects named bean definitions and turns each into component metadata handed to an Enricher.
 * register and registerMap fill an insertion-ordered map and must be called before contribute.
 * contribute resolves each definition's bean class and builds metadata through the inherited
 * findComponentMetadata, using the deployment unit metadata given at construction. It attaches the
 * result, and the first bean that fails aborts the loop with an exception naming that bean.
 */
package com.bea.core.repackaged.springframework.jee.inject;

import com.bea.core.repackaged.apache.commons.logging.Log;
import com.bea.core.repackaged.apache.commons.logging.LogFactory;
import com.bea.core.repackaged.springframework.beans.factory.support.AbstractBeanDefinition;
import com.bea.core.repackaged.springframework.util.ClassUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Contributes metadata for registered bean definitions, resolving each bean class
 * and running the configured processors on it.
 */
public class BeanDefinitionAnnotationComponentContributor extends
	ChainedProcessorsComponentContributor {

    private static final Log log = LogFactory.getLog(BeanDefinitionAnnotationComponentContributor.class);

    /**
     * Passed unchanged to every findComponentMetadata call, so an overriding newJsr250Metadata
     * receives it as its dum argument.
     */
    DeploymentUnitMetadata deploymentUnitMetadata;
    
    /**
     * Keeps registration order, so contribute attaches metadata in that order; registering a name
     * again replaces its definition but keeps the original position.
     */
    private Map<String, AbstractBeanDefinition> beanDefinitions = new LinkedHashMap<String, AbstractBeanDefinition>();

    public BeanDefinitionAnnotationComponentContributor(
            DeploymentUnitMetadata deploymentUnitMetadata) {
        this.deploymentUnitMetadata = deploymentUnitMetadata;
    }

    public void register(String beanName, AbstractBeanDefinition bd) {
        beanDefinitions.put(beanName, bd);
    }

    public void registerMap(Map<String, AbstractBeanDefinition> definitionMap) {
        beanDefinitions.putAll(definitionMap);
    }

    @Override
    public void contribute(Enricher enricher) {
        boolean debug = log.isDebugEnabled();
        for (String beanName : beanDefinitions.keySet()) {
            AbstractBeanDefinition definition = beanDefinitions.get(beanName);
            if (debug) {
                log.debug("Examining metadata for " + definition);
            }
            try {
                // Uses the class already held by the definition when present; otherwise it loads
                // the class by its stored name, which can throw ClassNotFoundException.
                Class resolvedBeanClass = 
                    (definition.hasBeanClass() ? definition.getBeanClass() :
                     ClassUtils.forName(definition.getBeanClassName()));
                enricher.attach(findComponentMetadata(beanName, resolvedBeanClass,
                        deploymentUnitMetadata));
            } catch (IllegalStateException ex) {
                // Any IllegalStateException raised in the try block, including from the processors
                // or attach, is rewrapped with the bean name, so the message always speaks of
                // class resolution.
                throw new IllegalStateException(
                        "Cannot resolve bean class for bean named '" + beanName
                        + "'", ex);
            } catch (ClassNotFoundException ex) {
                // contribute declares no checked exceptions, so a missing class is rethrown as an
                // unchecked IllegalArgumentException carrying the bean name.
                throw new IllegalArgumentException(
                        "Cannot resolve bean class for bean named '" + beanName + "'", ex);
            }
        }
    }
}
