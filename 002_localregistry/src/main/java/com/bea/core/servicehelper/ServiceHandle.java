package com.bea.core.servicehelper;

import java.util.Map;

/**
 * Handle for one advertised service, used to read or change its properties and to withdraw it.
 */
public interface ServiceHandle
{
    /**
     * @return The current properties, including objectClass and service.id, or null once
     *         unadvertised
     */
    public Map<String, Object> getCurrentProperties();

    /**
     * Replaces the properties (objectClass and service.id are kept) and re-evaluates every
     * dependency against them. Ignored once unadvertised.
     * @param properties The new properties
     */
    public void modifyProperties(Map<String, Object> properties);

    /**
     * Removes the service from the registry and updates every dependency that matched it.
     */
    public void unadvertise();
}
