package com.bea.core.repackaged.springframework.jee.server;

import com.bea.core.repackaged.springframework.context.ApplicationContext;
import com.bea.core.repackaged.springframework.context.support.GenericApplicationContext;
import com.bea.core.repackaged.springframework.core.io.ResourceLoader;

/**
 * Creates a deployment context from Spring descriptors; the container chooses the implementation.
 */
public interface ContainerBootstrap {

	/**
	 * @param parent the server context, parent of the new context
	 * @param requiredLocations descriptors that must load
	 * @param optionalLocations descriptors loaded only when present
	 * @param resourceLoader loader of the deployment unit's resources, may be null
	 * @return the deployment context, not yet refreshed
	 */
	GenericApplicationContext bootstrap(ApplicationContext parent, String[] requiredLocations, String[] optionalLocations, ResourceLoader resourceLoader);
}
