package com.bea.core.servicehelper;

import java.util.Map;

/**
 * A service registry: services are advertised under class names with properties, and
 * dependencies track the services that pass a filter, optionally pushing them into a setter.
 * Where a filter and a class name are both given, the filter selects the services and the class
 * name selects the setter. The defaults of the shorter forms are allowsNull=true,
 * getAllMatchingServices=false, isDynamic=true, separateThreads=false and no monitor.
 */
public interface ServiceHandler
{
    /**
     * @param clazzName Class name the service is advertised under
     * @param service The service, which must be of that type
     * @return Handle of the advertised service
     * @throws ServiceHelperException On a null argument or a name the service does not match
     */
    public ServiceHandle advertiseService(String clazzName, Object service)
        throws ServiceHelperException;

    /**
     * @param clazzNames Class names the service is advertised under
     * @param properties Properties of the service, may be null
     * @param service The service, which must be of every one of those types
     * @return Handle of the advertised service
     * @throws ServiceHelperException On a null argument or a name the service does not match
     */
    public ServiceHandle advertiseService(String[] clazzNames,
                Map<String, Object> properties, Object service)
                throws ServiceHelperException;

    /**
     * @param clazzName Class name to track, null for every service
     * @return Handle without a setter
     * @throws ServiceHelperException On failure
     */
    public ServiceHelperHandle registerDependency(String clazzName)
        throws ServiceHelperException;

    /**
     * @param clazzName Class name to track and setter parameter type
     * @param setterName Name of the setter on dependentObject
     * @param dependentObject Object receiving the top match
     * @return Handle of the dependency
     * @throws ServiceHelperException If no such setter exists
     */
    public ServiceHelperHandle registerDependency(String clazzName,
        String setterName, Object dependentObject)
        throws ServiceHelperException;

    /**
     * @param filter LDAP-style filter, null for every service
     * @param clazzName Setter parameter type
     * @param setterName Name of the setter on dependentObject
     * @param dependentObject Object receiving the top match
     * @return Handle of the dependency
     * @throws ServiceHelperException On a bad filter or if no such setter exists
     */
    public ServiceHelperHandle registerDependency(String filter,
        String clazzName, String setterName, Object dependentObject)
        throws ServiceHelperException;

    /**
     * As {@link #registerDependency(String, String, String, Object)}.
     * @param allowsNull Whether the setter is called with null when the last match goes
     */
    public ServiceHelperHandle registerDependency(String filter,
        String clazzName, String setterName, Object dependentObject,
        boolean allowsNull)
        throws ServiceHelperException;

    /**
     * As {@link #registerDependency(String, String, String, Object, boolean)}.
     * @param getAllMatchingServices Whether the setter takes every match as a List or a Map
     */
    public ServiceHelperHandle registerDependency(String filter,
        String clazzName, String setterName, Object dependentObject,
        boolean allowsNull, boolean getAllMatchingServices)
        throws ServiceHelperException;

    /**
     * @param filter LDAP-style filter, null for every service
     * @return Handle without a setter
     * @throws ServiceHelperException On a bad filter
     */
    public ServiceHelperHandle registerDependencyWithFilter(String filter)
        throws ServiceHelperException;

    /**
     * As {@link #registerDependency(String, String, String, Object, boolean, boolean)}.
     * @param isDynamic Whether the setter is called on changes after registration
     * @param monitor Told of changes, may be null
     */
    public ServiceHelperHandle registerDependency(String filter,
            String clazzName, String setterName, Object dependentObject,
            boolean allowsNull, boolean getAllMatchingServices,
            boolean isDynamic, ServiceMonitor monitor)
            throws ServiceHelperException;

    /**
     * As {@link #registerDependency(String, String, String, Object, boolean, boolean, boolean,
     * ServiceMonitor)}.
     * @param separateThreads Whether setters and monitor run on a new thread
     */
    public ServiceHelperHandle registerDependency(String filter,
            String clazzName, String setterName, Object dependentObject,
            boolean allowsNull, boolean getAllMatchingServices,
            boolean isDynamic, boolean separateThreads, ServiceMonitor monitor)
            throws ServiceHelperException;

    /**
     * As {@link #registerDependency(String, String, String, Object, boolean, boolean, boolean,
     * ServiceMonitor)}, with a static setter on dependentClass.
     */
    public ServiceHelperHandle registerStaticDependency(String filter,
            String clazzName, String setterName, Class<?> dependentClass,
            boolean allowsNull, boolean getAllMatchingServices,
            boolean isDynamic, ServiceMonitor monitor)
            throws ServiceHelperException;
}
