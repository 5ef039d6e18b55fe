package com.bea.core.repackaged.springframework.jee.inject;

/**
 * Interface used for processing annotations into annotation metadata.
 * 
 */
public interface MetadataProcessor {

	/**
	 * Process the given metadata.
	 * 
	 * @param metadata metadata representation of a class
	 */
	void process(Jsr250Metadata metadata);
}
