package com.quanerex.dto.generic.validations;

/**
 * Base for the validators built by ValidatorFactory. mValidatorValue holds the rule's parameter as
 * text, and each subclass parses it in its own way.
 */
public abstract class AbstractValidator {

	//////////////////////
	//////// Attributes
	//////////////////////
	protected String mValidatorValue;

	//////////////////////
	//////// Events
	//////////////////////

	/**
	 * validates received value
	 * 
	 * @param valueToValidate
	 * @return true in case value is pass a defined validation otherwise false.
	 */
	public abstract boolean validate( final String valueToValidate );

}
