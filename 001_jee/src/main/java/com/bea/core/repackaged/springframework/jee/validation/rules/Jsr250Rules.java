package com.bea.core.repackaged.springframework.jee.validation.rules;

import com.bea.core.repackaged.springframework.jee.inject.Jsr250Metadata;
import com.bea.core.repackaged.springframework.jee.validation.EJB_3_0;
import com.bea.core.repackaged.springframework.jee.validation.SpecificationRules;
import com.bea.core.repackaged.springframework.jee.validation.SpecificationViolation;

/**
 * The specification does not seem to place any restrictions on the use
 * of the various JSR-250 annotations (resource injection, post-construct etc) for the supported
 * deployment profiles.
 */
@SpecificationRules
public class Jsr250Rules {

    /**
     * Placeholder rule; no JSR-250 restrictions are checked.
     */
    @EJB_3_0(chapter=0,heading=0)
	public void dummy(Jsr250Metadata jm) throws SpecificationViolation {
		// Always returns normally, so every Jsr250Metadata passes this rule whatever its contents.
		return;
	}

}
