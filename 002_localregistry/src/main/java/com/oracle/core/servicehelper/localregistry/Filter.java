package com.oracle.core.servicehelper.localregistry;

import com.bea.core.servicehelper.ServiceHelperException;

import java.util.Map;

import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;

/**
 * An LDAP-style filter over registry entry properties, for example
 * {@code (&(objectClass=com.x.Foo)(color=blue))}. Parsing and matching are done by the OSGi
 * framework filter, which needs no running framework. A null filter matches every entry.
 */
class Filter
{
    private final String originalFilterString;
    /**
     * Null when the filter string is null, meaning everything matches.
     */
    private final org.osgi.framework.Filter osgiFilter;

    /**
     * @param filter The filter string, may be null
     * @throws ServiceHelperException If the filter string is not valid
     */
    Filter(String filter) throws ServiceHelperException
    {
        originalFilterString = filter;
        osgiFilter = (filter == null) ? null : parse(filter);
    }

    private static org.osgi.framework.Filter parse(String filter)
            throws ServiceHelperException
    {
        try {
            return FrameworkUtil.createFilter(filter);
        } catch (InvalidSyntaxException e) {
            throw new ServiceHelperException("Invalid filter " + filter, e);
        }
    }

    /**
     * @return The filter string as given, may be null
     */
    String getOriginalFilterString()
    {
        return originalFilterString;
    }

    /**
     * @param properties Properties of an entry; keys are case sensitive
     * @return True if the properties pass the filter
     */
    boolean doesMatch(Map<String, Object> properties)
    {
        return (osgiFilter == null) || osgiFilter.matches(properties);
    }
}
