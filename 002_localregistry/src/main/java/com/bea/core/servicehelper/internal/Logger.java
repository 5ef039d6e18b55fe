package com.bea.core.servicehelper.internal;

/**
 * Minimal debug logger writing to System.err. Debug output is off unless the system property
 * com.bea.core.servicehelper.debug is set to true.
 */
public final class Logger
{
    private static final boolean DEBUG =
            Boolean.getBoolean("com.bea.core.servicehelper.debug");
    private static final Logger LOGGER = new Logger();

    private Logger()
    {
    }

    /**
     * @return True if debug messages should be built and logged
     */
    public static boolean isDebugEnabled()
    {
        return DEBUG;
    }

    /**
     * @return The single logger
     */
    public static Logger getLogger()
    {
        return LOGGER;
    }

    /**
     * @param message Message to log
     */
    public void debug(String message)
    {
        System.err.println("[servicehelper] " + message);
    }

    /**
     * @param message Message to log
     * @param t Throwable whose stack trace follows the message
     */
    public void debug(String message, Throwable t)
    {
        debug(message);
        t.printStackTrace(System.err);
    }
}
