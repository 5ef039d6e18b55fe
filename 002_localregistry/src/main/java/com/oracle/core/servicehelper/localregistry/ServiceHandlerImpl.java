package com.oracle.core.servicehelper.localregistry;

import com.bea.core.servicehelper.ServiceHandle;
import com.bea.core.servicehelper.ServiceHandler;
import com.bea.core.servicehelper.ServiceHelperException;
import com.bea.core.servicehelper.ServiceHelperHandle;
import com.bea.core.servicehelper.ServiceMonitor;
import com.bea.core.servicehelper.internal.CommonUtils;
import com.bea.core.servicehelper.internal.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Local in-process service registry. A single lock, registryLock, guards the registry, the
 * listeners, the id counter and every handle's match state. Setter calls made from inside
 * addEntry, removeEntry, setFilter and postInitialRun run while that lock is held. Monitor calls
 * are collected under the lock and made only after it is released.
 */
public class ServiceHandlerImpl implements ServiceHandler
{
    /**
     * Besides guarding shared state, this object is the wait/notifyAll monitor that
     * internalWaitForObject blocks on, so waiting releases it for registrations and removals.
     */
    private final Object registryLock = new Object();
    private HashSet<RegistryEntry> registry = new HashSet<RegistryEntry>();
    private HashSet<ServiceHelperHandleImpl> listeners = new HashSet<ServiceHelperHandleImpl>();
    /**
     * Starts at 1 and is only read and incremented under registryLock, so each advertised entry
     * gets a distinct id that grows in advertise order. A handle with no match reports -1 instead.
     */
    private long currentServiceId = 1;

    /**
     * Called internal to make sure that the service object matches the
     * constraints provided
     * @param clazzNames The class names to check
     * @param service The service to check
     * @throws ServiceHelperException On class load or class match problems
     */
    private static void checkService(String clazzNames[], Object service)
            throws ServiceHelperException
    {
        // Make sure the passed in parameter is an instanceof the given class
        ClassLoader serviceLoader = service.getClass().getClassLoader();
        Class<?> serviceClass = service.getClass();

        // Every name must load through the service class's own class loader (null, the bootstrap
        // loader, for a JDK class) and be a supertype of the service's class. A same-named class
        // from another loader fails the isAssignableFrom test. The first failing name throws, so
        // nothing is registered and no id is consumed.
        for (String clazzName : clazzNames) {
            Class<?> namedClass;

            try {
                namedClass = Class.forName(clazzName, false, serviceLoader);
            } catch (ClassNotFoundException e) {
                throw new ServiceHelperException("Can not find class " +
                                clazzName + " with classloader " + serviceLoader +
                                " while checking service object " + service, e);
            }

            if (!namedClass.isAssignableFrom(serviceClass)) {
                throw new ServiceHelperException("The service object " +
                                service + " of class " +
                                serviceClass.getName() + " is not of type " +
                                clazzName);
            }
        }
    }

    /**
     * Called to run the listeners to look for changes
     * @param entry Entry that was added or modified
     * @param add True if added, false if removed
     * @return All of the items that are to be called after the registry lock
     *         is released.
     */
    private List<ServiceHelperHandleImpl> runListeners(RegistryEntry entry,
            boolean add)
    {
        // Must be called with registryLock held. The returned listeners have had their state
        // updated already and only still need their monitor called, which the caller does after
        // leaving the lock.
        LinkedList<ServiceHelperHandleImpl> retVal =
                new LinkedList<ServiceHelperHandleImpl>();

        // Iterate over a copy of the listeners
        for (ServiceHelperHandleImpl listener :
                new HashSet<ServiceHelperHandleImpl>(listeners)) {
            // Handles closed by unregisterDependency may still be in the copied set, so they are
            // skipped here.
            if (listener.isClosed()) {
                continue;
            }

            // add is also true for a property change from modifyProperties. In that case addEntry
            // turns an entry that stopped matching into a removal.
            if (add) {
                if (listener.addEntry(entry, false)) {
                    retVal.add(listener);
                }
            } else {
                if (listener.removeEntry(entry)) {
                    retVal.add(listener);
                }
            }
        }

        return retVal;
    }

    @Override
    public ServiceHandle advertiseService(String clazzName, Object service)
        throws ServiceHelperException
    {
        // Rejected before checkService, which would fail on a null service.
        if ((clazzName == null) ||
            (service == null)) {
            throw new ServiceHelperException("The class name or the " +
                        "service was null: className=" + clazzName +
                        " service=" + service);
        }

        Map<String, Object> properties = new HashMap<String, Object>();
        String objectClasses[] = { clazzName };
        ServiceHandleImpl retVal;

        // Perform checks first just to make sure everything is valid
        checkService(objectClasses, service);

        // Add to the map before we assign an ID value
        properties.put("objectClass", objectClasses);

        List<ServiceHelperHandleImpl> monitorCalls;
        synchronized (registryLock) {
            // The id is taken and advanced inside the lock, so two concurrent advertisements never
            // share an id.
            RegistryEntry entry = new RegistryEntry(currentServiceId++,
                    properties, service);

            retVal = new ServiceHandleImpl(entry);

            registry.add(entry);

            if (Logger.isDebugEnabled()) {
                Logger.getLogger().debug("Added " + entry + " to registry with size " +
                        registry.size() + " and " + listeners.size() + " listeners");
            }

            // Listeners are updated in the same critical section as the registry insert, so no
            // registration can see the entry in the registry without also being offered it.
            monitorCalls = runListeners(entry, true);
        }

        // Call the monitors outside of the registry lock
        for (ServiceHelperHandleImpl monitorMe : monitorCalls) {
            // Runs outside registryLock, so monitor code that blocks or hands work to another
            // thread touching the registry does not hold the lock.
            monitorMe.callMonitor();
        }

        return retVal;
    }

