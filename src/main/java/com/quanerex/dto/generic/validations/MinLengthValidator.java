package com.quanerex.dto.generic.validations;

import org.apache.commons.lang3.StringUtils;

/**
 * returns true in case param length is greater or equals than length param
 * returns false otherwise
 */
public class MinLengthValidator extends AbstractValidator {

  //////////////////////
 //////// Constructor
//////////////////////
	public MinLengthValidator( final String validationVal ){
		this.mValidatorValue = validationVal;
	}
	
	  //////////////////////
	 //////// Implementation of AbstractValidator
	//////////////////////
	@Override
	public boolean validate( final String valueToValidate ) {
		boolean valid = true;
		// Null or empty values pass, so pair this with RequiredValidator to demand input. With
		// limit "3", "ab" is rejected.
		if( !StringUtils.isEmpty(valueToValidate) ){
			if( !StringUtils.isEmpty(valueToValidate) ){
				final int minLength = Integer.parseInt(this.mValidatorValue);
				if( valueToValidate.length() < minLength ){
					valid = false;
				}
			}
		}
		return valid;
	}

}
