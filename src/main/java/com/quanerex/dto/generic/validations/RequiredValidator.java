package com.quanerex.dto.generic.validations;

import org.apache.commons.lang3.StringUtils;

/**
 * returns true in case the value is not required, or it is required
 * and not empty. returns false otherwise
 */
public class RequiredValidator extends AbstractValidator {

	
	  //////////////////////
	 //////// Constructor
	//////////////////////
	
		public RequiredValidator( final String validationVal ){
			this.mValidatorValue = validationVal;
		}
	  //////////////////////
	 //////// Implementation of AbstractValidator
	//////////////////////
	@Override
	public boolean validate( final String valueToValidate ) {
		// Only the exact texts "false" and "true" are meaningful. Any other parameter, "TRUE" for
		// example, rejects every value, and a null parameter throws NullPointerException.
		return this.mValidatorValue.equals("false") || (this.mValidatorValue.equals("true") && !StringUtils.isEmpty(valueToValidate));
	}

}
