package com.bea.core.repackaged.springframework.jee.transaction;

/**
 * Simple interface with a single method that may throw any throwable.
 * 
 */
public interface SimpleInterface {

    /**
     * Declares Throwable so implementations may throw checked exceptions, runtime exceptions or
     * errors alike.
     */
    void throwSmth() throws Throwable;
}
