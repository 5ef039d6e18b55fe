package com.bea.core.repackaged.springframework.jee.inject;

import com.bea.core.repackaged.springframework.jee.config.ServiceEnvironment;
import com.bea.core.repackaged.springframework.jee.intercept.InterceptorMetadata;
import com.bea.core.repackaged.springframework.jee.validation.Platform;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Metadata shared by all components of one deployment unit: the components themselves, default
 * interceptors, container control interfaces, application exceptions, the service environment
 * and the target platform.
 */
public class DeploymentUnitMetadata {

	private final List<Jsr250Metadata> deployedComponentMetadata = new ArrayList<Jsr250Metadata>();

	private final List<InterceptorMetadata> defaultInterceptorMetadata = new ArrayList<InterceptorMetadata>();

	private final List<Class> containerControlInterfaces = new ArrayList<Class>();

	private final Map<Class<? extends Exception>, ApplicationExceptionInfo> applicationExceptions = new LinkedHashMap<Class<? extends Exception>, ApplicationExceptionInfo>();

	private final Platform targetPlatform = Platform.JEE_5_0;

	private ServiceEnvironment environment;

	/**
	 * Called by each component metadata made for this unit.
	 */
	void addDeployedComponentMetadata(Jsr250Metadata metadata) {
		this.deployedComponentMetadata.add(metadata);
	}

	public List<Jsr250Metadata> getDeployedComponentMetadata() {
		return this.deployedComponentMetadata;
	}

	/**
	 * Default interceptors apply to every component of the unit, ahead of its own interceptors.
	 */
	public void registerDefaultInterceptorMetadata(InterceptorMetadata interceptorMetadata) {
		interceptorMetadata.setDefaultInterceptor(true);
		this.defaultInterceptorMetadata.add(interceptorMetadata);
	}

	public List<InterceptorMetadata> getDefaultInterceptorMetadata() {
		return this.defaultInterceptorMetadata;
	}

	/**
	 * A container control interface is not a business interface: a component's proxy exposes it
	 * when the component implements it, and its calls reach the component unintercepted.
	 */
	public void registerContainerControlInterface(Class controlInterface) {
		this.containerControlInterfaces.add(controlInterface);
	}

	public List<Class> getContainerControlInterfaces() {
		return this.containerControlInterfaces;
	}

	public Map<Class<? extends Exception>, ApplicationExceptionInfo> getApplicationExceptions() {
		return this.applicationExceptions;
	}

	public Platform getTargetPlatform() {
		return this.targetPlatform;
	}

	public ServiceEnvironment getEnvironment() {
		return this.environment;
	}

	public void setEnvironment(ServiceEnvironment environment) {
		this.environment = environment;
	}
}