    @Override
    public ServiceHandle advertiseService(String[] clazzNames,
                Map<String, Object> properties, Object service)
                throws ServiceHelperException
    {
        // Pre-condition checks
        if ((clazzNames == null) ||
            (service == null) ||
            (clazzNames.length <= 0)) {
            // clazzNames may be null on this path, so its length is worked out defensively just
            // for the message.
            int clazzLength = clazzNames == null ? 0 : clazzNames.length;

            throw new ServiceHelperException("The class names or the " +
                    "service was null: clazzNames=" + clazzNames +
                    " length=" + clazzLength + " service=" + service);
        }

        // Make a copy of the properties
        Map<String, Object> realProps = new HashMap<String, Object>();

        if (properties != null) {
            realProps.putAll(properties);
        }

        // The caller's array and map are copied so later changes to them do not reach the stored
        // entry. Any caller-supplied "objectClass" is then overwritten with the checked names.
        String clazzCopy[] = new String[clazzNames.length];

        System.arraycopy(clazzNames, 0, clazzCopy, 0, clazzNames.length);

        // Perform checks first just to make sure everything is valid
        checkService(clazzCopy, service);

        // Put in the object class property
        realProps.put("objectClass", clazzCopy);

        ServiceHandleImpl retVal;
        List<ServiceHelperHandleImpl> monitorCalls;

        // Add everything locked down
        synchronized (registryLock) {
            RegistryEntry entry = new RegistryEntry(currentServiceId++,
                    realProps, service);

            retVal = new ServiceHandleImpl(entry);

            registry.add(entry);

            if (Logger.isDebugEnabled()) {
                Logger.getLogger().debug("Added " + entry + " to registry with size " +
                        registry.size() + " and " + listeners.size() + " listeners");
            }

            monitorCalls = runListeners(entry, true);
        }

        // Call the monitors outside of the registry lock
        for (ServiceHelperHandleImpl monitorMe : monitorCalls) {
            monitorMe.callMonitor();
        }

        return retVal;
    }

    /**
     * Called to create a simple filter from the object class.
     * @param clazzName Class name, may be null if a filter is being used
     * @return Filter string
     */
    private static String createSimpleObjectClassFilter(String clazzName)
    {
        // A null class name gives a null filter, which Filter treats as matching every entry. For
        // example, "com.x.Foo" becomes "(objectClass=com.x.Foo)".
        if (clazzName == null) {
            return null;
        }

        return "(objectClass=" + clazzName + ")";
    }

    /**
     * No setter target, so the handle only tracks the best match for getters and waits.
     */
    @Override
    public ServiceHelperHandle registerDependency(String clazzName)
        throws ServiceHelperException
    {
        String filter = createSimpleObjectClassFilter(clazzName);

        return registerDependencyWithFilter(filter);
    }

    /**
     * Shorthand defaults are allowsNull=true, getAllMatchingServices=false, isDynamic=true,
     * separateThreads=false and no monitor.
     */
    @Override
    public ServiceHelperHandle registerDependency(String clazzName,
        String setterName, Object dependentObject)
        throws ServiceHelperException
    {
        String filter = createSimpleObjectClassFilter(clazzName);

        return registerDependency(filter, clazzName, setterName,
                dependentObject, true, false, true, false, null);
    }

    @Override
    public ServiceHelperHandle registerDependency(String filter,
        String clazzName, String setterName, Object dependentObject)
        throws ServiceHelperException
    {
        return registerDependency(filter, clazzName, setterName,
                dependentObject, true, false, true, false, null);
    }


    @Override
    public ServiceHelperHandle registerDependency(String filter,
        String clazzName, String setterName, Object dependentObject,
        boolean allowsNull)
        throws ServiceHelperException
    {
        return registerDependency(filter, clazzName, setterName,
                dependentObject, allowsNull, false, true, false, null);
    }

    @Override
    public ServiceHelperHandle registerDependency(String filter,
        String clazzName, String setterName, Object dependentObject,
        boolean allowsNull, boolean getAllMatchingServices)
        throws ServiceHelperException
    {
        return registerDependency(filter, clazzName, setterName,
                dependentObject, allowsNull, getAllMatchingServices, true, false, null);
    }

    @Override
    public ServiceHelperHandle registerDependencyWithFilter(String filter)
        throws ServiceHelperException
    {
        // No class name, setter name or target, so the handle gets no setter and is used only
        // through its getters and wait methods.
        return registerDependency(filter, null, null, null, true, false, true, false, null);
    }

    @Override
    public ServiceHelperHandle registerDependency(String filter,
            String clazzName, String setterName, Object dependentObject,
            boolean allowsNull, boolean getAllMatchingServices,
            boolean isDynamic, ServiceMonitor monitor)
            throws ServiceHelperException
    {
        return registerDependency(filter, clazzName, setterName,
                dependentObject, allowsNull, getAllMatchingServices, isDynamic,
                false, monitor);
    }

