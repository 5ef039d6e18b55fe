/*
 * Holds one interception rule: a component whose metadata lists no business interfaces is rejected
 * by throwing SpecificationViolation, with a message naming the component class and the metadata
 * attached.
 */
package com.bea.core.repackaged.springframework.jee.validation.rules;

import com.bea.core.repackaged.springframework.jee.intercept.InterceptionMetadata;
import com.bea.core.repackaged.springframework.jee.validation.EJB_3_0;
import com.bea.core.repackaged.springframework.jee.validation.SpecificationRules;
import com.bea.core.repackaged.springframework.jee.validation.SpecificationViolation;

@SpecificationRules
public class InterceptionRules {

    final public static String NO_BUSINESS_INTERFACES = "noBusinessInterfaces";
    
    @EJB_3_0(chapter=3,heading=2)
    public void checkHasBusinessInterfaces(InterceptionMetadata im) throws SpecificationViolation {
        // An empty list means zero business interfaces; with one or more, the method returns
        // normally.
        if (im.getBusinessInterfaces().isEmpty()) {
            throw new SpecificationViolation(im.getComponentClass() + " must implement one or more business interfaces",im);
        }
    }
    
}
