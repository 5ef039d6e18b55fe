package sample;

import java.util.List;

/** Exposes what Spring injected into a component. */
public interface SpringInjected {

	List<String> getStrings();

	TruePojo getTruePojoExternal();

	TruePojo getTruePojoInline();
}
