package com.quanerex.dto.generic.validations;

import java.math.BigDecimal;

import org.apache.commons.lang3.math.NumberUtils;

public class MaxValueValidator extends AbstractValidator {

  //////////////////////
 //////// Constructor
//////////////////////
	
	public MaxValueValidator( final String validationVal ){
		this.mValidatorValue = validationVal;
	}
	//////////////////////
	  /////// Implementation of AbstractValidator
	//////////////////////
	@Override
	/**
	 * returns false in case the value is greater than the maximum value
	 * returns true otherwise
	 */
	public boolean validate( final String valueToValidate ) {
		boolean valid = true;
	    // Any exception, such as from a null or non-numeric value or limit, is caught below and
	    // the value counts as valid.
	    try{
            final BigDecimal maxBigDec = NumberUtils.createBigDecimal(this.mValidatorValue);
            final BigDecimal valueToValidateBigDec = NumberUtils.createBigDecimal(valueToValidate);
            // compareTo ignores scale, so with max "100", "100.00" passes and "100.5" fails.
            if( valueToValidateBigDec.compareTo(maxBigDec) > 0 ){
            	valid = false;
            }
	    }catch( final Exception e ){
	    	//some error happends just return that there is no an error!
	    }

		return valid;
	}

}