    @Override
    public ServiceHelperHandle registerDependency(String filter,
            String clazzName, String setterName, Object dependentObject,
            boolean allowsNull, boolean getAllMatchingServices,
            boolean isDynamic, boolean separateThreads, ServiceMonitor monitor)
            throws ServiceHelperException
    {
        // The setter lookup happens in the constructor, before the lock. A failed lookup throws
        // before the handle is added to the listeners.
        ServiceHelperHandleImpl retVal = new ServiceHelperHandleImpl(filter,
                clazzName, setterName, dependentObject, null, allowsNull,
                getAllMatchingServices, isDynamic, separateThreads, monitor);

        // Adding the listener and replaying the current registry happen under one lock hold, so no
        // advertise or unadvertise can slip between them and be missed or seen twice.
        synchronized (registryLock) {
            // Add the new listener
            listeners.add(retVal);

            // Now run through all of the items
            for (RegistryEntry entry :
                new HashSet<RegistryEntry>(registry)) {
                // Skip anything that has disappeared
                if (entry.isClosed()) {
                    continue;
                }

                // initialRun=true suppresses per-entry setter calls, and the return value is
                // ignored, so the monitor is not called for entries already present at
                // registration.
                retVal.addEntry(entry, true);
            }

            // Now that all of the data as been collected, take the top entry
            // and do the initial set call
            retVal.postInitialRun();
        }

        return retVal;
    }

    @Override
    public ServiceHelperHandle registerStaticDependency(String filter,
            String clazzName, String setterName, Class<?> dependentClass,
            boolean allowsNull, boolean getAllMatchingServices,
            boolean isDynamic, ServiceMonitor monitor)
            throws ServiceHelperException
    {
        // A static dependency has no target object and always calls the setter on the calling
        // thread.
        ServiceHelperHandleImpl retVal = new ServiceHelperHandleImpl(filter,
                clazzName, setterName, null, dependentClass, allowsNull,
                getAllMatchingServices, isDynamic, false, monitor);

        synchronized (registryLock) {
            // Add the new listener
            listeners.add(retVal);

            // Now run through all of the items
            for (RegistryEntry entry :
                new HashSet<RegistryEntry>(registry)) {
                // Skip anything that has disappeared
                if (entry.isClosed()) {
                    continue;
                }

                retVal.addEntry(entry, true);
            }

            // Now that all of the data as been collected, take the top entry
            // and do the initial set call
            retVal.postInitialRun();
        }

        return retVal;
    }

    /**
     * Called to sort a set of registry entries
     * @param entries Entries to sort
     * @return Entries sorted and in a list
     */
    private static List<RegistryEntry> sortEntries(Set<RegistryEntry> entries)
    {
        // Sorting uses RegistryEntry's natural ordering. Element 0 of the result is what handles
        // treat as the top entry.
        ArrayList<RegistryEntry> retVal =
                new ArrayList<RegistryEntry>(entries.size());

        // An empty input gives an empty list, never null, so callers can test size() without a
        // null check.
        if (entries.size() <= 0) {
            return retVal;
        }

        TreeSet<RegistryEntry> asTree = new TreeSet<RegistryEntry>(entries);

        for (RegistryEntry entry : asTree) {
            retVal.add(entry);
        }

        return retVal;
    }

    /**
     * Called to convert a series of entries to objects that can be used with
     * a setter
     * @param orderedMatches Already sorted matches
     * @param isAList True if it is a list
     * @return The map or list result
     */
    private static Object convertToMapOrList(List<RegistryEntry> orderedMatches,
            boolean isAList)
    {
        // The list keeps the sorted order. The map is keyed by service id in a HashMap, so it
        // carries no order. An empty input gives an empty collection rather than null.
        if (isAList) {
            ArrayList<Object> retVal = new ArrayList<Object>();

            for (RegistryEntry entry : orderedMatches) {
                retVal.add(entry.getServiceObject());
            }

            return retVal;
        }

        HashMap<Long, Object> retVal = new HashMap<Long, Object>();

        for (RegistryEntry entry : orderedMatches) {
            retVal.put(entry.getServiceIdentifier(), entry.getServiceObject());
        }

        return retVal;
    }

