/*
 * Passes a value only when the whole string matches the regular expression given at construction.
 */
package com.quanerex.dto.generic.validations;

import java.util.regex.Pattern;

public class RegexValidator extends AbstractValidator {

	public RegexValidator( final String validationVal ){
		this.mValidatorValue = validationVal;
	}
	
	@Override
	public boolean validate( final String valueToValidate ) {
		return Pattern.matches(this.mValidatorValue, valueToValidate);
	}

}
