package com.bea.core.servicehelper;

/**
 * Told when the services matched by a dependency handle have changed.
 */
public interface ServiceMonitor
{
    /**
     * Called after the matches of a handle changed, never while the registry lock is held.
     * @param handle The handle whose matches changed
     */
    public void serviceChanged(ServiceHelperHandle handle);
}
