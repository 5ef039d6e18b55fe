package sample;

import javax.annotation.PostConstruct;

/** Engine with its own post-construct callback, counting its calls across instances. */
public class PostConstructEngineControlBean extends EngineControlBean {

	public static int postConstructCount;

	@PostConstruct
	public void init() {
		postConstructCount++;
	}
}
