package com.quanerex.dto.generic.validations;

import java.math.BigDecimal;
import java.util.regex.Pattern;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * received a String value containing separated by comma a
 * numeric validation!
 */
public class NumericValidator extends AbstractValidator {

	private static final String ALL_NUMBERS_COMMODIN = "x";
	private static final String ALL_DECIMAL_NUMBERS_COMMODIN = "y";

	//////////////////////
	 ///////// Constructor
	//////////////////////
		
	public NumericValidator( final String validationVal ){
		this.mValidatorValue = validationVal;
	}

	//////////////////////
	  /////// Implementation of AbstractValidator
	//////////////////////
	@Override
	/**
	 * returns true in case the value matches the numeric format defined
	 * by the validator value, or is a number when no format is given
	 * returns false otherwise
	 */
	public boolean validate( final String valueToValidate ) {
		boolean valid = true;
	    try{
	    	//iff contains comma just validate number of decimals.
	    	final String[] validationComps = this.mValidatorValue.split(",");
	    	// Without exactly one comma, for example "10" or "1,2,3", only checks that the value
	    	// parses as a number.
	    	if( validationComps.length == 2 ){
	    		final StringBuilder expRegular = new StringBuilder();
	    		//integer part validation.
	    		final String decPrevComp = validationComps[0];
	    		if( ALL_NUMBERS_COMMODIN.equals(decPrevComp) ){
	        		expRegular.append("^\\d+");
	        	}else{
	        		expRegular.append(String.format("^[0-9]{1,%s}", decPrevComp));
	        	}
	    		
	    		//post decimal validation.
	    		final String decPosComp = validationComps[1];
	    		if( ALL_DECIMAL_NUMBERS_COMMODIN.equals(decPosComp) ){
	        		expRegular.append("([.,]\\d+)?");
	        	}else{
	        		expRegular.append(String.format("([.,][0-9]{1,%s}$)?", decPosComp));
	        	}
	    		
	    		// Pattern.matches must match the whole string, and both '.' and ',' are accepted
	    		// as separators. Example: "x,2" builds ^\d+([.,][0-9]{1,2}$)?, which accepts
	    		// "12,50" and rejects "12.505".
	    		valid = Pattern.matches(expRegular.toString(), valueToValidate);
	    	}else{
	    		//validate just a number.
	    		final BigDecimal maxBigDec = NumberUtils.createBigDecimal(valueToValidate);
	    		// A null value yields null here and is rejected. A non-numeric value throws
	    		// NumberFormatException, which the catch below rejects too.
	    		if( maxBigDec == null ){
	    			valid = false;
	    		}
	    	}
	    }catch( final NumberFormatException e ){
	    	valid = false;
	    }catch( final Exception e ){
	    	//some error happends just return that there is no an error!
	    }

		return valid;
	}

}
