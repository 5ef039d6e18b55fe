package com.bea.core.repackaged.springframework.jee.intercept;

import com.bea.core.repackaged.springframework.jee.inject.LifecycleEvent;

/**
 * Implemented by every component proxy, so the container can raise lifecycle events on it.
 */
public interface __ProxyControl {

	/**
	 * Runs the interceptors' listener methods for the event, then the component's own callbacks.
	 */
	void invokeLifecycleMethod(LifecycleEvent event);
}
