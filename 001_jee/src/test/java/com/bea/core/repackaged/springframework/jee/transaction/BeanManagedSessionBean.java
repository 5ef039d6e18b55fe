/*
 * Stateless test bean with bean-managed transactions that overrides simpleMethod only to attach
 * the NEVER attribute, keeping the inherited behavior.
 */
package com.bea.core.repackaged.springframework.jee.transaction;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

@Stateless
@TransactionManagement(TransactionManagementType.BEAN)
public class BeanManagedSessionBean extends DelegateStatelessBean {

	@Override
	@TransactionAttribute(TransactionAttributeType.NEVER)
	public void simpleMethod() {
		super.simpleMethod();
	}

}
