package sample;

/** Business interface whose method Spring implements by lookup-method injection. */
public interface Lookup {

	TruePojo getTruePojo();
}
