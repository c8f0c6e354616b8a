package com.quanerex.dto.generic.validations;

import java.math.BigDecimal;

import org.apache.commons.lang3.math.NumberUtils;

public class MinValueValidator extends AbstractValidator {

  //////////////////////
 //////// Constructor
//////////////////////
	
	public MinValueValidator( final String validationVal ){
		this.mValidatorValue = validationVal;
	}
	
	//////////////////////
	  /////// Implementation of AbstractValidator
	//////////////////////
	@Override
	/**
	 * returns false in case the value is less than the minimum value
	 * returns true otherwise
	 */
	public boolean validate( final String valueToValidate ) {
		boolean valid = true;
	    // Any exception, such as from a null or non-numeric value or limit, is caught below and
	    // the value counts as valid.
	    try{
            final BigDecimal minBigDec = NumberUtils.createBigDecimal(this.mValidatorValue);
            final BigDecimal valueToValidateBigDec = NumberUtils.createBigDecimal(valueToValidate);
            // compareTo ignores scale, so with min "0", "0.00" passes and "-1" fails.
            if( valueToValidateBigDec.compareTo(minBigDec) < 0 ){
            	valid = false;
            }
	    }catch( final Exception e ){
	    	//some error happends just return that there is no an error!
	    }

		return valid;
	}

}
