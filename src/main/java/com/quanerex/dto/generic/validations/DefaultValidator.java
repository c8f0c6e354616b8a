package com.quanerex.dto.generic.validations;

/**
 * this class will return true in validate method. In case validation is
 * missing.
 */
public class DefaultValidator extends AbstractValidator {

	  //////////////////////
	 //////// Implementation of AbstractValidator
	//////////////////////
	@Override
	public boolean validate( final String valueToValidate ) {
		// Accepts everything, including null, so an unknown validation id never rejects input.
		return true;
	}

}
