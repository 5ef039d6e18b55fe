/*
 * Collects the @EJB injections found for one component class and applies them on inject. The
 * inherited transactional injection steps run first.
 */
package com.bea.core.repackaged.springframework.jee.ejb;

import com.bea.core.repackaged.springframework.jee.inject.DeploymentUnitMetadata;
import com.bea.core.repackaged.springframework.jee.inject.Injection;
import com.bea.core.repackaged.springframework.jee.transaction.TransactionalMetadata;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds all metadata for injections a single JSR-250 bean might have.
 */
public class EjbInjectionMetadata extends TransactionalMetadata {

	/**
	 * EjbReferenceProcessor fills this list in discovery order, method injections before field
	 * injections, and nothing filters out duplicates.
	 */
	private List<Injection<EjbReferenceInfo>> ejbInjections = new ArrayList<Injection<EjbReferenceInfo>>();

	public EjbInjectionMetadata(DeploymentUnitMetadata deploymentUnitMetadata, String name, Class<?> clazz) {
		super(deploymentUnitMetadata, name, clazz);
	}

	/**
	 * Returns the live list, not a copy, so anything a caller adds here is also applied by later
	 * inject calls.
	 */
	public List<Injection<EjbReferenceInfo>> getEjbInjections() {
		return this.ejbInjections;
	}

	public void addEjbInjection(Injection<EjbReferenceInfo> ejbInj) {
		this.ejbInjections.add(ejbInj);
	}

	@Override
	public void inject(Object bean) {
		// The superclass injections must run first, so the EJB references are applied after
		// everything the superclass sets on the bean.
		super.inject(bean);
		applyInjections(bean, this.ejbInjections);
	}
}
