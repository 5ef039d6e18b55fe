package com.oracle.core.servicehelper.localregistry;

import java.util.Map;

/**
 * One advertised service: its id, its properties (with service.id set to the id) and the service
 * object. The natural order puts the highest service.ranking (an Integer, otherwise 0) first and
 * then the lowest id, so the first entry of a sorted set is the top match. Equality and hashing
 * are by identity, so they do not change when the properties do.
 */
class RegistryEntry implements Comparable<RegistryEntry>
{
    private final long id;
    private final Object service;
    /**
     * Replaced by setProperties, which runs outside the registry lock.
     */
    private volatile Map<String, Object> properties;
    /**
     * Nothing closes an entry at present; unadvertise removes it from the registry instead.
     */
    private boolean closed;

    /**
     * @param paramId The service id
     * @param paramProperties Properties; service.id is put into this map
     * @param paramService The service object
     */
    RegistryEntry(long paramId, Map<String, Object> paramProperties, Object paramService)
    {
        id = paramId;
        service = paramService;
        paramProperties.put("service.id", id);
        properties = paramProperties;
    }

    /**
     * @return The properties the filters are matched against
     */
    Map<String, Object> getMatchingMap()
    {
        return properties;
    }

    /**
     * @return The current properties
     */
    Map<String, Object> getProperties()
    {
        return properties;
    }

    /**
     * @param paramProperties The new properties, already holding objectClass and service.id
     */
    void setProperties(Map<String, Object> paramProperties)
    {
        properties = paramProperties;
    }

    long getServiceIdentifier()
    {
        return id;
    }

    Object getServiceObject()
    {
        return service;
    }

    boolean isClosed()
    {
        return closed;
    }

    private int getRanking()
    {
        Object ranking = properties.get("service.ranking");

        return (ranking instanceof Integer) ? (Integer) ranking : 0;
    }

    @Override
    public int compareTo(RegistryEntry other)
    {
        int byRanking = Integer.compare(other.getRanking(), getRanking());

        if (byRanking != 0) {
            return byRanking;
        }

        return Long.compare(id, other.id);
    }

    @Override
    public String toString()
    {
        return "RegistryEntry(" + id + "," + service + ")";
    }
}
