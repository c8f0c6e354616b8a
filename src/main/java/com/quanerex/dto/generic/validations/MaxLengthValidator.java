package com.quanerex.dto.generic.validations;

import org.apache.commons.lang3.StringUtils;

/**
 * returns true in case param length is less or equals than valudationVal param
 * returns false otherwise
 */
public class MaxLengthValidator extends AbstractValidator {

  //////////////////////
 //////// Constructor
//////////////////////
	
	public MaxLengthValidator( final String validationVal ){
		this.mValidatorValue = validationVal;
	}
	  //////////////////////
	 //////// Implementation of AbstractValidator
	//////////////////////
	@Override
	public boolean validate( final String valueToValidate ) {
		boolean valid = true;
		// Null or empty values pass without parsing the limit. A non-numeric limit throws
		// NumberFormatException. With limit "5", "abcdef" (6 chars) is rejected.
		if( !StringUtils.isEmpty(valueToValidate) ){
			if( !StringUtils.isEmpty(valueToValidate) ){
				final int maxLength = Integer.parseInt(this.mValidatorValue);
				if( valueToValidate.length() > maxLength ){
					valid = false;
				}
			}
		}
		return valid;
	}
}
