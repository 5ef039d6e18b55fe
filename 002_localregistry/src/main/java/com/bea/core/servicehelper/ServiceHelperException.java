package com.bea.core.servicehelper;

/**
 * Thrown when a service cannot be advertised, a dependency cannot be registered, a filter is
 * invalid, a setter fails or a wait ends without a service.
 */
public class ServiceHelperException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * @param message Description of the problem
     */
    public ServiceHelperException(String message)
    {
        super(message);
    }

    /**
     * @param message Description of the problem
     * @param cause The underlying failure
     */
    public ServiceHelperException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
