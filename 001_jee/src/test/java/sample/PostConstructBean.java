package sample;

import javax.annotation.PostConstruct;

/** Bean with its own post-construct callback. */
public class PostConstructBean implements IPostConstruct {

	private boolean called;

	@PostConstruct
	public void init() {
		this.called = true;
	}

	public boolean postConstructCalled() {
		return this.called;
	}
}