    /**
     * Tracks the registry entries that pass one filter and pushes changes to a setter and monitor.
     * matches and orderedMatches always hold the same entries. topEntry is orderedMatches.get(0),
     * or null when there are none. All of this state is read and written only under registryLock.
     */
    private class ServiceHelperHandleImpl
        implements ServiceHelperHandle
    {
        /**
         * Not final because setFilter replaces it.
         */
        private Filter filter;
        private final String clazzName;
        private final String setterName;
        private final Object dependentObject;
        private final boolean allowsNull;
        private final boolean getAllMatchingServices;
        private final boolean isDynamic;
        private final boolean separateThread;
        private final ServiceMonitor monitor;

        private final Method setter;
        private final boolean isAList;

        /**
         * The set gives constant-time membership tests. orderedMatches is rebuilt from it after
         * every change.
         */
        private final Set<RegistryEntry> matches =
                new HashSet<RegistryEntry>();
        private List<RegistryEntry> orderedMatches =
                new LinkedList<RegistryEntry>();
        private RegistryEntry topEntry;

        private boolean closed = false;

        private ServiceHelperHandleImpl(String paramFilter, String paramClazzName,
                String paramSetterName, Object paramDependentObject,
                Class<?> dependentClass, boolean paramAllowsNull,
                boolean paramGetAllMatchingServices, boolean paramIsDynamic,
                boolean paramSeparateThread, ServiceMonitor paramMonitor)
                        throws ServiceHelperException
        {
            clazzName = paramClazzName;
            setterName = paramSetterName;
            dependentObject = paramDependentObject;
            allowsNull = paramAllowsNull;
            getAllMatchingServices = paramGetAllMatchingServices;
            isDynamic = paramIsDynamic;
            separateThread = paramSeparateThread;
            monitor = paramMonitor;

            // Always create a filter.  It may just be a null filter matching
            // everything
            filter = new Filter(paramFilter);

            // Find the matching setter method
            LinkedList<String> clazzNames = null;

            // If getting all matching services, the setter takes a Map or a List
            if (getAllMatchingServices) {
                // When all matches are wanted, the setter is looked up by a Map or List parameter,
                // and clazzName plays no part in finding it.
                clazzNames = new LinkedList<String>();
                clazzNames.add(Map.class.getName());
                clazzNames.add(List.class.getName());
            }

            // Want to fall back on the passed in class name
            if ((clazzNames == null) &&
                (clazzName != null)) {
                clazzNames = new LinkedList<String>();
                clazzNames.add(clazzName);
            }

            // Only look for the setter when there are class names and a
            // target object or class
            if ((clazzNames != null) &&
                ((dependentObject != null) ||
                 (dependentClass != null))) {
                // Either dependentObject or dependentClass is non-null here, which covers both
                // instance and static dependencies.
                setter = CommonUtils.getSetter(setterName, clazzNames,
                        dependentObject, dependentClass);
            } else {
                setter = null;
            }

            // If getting all of the matches, look at the method to figure out
            // what type of object to map
            if ((setter != null) && getAllMatchingServices) {
                // Only meaningful with getAllMatchingServices. It decides whether the setter
                // receives a List or a Map of the matches.
                isAList = CommonUtils.isSetterAList(setter);
            } else {
                isAList = false;
            }
        }

        /**
         * Called to call the handle monitor
         */
        private void callMonitor()
        {
            CommonUtils.callMonitor(monitor, this, separateThread);
        }

        @Override
        public String getFilter()
        {
            synchronized (registryLock) {
                return filter.getOriginalFilterString();
            }
        }

        @Override
        public long getOSGiServiceIdentifier()
        {
            synchronized (registryLock) {
                if (topEntry == null) {
                    // -1 means no match. Real ids start at 1, so the two cannot be confused.
                    return -1L;
                }

                return topEntry.getServiceIdentifier();
            }
        }

        @Override
        public Object getServiceObject()
        {
            synchronized (registryLock) {
                if (topEntry == null) {
                    return null;
                }

                return topEntry.getServiceObject();
            }
        }

        /**
         * Re-evaluates the whole registry against a new filter. The setter and monitor are called
         * only when the sorted match list actually differs.
         */
        @Override
        public void setFilter(String paramFilter) throws ServiceHelperException
        {
            boolean callMonitor = false;

            try {
                synchronized (registryLock) {
                    if (closed) {
                        return;
                    }

                    // Always make sure the filter has changed before we
                    // perform this action
                    String originalFilterString = filter.getOriginalFilterString();

                    // Null-safe string comparison. An identical filter string returns at once
                    // without re-evaluating, but differently written equivalent filters are still
                    // re-run.
                    if (((paramFilter == null) &&
                         (originalFilterString == null)) ||
                         ((paramFilter != null) &&
                          (originalFilterString != null) &&
                          (paramFilter.equals(originalFilterString)))) {
                         return;
                    }

                    if (Logger.isDebugEnabled()) {
                        Logger.getLogger().debug("Changing filter from " +
                                filter.getOriginalFilterString() + " to " +
                                paramFilter);
                    }

                    // Need to create a new filter and then rerun all of the items
                    filter = new Filter(paramFilter);

                    // Now run through all of the matches
                    List<RegistryEntry> oldMatches = sortEntries(matches);
                    // The registry is read directly rather than copied because registryLock is
                    // held for the whole scan.
                    HashSet<RegistryEntry> unsortedNewMatches = new HashSet<RegistryEntry>();

                    // Run through all of the items in the registry to find
                    // the matches of the new filter
                    for (RegistryEntry entry : registry) {
                        // Does it still match the filter?
                        if (filter.doesMatch(entry.getMatchingMap())) {
                            unsortedNewMatches.add(entry);
                        }
                    }

                    // Sort the new matches
                    List<RegistryEntry> newMatches = sortEntries(unsortedNewMatches);

                    // Now that all of the new matches are in, find all of the
                    // differences
                    boolean haveMatchesChanged = false;

                    // Both lists are sorted, so a position-by-position comparison is enough. For
                    // example, old [A,B] and new [A,C] differ at index 1.
                    if (oldMatches.size() == newMatches.size()) {
                        // Same sized list, compare each item
                        for (int lcv = 0; lcv < oldMatches.size(); lcv++) {
                            RegistryEntry oldEntry = oldMatches.get(lcv);
                            RegistryEntry newEntry = newMatches.get(lcv);

                            if (!oldEntry.equals(newEntry)) {
                                haveMatchesChanged = true;

                                break;
                            }
                        }
                    } else {
                        haveMatchesChanged = true;
                    }

                    // If they have not really changed, then we can exit
                    if (!haveMatchesChanged) {
                        if (Logger.isDebugEnabled()) {
                            Logger.getLogger().debug("The actual set of matches for listener " +
                                    this + " has not changed");
                        }

                        return;
                    }

                    if (Logger.isDebugEnabled()) {
                        Logger.getLogger().debug("The set of matches for listener " +
                                this + " has changed");
                    }

                    // Store the new matches.  This sorted list
                    // is what will be given to the user
                    matches.clear();
                    matches.addAll(newMatches);
                    orderedMatches = newMatches;

                    // Note whether the top match has changed
                    boolean hasTopEntryChanged = false;

                    // The top entry changes when matches go from empty to non-empty, from
                    // non-empty to empty, or when a different entry sorts first. For example, old
                    // top A and new matches [A,C] leaves the top unchanged.
                    if ((topEntry == null) &&
                        (orderedMatches.size() > 0)) {
                        topEntry = orderedMatches.get(0);

                        hasTopEntryChanged = true;
                    } else if (topEntry != null) {
                        // Something changed
                        if (orderedMatches.size() <= 0) {
                            topEntry = null;

                            hasTopEntryChanged = true;
                        } else {
                            RegistryEntry candidateForChange = orderedMatches.get(0);

                            if (!topEntry.equals(candidateForChange)) {
                                topEntry = candidateForChange;

                                hasTopEntryChanged = true;
                            }
                        }
                    }

                    // All list changes will be resolved
                    // When getting single values, if the top has not changed,
                    // don't do anything
                    // There also has to be the non-null option so this is only
                    // valid in cases where we have gotten some entries back from
                    // the loop above
                    if (!isDynamic ||
                        (setter == null) ||
                        (!getAllMatchingServices && !hasTopEntryChanged) ||
                        (!allowsNull && (matches.size() <= 0))) {
                        // Can't call the user
                        if (monitor != null) {
                            // Even when the setter is skipped, a changed match list still triggers
                            // the monitor, so monitors hear about changes the setter ignores.
                            callMonitor = true;
                        }

                        if (Logger.isDebugEnabled()) {
                            Logger.getLogger().debug("In change filter not calling user code isDynamic=" +
                                    isDynamic + " setter=" + setter + " getAllMatchingServices=" +
                                    getAllMatchingServices + " hasTopEntryChanged=" + hasTopEntryChanged +
                                    " allowsNull=" + allowsNull + " matches.size=" + matches.size());
                        }

                        return;
                    }

                    // Get the values to set
                    Object setterValue;

                    if (getAllMatchingServices) {
                        setterValue = convertToMapOrList(orderedMatches, isAList);
                    } else if (topEntry == null) {
                        setterValue = null;
                    } else {
                        setterValue = topEntry.getServiceObject();
                    }

                    // Call the user code
                    try {
                        // Unlike addEntry and removeEntry, a setter failure here reaches the
                        // caller. The new filter and matches are already stored. callMonitor is
                        // set only after this call, so the monitor is not called on failure.
                        CommonUtils.callSetter(dependentObject, setter,
                                setterValue, separateThread);
                    } catch (ServiceHelperException she) {
                        if (Logger.isDebugEnabled()) {
                            Logger.getLogger().debug("User code failed in setFilter",
                                    she);
                        }

                        throw she;
                    }

                    if (monitor != null) {
                        callMonitor = true;
                    }
                }
            } finally {
                // Always make sure to call the monitor if necessary
                if (callMonitor) {
                    // Runs in finally, after the synchronized block has exited, so the monitor is
                    // called without holding registryLock.
                    callMonitor();
                }
            }
        }

        /**
         * Checked the state
         * @return the closed
         */
        private boolean isClosed()
        {
            return closed;
        }

        @Override
        public void unregisterDependency()
        {
            boolean callMonitor = false;

            // Always clean up the monitor calls and the list
            synchronized (registryLock) {
                // Removing the listener and marking it closed under the lock stops runListeners
                // from updating it again.
                listeners.remove(this);
                closed = true;

                // Clearing with a null entry can push a final value to a dynamic setter. With
                // allowsNull it passes null for a single value, or an empty collection when all
                // matches are wanted.
                callMonitor = removeEntry(null);

                // Wake everyone up who is waiting
                registryLock.notifyAll();
            }

            // Must be done outside of the lock
            if (callMonitor) {
                callMonitor();
            }
        }

        /**
         * An internal call to wait for a service object to come through
         * to this entry.  The type parameter determines what kind
         * of object is returned
         * @param timeout Time to wait
         * @param type Type of object to return
         * @return The appropriate object based on the type parameter
         * @throws ServiceHelperException On any error condition such
         *         as being closed or time outs
         * @throws InterruptedException On interrupts
         */
        private Object internalWaitForObject(long timeout, int type)
                throws ServiceHelperException, InterruptedException
        {
            // timeout is in milliseconds. A value of 0 or less with no current match throws at
            // once rather than calling wait(0), which would block indefinitely.
            long currentTimeout = timeout;

            synchronized (registryLock) {
                while (true) {
                    // Checked first, so the notifyAll from unregisterDependency ends every wait
                    // with an exception.
                    if (closed) {
                        throw new ServiceHelperException(
                                "Handle was closed before a service became available");
                    }

                    if (topEntry != null) {
                        // Found what we are looking for
                        switch (type) {
                            case RAW_TYPE :
                                return topEntry.getServiceObject();

                            case MAP_TYPE :
                                return convertToMapOrList(orderedMatches, false);

                            case LIST_TYPE :
                                return convertToMapOrList(orderedMatches, true);

                            default :
                                throw new ServiceHelperException("Unknown type " + type);
                        }
                    }

                    // Keep looking
                    if (currentTimeout <= 0) {
                        // The loop re-checks after every wakeup, so spurious or unrelated
                        // notifyAll calls only shorten the remaining time.
                        throw new ServiceHelperException(
                                "Did not find object in " + timeout +
                                " milliseconds");
                    }

                    long currentTime = System.currentTimeMillis();

                    // wait releases registryLock, which lets the registration that sets topEntry
                    // run and then notifyAll.
                    registryLock.wait(currentTimeout);

                    // For example, a 1000 ms timeout that wakes after 300 ms loops again with 700
                    // ms left.
                    currentTime = System.currentTimeMillis() - currentTime;

                    // Reduce the remaining time by the time spent waiting
                    currentTimeout -= currentTime;
                }
            }
        }

        @Override
        public Object waitForServiceObject(long timeout)
            throws InterruptedException, ServiceHelperException
        {
            return internalWaitForObject(timeout, RAW_TYPE);
        }

        @Override
        public Map<Long, Object> waitForServiceObjects(long timeout)
            throws InterruptedException, ServiceHelperException
        {
            // MAP_TYPE always yields a HashMap keyed by Long service ids, so this cast holds.
            return (Map<Long, Object>) internalWaitForObject(timeout,
                        MAP_TYPE);
        }

        @Override
        public List<Object> waitForServiceObjectsAsList(long timeout)
            throws InterruptedException, ServiceHelperException
        {
            return (List<Object>) internalWaitForObject(timeout, LIST_TYPE);
        }

        /**
         * This is called to notify this handle of a change that happened to
         * the registry.
         * @param entry Entry that was added or modified
         * @param initialRun True if we are running through and adding the
         *        initial items from the registry
         * @return True if the monitor should be called
         */
        private boolean addEntry(RegistryEntry entry, boolean initialRun)
        {
            // False until we really care to call the monitor
            boolean callMonitor = false;

            // Called under registryLock, both for new entries and for entries whose properties
            // changed. The return value tells runListeners whether to call the monitor later.
            if (Logger.isDebugEnabled()) {
                Logger.getLogger().debug("listener " + this + " is adding entry " +
                        entry + " initialRun is " + initialRun);
            }

            // See if the filter matches what we have
            if (!filter.doesMatch(entry.getMatchingMap())) {
                if (Logger.isDebugEnabled()) {
                    Logger.getLogger().debug("listener " + this + " does not match filter");
                }

                // If the entry used to match, it no longer does
                if (matches.contains(entry)) {
                    // Treat it as a removal
                    callMonitor = removeEntry(entry);
                }

                // An entry that used to match but no longer passes after a property change is
                // handled as a removal.
                return callMonitor;
            }

            // An existing entry was modified
            if (matches.contains(entry)) {
                if (Logger.isDebugEnabled()) {
                    Logger.getLogger().debug("listener " + this + " is modifying an existing entry");
                }

                // Replace it in the list.  This may cause the order to change
                matches.remove(entry);
                // The set size is unchanged on this path, so oldList and orderedMatches have the
                // same length in the loop below.
                matches.add(entry);

                List<RegistryEntry> oldList = orderedMatches;

                orderedMatches = sortEntries(matches);

                // See if anything has changed
                boolean orderChanged = false;

                for (int index = 0; index < oldList.size(); index++) {
                    RegistryEntry oldEntry = oldList.get(index);
                    RegistryEntry newEntry = orderedMatches.get(index);

                    if (!oldEntry.equals(newEntry)) {
                        orderChanged = true;

                        break;
                    }
                }

                // If no item moved, no point to do anything else
                if (!orderChanged) {
                    return callMonitor;
                }

                // Something in the list changed
                RegistryEntry oldTopEntry = topEntry;
                RegistryEntry newTopEntry = orderedMatches.get(0);
                boolean topEntryModified = false;

                // oldTopEntry is non-null here because matches already contained the entry.
                if (!oldTopEntry.equals(newTopEntry)) {
                    topEntry = newTopEntry;
                    topEntryModified = true;
                }

                // If initial run call no one.  Allow the order to be set and
                // the lists to be passed in but no setter calls should be made
                if (!initialRun &&
                    (isDynamic) &&
                    ((isAList) ||
                     (topEntryModified))) {
                    // Have to call all of the setters, both the handle one and
                    // the monitor
                    // All items that have changed are contained in the orderedMatches
                    // except that the property objects in each entry could have
                    // changed
                    if (setter != null) {
                        Object setterValue = null;

                        if (getAllMatchingServices) {
                            // Only need to do this for list objects which
                            // we let through.  The list could have changed
                            // the order of the elements but nothing has been
                            // added or removed
                            if (isAList) {
                                setterValue = convertToMapOrList(orderedMatches,
                                            isAList);
                            }
                        } else {
                            setterValue = topEntry.getServiceObject();
                        }

                        // A Map-shaped all-services setter is not called on a reorder, because its
                        // ids and objects are unchanged. setterValue stays null in that case.
                        if (setterValue != null) {
                            try {
                                CommonUtils.callSetter(dependentObject,
                                        setter, setterValue, separateThread);
                            } catch (ServiceHelperException she) {
                                // Never let this exception escape
                                System.out.println("User exception caught: " +
                                        she.getMessage());
                                // Setter failures are printed and swallowed, so one failing
                                // dependent does not stop runListeners from updating the rest.
                                CommonUtils.printThrowable(she);
                            }
                        }
                    }

                    if (monitor != null) {
                        callMonitor = true;
                    }
                }

                return callMonitor;
            }

            if (Logger.isDebugEnabled()) {
                Logger.getLogger().debug("listener " + this + " is adding a new entry");
            }

            // Add the new entry into the set.  It will cause the order to
            // change
            matches.add(entry);

            orderedMatches = sortEntries(matches);

            // Safe because an entry was just added.
            RegistryEntry newTopEntry = orderedMatches.get(0);
            boolean topEntryModified = false;

            if ((topEntry == null) ||
                (!topEntry.equals(newTopEntry))) {
                topEntryModified = true;
                topEntry = newTopEntry;
            }

            // If there is no change or this is the initial run, then nothing
            // to do
            if ((!initialRun) &&
                 (isDynamic) &&
                 ((getAllMatchingServices) ||
                  (topEntryModified)) &&
                 (setter != null)) {
                // Get the values to set
                Object setterValue;

                if (getAllMatchingServices) {
                    setterValue = convertToMapOrList(orderedMatches, isAList);
                } else {
                    setterValue = topEntry.getServiceObject();
                }

                // Call the user code
                try {
                    CommonUtils.callSetter(dependentObject, setter,
                            setterValue, separateThread);
                } catch (ServiceHelperException she) {
                    if (Logger.isDebugEnabled()) {
                        Logger.getLogger().debug("User exception caught in " + this);
                    }

                    CommonUtils.printThrowable(she);
                }

                if (monitor != null) {
                    callMonitor = true;
                }

                // Wake everyone up who is waiting
                registryLock.notifyAll();

                return callMonitor;
            } else if (!initialRun) {
                // When the setter is not called outside the initial run, the monitor still fires
                // if the top changed or all matches are wanted.
                if ((monitor != null) &&
                    ((topEntryModified) ||
                     (getAllMatchingServices))) {
                    callMonitor = true;
                }
            }

            if (Logger.isDebugEnabled()) {
                Logger.getLogger().debug("Not calling setter initialRun=" +
                        initialRun + " isDynamic=" + isDynamic +
                        " getAllMatchingServices=" + getAllMatchingServices +
                        " topEntryModified=" + topEntryModified +
                        " setter=" + setter);
            }

            // Wake everyone up who is waiting
            registryLock.notifyAll();

            // notifyAll was issued on both return paths because topEntry is non-null after an add,
            // which satisfies any waiter.
            return callMonitor;
        }

        /**
         * This is called to notify this handle of a change that happened to
         * the registry
         * @param entry Entry that was removed or is null if all entries
         *        are to be removed
         * @return True if the monitor should be called
         */
        private boolean removeEntry(RegistryEntry entry)
        {
            // Called under registryLock. A null entry clears every match, which is used when the
            // handle is closed.
            boolean callMonitor = false;

            if (Logger.isDebugEnabled()) {
                Logger.getLogger().debug("listener " + this + " is removing entry " + entry);
            }

            // Do not notify on unmatches unless we had an entry and
            // it no longer matches
            if ((entry != null) &&
                (!matches.contains(entry))) {
                // Entries that never matched are ignored, so an entry unadvertised more than once
                // is harmless.
                return callMonitor;
            }

            boolean topEntryChanged = false;

            if (entry != null) {
                // Remove an entry from the set
                matches.remove(entry);
                // After this, topEntry becomes null only if nothing is left. Otherwise it becomes
                // the new first element.
                orderedMatches = sortEntries(matches);

                // See if we have a new top entry
                if (matches.size() <= 0) {
                    topEntryChanged = true;
                    topEntry = null;
                } else {
                    RegistryEntry newTopEntry = orderedMatches.get(0);

                    // Note if there was an actual change
                    if (!newTopEntry.equals(topEntry)) {
                        topEntryChanged = true;
                        topEntry = newTopEntry;
                    }
                }
            } else {
                // Removing all of the items
                if (orderedMatches.size() > 0) {
                    // Clearing an already empty handle does not count as a top-entry change.
                    topEntryChanged = true;
                    topEntry = null;
                }

                matches.clear();
                orderedMatches = sortEntries(matches);
            }

            // The case of no match is kept out if we do not allow for null
            if (isDynamic && (setter != null) &&
                    ((topEntry != null) || allowsNull)) {
                // Changing all functions with gets and lists.  As long
                // as there is a match or we are allowing for null
                if ((!getAllMatchingServices) && (topEntryChanged)) {
                    // Without allowsNull, losing the last match skips the setter, so the dependent
                    // keeps its last value.
                    Object setterValue;

                    if (topEntry == null) {
                        setterValue = null;
                    } else {
                        setterValue = topEntry.getServiceObject();
                    }

                    try {
                        CommonUtils.callSetter(dependentObject, setter, setterValue,
                                separateThread);
                    } catch (ServiceHelperException she) {
                        // Never let this exception escape
                        System.out.println("User exception caught: " +
                                she.getMessage());
                        CommonUtils.printThrowable(she);
                    }
                } else if (getAllMatchingServices) {
                    // Always run the setter since an entry was changed
                    // We know that if the list is empty and we do not allow
                    // null set that the large if above filtered this out
                    Object setterValue = convertToMapOrList(orderedMatches,
                            isAList);

                    // With all matches wanted, the setter is called on every removal of a matched
                    // entry, even when the top did not change. The monitor below still fires only
                    // on a top change.
                    try {
                        CommonUtils.callSetter(dependentObject, setter, setterValue,
                            separateThread);
                    } catch (ServiceHelperException she) {
                        // Never let this exception escape
                        System.out.println("User exception caught: " +
                                she.getMessage());
                        CommonUtils.printThrowable(she);
                    }
                }

                // Need to make sure we call the monitor
                if ((topEntryChanged) && (monitor != null)) {
                    callMonitor = true;
                }
            } else if ((topEntryChanged) && (monitor != null)) {
                // We just have the monitor that needs to be called
                callMonitor = true;
            }

            return callMonitor;
        }

        /**
         * Called after the first pass through has been completed.  We do the
         * first call to the user dependency to set this information
         */
        private void postInitialRun()
        {
            // With no initial match, the setter is not called, even if allowsNull is set.
            if ((topEntry == null) || (setter == null)) {
                // Nothing to set
                return;
            }

            List<RegistryEntry> orderedMatchesClone = new LinkedList<RegistryEntry>(orderedMatches);
            Object setterValue;

            if (getAllMatchingServices) {
                setterValue = convertToMapOrList(orderedMatchesClone, isAList);
            } else {
                setterValue = topEntry.getServiceObject();
            }

            // Do not let a failure of the user setter escape the registration
            try {
                CommonUtils.callSetter(dependentObject, setter,
                        setterValue, separateThread);
            } catch (ServiceHelperException e) {
                // Printed rather than thrown, so registration still returns the handle even if the
                // first setter call fails.
                System.out.println("User error found in initial set call " +
                        e.getMessage());
                CommonUtils.printThrowable(e);
            }
        }

        @Override
        public String toString()
        {
            return "ServiceHelperHandleImpl(clazzName=" + clazzName + "," +
                    "setterName=" + setterName + "," +
                    "dependentObject=" + dependentObject + "," +
                    "allowsNull=" + allowsNull + "," +
                    "getAllMatchingServices=" + getAllMatchingServices + "," +
                    "isDynamic=" + isDynamic + "," +
                    "monitor=" + monitor + "," +
                    "isAList=" + isAList + "," +
                    System.identityHashCode(this) + ")";
        }

        /**
         * Selectors for internalWaitForObject: the raw top object, a Map of all matches, or a List
         * of all matches.
         */
        private static final int RAW_TYPE = 0;
        private static final int MAP_TYPE = 1;
        private static final int LIST_TYPE = 2;
    }

