package sample;

/** Tells whether a post-construct callback reached the bean. */
public interface IPostConstruct {

	boolean postConstructCalled();
}
