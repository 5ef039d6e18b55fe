package sample;

/** Component whose getTruePojo Spring overrides to look up a bean. */
public class LookupBean implements Lookup {

	public TruePojo getTruePojo() {
		return null;
	}
}
