/*
 * Rejects a component that declares an @EJB injection whose type is a class rather than an
 * interface. Injections are checked in the order the metadata returns them, and the first
 * class-typed one throws SpecificationViolation naming the component and that type. With no
 * injections, nothing is thrown.
 */
package com.bea.core.repackaged.springframework.jee.validation.rules.ejb;

import com.bea.core.repackaged.springframework.jee.ejb.EjbInjectionMetadata;
import com.bea.core.repackaged.springframework.jee.inject.Injection;
import com.bea.core.repackaged.springframework.jee.validation.EJB_3_0;
import com.bea.core.repackaged.springframework.jee.validation.SpecificationRules;
import com.bea.core.repackaged.springframework.jee.validation.SpecificationViolation;

@SpecificationRules
public class EjbRules {

    @EJB_3_0(chapter=16,heading=5)
    public void checkEjbReferencesAreInterfaces(EjbInjectionMetadata eim) throws SpecificationViolation {
        for (Injection injection : eim.getEjbInjections()) {
            if (!injection.getType().isInterface()) {
                throw new SpecificationViolation(eim.getComponentClass() + 
                        " can not use @EJB on " + injection.getType() + 
                        " as it is not an interface",eim);
            }
        }
    }
    

}
