package com.bea.core.repackaged.springframework.jee.validation;

import com.bea.core.repackaged.springframework.jee.inject.DeploymentUnitMetadata;

/**
 * Validates a deployment unit. Once the validation is complete, the number of
 * validated components is returned.
 * 
 */
public interface ValidationService {
	/**
	 * Executes all of the validation rules against the given deployment unit.
	 * 
	 * @param candidate
	 *            deployment unit to be validated
	 * @return number of components that were validated
	 * @throws InvalidDeploymentUnitException
	 *             only when the deployment unit fails one or more of the
	 *             registered validators
	 */
	int validate(DeploymentUnitMetadata candidate) throws InvalidDeploymentUnitException;
}
