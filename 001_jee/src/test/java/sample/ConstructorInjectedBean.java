/*
 * Holds the list and two TruePojo values Spring passes to its constructor and returns them through
 * the SpringInjected getters; the fields are final, so they are fixed once built.
 */
package sample;

import java.util.List;

/** Component given its values by Spring through its constructor. */
public class ConstructorInjectedBean implements SpringInjected {

	private final List<String> strings;

	private final TruePojo truePojoInline;

	private final TruePojo truePojoExternal;

	public ConstructorInjectedBean(List<String> strings, TruePojo truePojoInline, TruePojo truePojoExternal) {
		this.strings = strings;
		this.truePojoInline = truePojoInline;
		this.truePojoExternal = truePojoExternal;
	}

	public List<String> getStrings() {
		return this.strings;
	}

	public TruePojo getTruePojoInline() {
		return this.truePojoInline;
	}

	public TruePojo getTruePojoExternal() {
		return this.truePojoExternal;
	}
}
