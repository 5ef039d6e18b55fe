package ejbs;

/** Business interface returning what it is given. */
public interface Echo {

	Object echo(Object o);
}
