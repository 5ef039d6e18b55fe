/*
 * Injection settings read from a @Resource annotation, always reported under the injection name
 * "@Resource".
 */
package com.bea.core.repackaged.springframework.jee.inject;

import com.bea.core.repackaged.springframework.util.StringUtils;

import javax.annotation.Resource;

public class ResourceInfo extends BasicInjectionInfo {

	private static final String INJECTION_NAME = "@Resource";

	public ResourceInfo(Resource annotation) {
		// Define the bean name and type
		String resourceName = annotation.name();
		// The annotation's default name is the empty string, so a blank name leaves name unset.
		if (StringUtils.hasText(resourceName)) {
			name = resourceName;
		}
		Class<?> resourceType = annotation.type();
		// Object.class is @Resource's default type, so it counts as no type given.
		if (resourceType != null && resourceType != Object.class) {
			type = resourceType;
		}
	}

	public ResourceInfo(String name, Class type) {
		super(name, type);
	}

	@Override
	public String getInjectionName() {
		return INJECTION_NAME;
	}
}
