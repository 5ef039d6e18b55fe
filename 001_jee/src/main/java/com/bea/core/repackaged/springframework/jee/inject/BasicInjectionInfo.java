package com.bea.core.repackaged.springframework.jee.inject;

/**
 * Name and type of an injection as declared; either may be left unset (null), in which case the
 * injected member supplies it.
 */
public abstract class BasicInjectionInfo implements InjectionInfo {

	protected String name;

	protected Class type;

	protected BasicInjectionInfo() {
	}

	protected BasicInjectionInfo(String name, Class type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return this.name;
	}

	public Class getType() {
		return this.type;
	}
}