    /**
     * Handle for an advertised entry in the local registry
     */
    private class ServiceHandleImpl
        implements ServiceHandle
    {
        /**
         * Set by unadvertise. After that, property reads return null and modifications are
         * ignored.
         */
        private boolean closed = false;
        private final RegistryEntry entry;

        /**
         * Constructor
         * @param paramEntry Entry
         */
        private ServiceHandleImpl(RegistryEntry paramEntry)
        {
            entry = paramEntry;
        }

        @Override
        public Map<String, Object> getCurrentProperties()
        {
            if (closed) {
                return null;
            }

            return entry.getProperties();
        }

        /**
         * Called internally to actually modify the properties
         * @param properties New properties
         * @throws ServiceHelperException On error
         */
        private void internalModifyProperties(Map<String, Object> properties)
                throws ServiceHelperException
        {
            // Make sure the original object class, etc. are always in place
            // even if the input version is faulty
            Map<String, Object> originalProperties = entry.getProperties();

            // The caller's map is copied, so later changes to it do not reach the entry.
            HashMap<String, Object> newProperties = new HashMap<String, Object>(properties);

            // objectClass and service.id are always restored from the current properties. For
            // example, {objectClass=X, rank=5} is stored as {objectClass=<original>,
            // service.id=<original>, rank=5}.
            newProperties.put("objectClass",
                    originalProperties.get("objectClass"));
            newProperties.put("service.id",
                    originalProperties.get("service.id"));
            entry.setProperties(newProperties);
        }

        @Override
        public void modifyProperties(Map<String, Object> properties)
        {
            if (closed) {
                return;
            }

            try {
                internalModifyProperties(properties);
            } catch (ServiceHelperException e) {
                // Report the problem but do not propagate the exception
                System.out.println("The properties map given to modify " +
                        "properties in " + this + " was invalid");
                CommonUtils.printThrowable(e);
            }

            List<ServiceHelperHandleImpl> monitorCalls;

            synchronized (registryLock) {
                // add=true re-evaluates each listener against the new properties. Listeners that
                // no longer match drop the entry, and the rest may reorder. This runs even if the
                // modification above failed.
                monitorCalls = runListeners(entry, true);
            }

            // Call the monitors outside of the registry lock
            for (ServiceHelperHandleImpl monitorMe : monitorCalls) {
                monitorMe.callMonitor();
            }
        }

        @Override
        public void unadvertise()
        {
            // closed is set and the entry removed before listeners run, so a concurrent
            // getCurrentProperties or modifyProperties stops acting on the entry.
            List<ServiceHelperHandleImpl> monitorCalls;

            // We have to notice the removal
            synchronized (registryLock) {
                // Close before we do anything
                closed = true;

                // Have to remove the entry
                registry.remove(entry);

                if (Logger.isDebugEnabled()) {
                    Logger.getLogger().debug("removed " + entry + " from registry.  Registry now size " +
                            registry.size() + " with " + listeners.size() + " listeners");
                }

                monitorCalls = runListeners(entry, false);
            }

            // Call the monitors outside of the registry lock
            for (ServiceHelperHandleImpl monitorMe : monitorCalls) {
                monitorMe.callMonitor();
            }
        }

        @Override
        public String toString()
        {
            // The identity hash tells apart handles for entries that print alike.
            return "ServiceHandleImpl(" + entry + "," +
                        System.identityHashCode(this) + ")";
        }
    }
}
