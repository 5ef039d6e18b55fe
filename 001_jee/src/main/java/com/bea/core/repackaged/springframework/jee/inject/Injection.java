package com.bea.core.repackaged.springframework.jee.inject;

import com.bea.core.repackaged.springframework.util.StringUtils;

import java.lang.reflect.Member;
import java.lang.reflect.Modifier;

/**
 * An injection into a field or setter of a component, described by its {@link InjectionInfo}.
 */
public abstract class Injection<T extends InjectionInfo> {

	protected final Member member;

	private final T info;

	protected Injection(Member member, T info) {
		this.member = member;
		this.info = info;
	}

	public T getInfo() {
		return this.info;
	}

	/**
	 * The name given by the info, else the default name of the member.
	 */
	public String getName() {
		return StringUtils.hasText(this.info.getName()) ? this.info.getName() : getDefaultName();
	}

	/**
	 * The type given by the info, else the type of the member.
	 */
	public Class getType() {
		return (this.info.getType() != null ? this.info.getType() : getMemberType());
	}

	public boolean isStatic() {
		return Modifier.isStatic(this.member.getModifiers());
	}

	protected String getDefaultName() {
		return this.member.getName();
	}

	protected abstract Class getMemberType();

	/**
	 * Injects the value into the given instance (null for a static member).
	 */
	public abstract void apply(Object instance, Object value);

	public String toString() {
		return this.info.getInjectionName() + " " + getName() + " into " + this.member;
	}
}
