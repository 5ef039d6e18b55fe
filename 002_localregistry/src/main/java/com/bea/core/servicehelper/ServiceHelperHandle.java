package com.bea.core.servicehelper;

import java.util.List;
import java.util.Map;

/**
 * Handle for one registered dependency: the services that pass its filter, best match first.
 */
public interface ServiceHelperHandle
{
    /**
     * @return The filter string in use, null when everything matches
     */
    public String getFilter();

    /**
     * @return The service.id of the top match, or -1 when nothing matches
     */
    public long getOSGiServiceIdentifier();

    /**
     * @return The top matching service object, or null when nothing matches
     */
    public Object getServiceObject();

    /**
     * Replaces the filter and re-evaluates the registry against it.
     * @param filter The new LDAP-style filter, null to match everything
     * @throws ServiceHelperException On bad filter syntax or a failing setter
     */
    public void setFilter(String filter) throws ServiceHelperException;

    /**
     * Stops tracking, makes the last setter call and wakes every waiter with an exception.
     */
    public void unregisterDependency();

    /**
     * @param timeout Milliseconds to wait
     * @return The top matching service object
     * @throws InterruptedException If interrupted while waiting
     * @throws ServiceHelperException On time out or if the handle is unregistered
     */
    public Object waitForServiceObject(long timeout)
        throws InterruptedException, ServiceHelperException;

    /**
     * @param timeout Milliseconds to wait
     * @return All matching service objects keyed by service.id
     * @throws InterruptedException If interrupted while waiting
     * @throws ServiceHelperException On time out or if the handle is unregistered
     */
    public Map<Long, Object> waitForServiceObjects(long timeout)
        throws InterruptedException, ServiceHelperException;

    /**
     * @param timeout Milliseconds to wait
     * @return All matching service objects, best match first
     * @throws InterruptedException If interrupted while waiting
     * @throws ServiceHelperException On time out or if the handle is unregistered
     */
    public List<Object> waitForServiceObjectsAsList(long timeout)
        throws InterruptedException, ServiceHelperException;
}
