/*
 * Mutable counterpart of ConstructorInjectedBean: Spring fills the list and both TruePojo values
 * through setters, and the SpringInjected getters return them; any property left unset reads null.
 */
package sample;

import java.util.List;

/** Component given its values by Spring through setters. */
public class SpringInjectedBean implements SpringInjected {

	private List<String> strings;

	private TruePojo truePojoInline;

	private TruePojo truePojoExternal;

	public List<String> getStrings() {
		return this.strings;
	}

	public void setStrings(List<String> strings) {
		this.strings = strings;
	}

	public TruePojo getTruePojoInline() {
		return this.truePojoInline;
	}

	public void setTruePojoInline(TruePojo truePojoInline) {
		this.truePojoInline = truePojoInline;
	}

	public TruePojo getTruePojoExternal() {
		return this.truePojoExternal;
	}

	public void setTruePojoExternal(TruePojo truePojoExternal) {
		this.truePojoExternal = truePojoExternal;
	}
}
