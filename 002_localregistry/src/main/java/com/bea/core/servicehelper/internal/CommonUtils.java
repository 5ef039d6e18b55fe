package com.bea.core.servicehelper.internal;

import com.bea.core.servicehelper.ServiceHelperException;
import com.bea.core.servicehelper.ServiceHelperHandle;
import com.bea.core.servicehelper.ServiceMonitor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * Reflection and callback helpers: finding and calling dependency setters, calling monitors
 * (either on the calling thread or on a new one) and printing failures.
 */
public final class CommonUtils
{
    private CommonUtils()
    {
    }

    /**
     * Finds a public one-argument setter. The class names are tried in order and the parameter
     * type must have exactly that name. Without a dependent object the setter must be static.
     * @param setterName Name of the setter
     * @param clazzNames Acceptable parameter type names, in order of preference
     * @param dependentObject Object whose class is searched, or null for a static setter
     * @param dependentClass Class searched when dependentObject is null
     * @return The setter
     * @throws ServiceHelperException If there is no such setter
     */
    public static Method getSetter(String setterName, List<String> clazzNames,
            Object dependentObject, Class<?> dependentClass)
            throws ServiceHelperException
    {
        Class<?> target = (dependentObject != null) ? dependentObject.getClass() : dependentClass;

        for (String clazzName : clazzNames) {
            for (Method method : target.getMethods()) {
                if (method.getName().equals(setterName) &&
                    (method.getParameterCount() == 1) &&
                    method.getParameterTypes()[0].getName().equals(clazzName) &&
                    ((dependentObject != null) ||
                     Modifier.isStatic(method.getModifiers()))) {
                    return method;
                }
            }
        }

        throw new ServiceHelperException("No public " +
                ((dependentObject == null) ? "static " : "") + "method " + setterName +
                " taking one of " + clazzNames + " in " + target.getName());
    }

    /**
     * @param setter A setter found for all matching services
     * @return True if it takes a List, false if it takes a Map
     */
    public static boolean isSetterAList(Method setter)
    {
        return List.class.equals(setter.getParameterTypes()[0]);
    }

    /**
     * Calls the setter. On a separate thread a failure is printed rather than thrown.
     * @param dependentObject Target object, null for a static setter
     * @param setter The setter
     * @param value The value to pass
     * @param separateThread True to call it on a new thread
     * @throws ServiceHelperException If the setter failed on the calling thread
     */
    public static void callSetter(final Object dependentObject, final Method setter,
            final Object value, boolean separateThread)
            throws ServiceHelperException
    {
        if (!separateThread) {
            invoke(dependentObject, setter, value);

            return;
        }

        new Thread(() -> {
            try {
                invoke(dependentObject, setter, value);
            } catch (ServiceHelperException she) {
                printThrowable(she);
            }
        }).start();
    }

    private static void invoke(Object dependentObject, Method setter, Object value)
            throws ServiceHelperException
    {
        try {
            setter.invoke(dependentObject, value);
        } catch (InvocationTargetException e) {
            throw new ServiceHelperException("Setter " + setter + " failed", e.getCause());
        } catch (IllegalAccessException | IllegalArgumentException e) {
            throw new ServiceHelperException("Can not call setter " + setter, e);
        }
    }

    /**
     * Tells the monitor that the handle changed.
     * @param monitor The monitor
     * @param handle The handle that changed
     * @param separateThread True to call it on a new thread
     */
    public static void callMonitor(final ServiceMonitor monitor,
            final ServiceHelperHandle handle, boolean separateThread)
    {
        if (separateThread) {
            new Thread(() -> monitor.serviceChanged(handle)).start();
        } else {
            monitor.serviceChanged(handle);
        }
    }

    /**
     * @param t Throwable whose stack trace is printed to System.out
     */
    public static void printThrowable(Throwable t)
    {
        t.printStackTrace(System.out);
    }
}
