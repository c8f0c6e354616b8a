/*
 * Turns a validation's id into an AbstractValidator configured with that validation's value. Ids
 * are compared by exact, case-sensitive equality against the constants below. Any unknown or null
 * id produces a DefaultValidator, which accepts every value.
 */
package com.quanerex.dto.generic.validations;

/**
 * factory class for Validation Object.
 * Given a validation this factory will construct a
 * matching validator for such a validation.
 */
public class ValidatorFactory {
	
	public static final String NUMERIC_VALIDATION = "numeric";
	public static final String MIN_LENGTH_VALIDATION = "min-length";
	public static final String MAX_LENGTH_VALIDATION = "max-length";
	public static final String MAX_VALUE_VALIDATION = "max-value";
	public static final String MIN_VALUE_VALIDATION = "min-value";
	public static final String REQUIRED_VALIDATION = "required";
	public static final String REGEXP_VALIDATION = "regexp";

	/**
	 * Each call builds a new validator. For example, id "max-length" with value "10" yields a
	 * MaxLengthValidator that rejects non-empty strings longer than 10 characters. Id "required"
	 * with value "false" yields a RequiredValidator that accepts anything.
	 */
	public static AbstractValidator createValidator( final BaseValidation paymentOptionValidation ){
		final String validationId = paymentOptionValidation.getId();
		final String validationValue = paymentOptionValidation.getValue();
		AbstractValidator realValidation = null;
		//create validation object
		if( NUMERIC_VALIDATION.equals(validationId) ){
			realValidation = new NumericValidator(validationValue); 
		}else if( MAX_LENGTH_VALIDATION.equals(validationId) ){
			realValidation = new MaxLengthValidator(validationValue); 
		}
		else if( MIN_LENGTH_VALIDATION.equals(validationId) ){
			realValidation = new MinLengthValidator(validationValue); 
		}
		else if( MAX_VALUE_VALIDATION.equals(validationId) ){
			realValidation = new MaxValueValidator(validationValue); 
		}
		else if( MIN_VALUE_VALIDATION.equals(validationId) ){
			realValidation = new MinValueValidator(validationValue); 
		}else if( REGEXP_VALIDATION.equals(validationId) ){
			realValidation = new RegexValidator(validationValue); 
		}else if( REQUIRED_VALIDATION.equals(validationId) ){
			realValidation = new RequiredValidator(validationValue); 
		}else{
			realValidation = new DefaultValidator();
		}
		
		return realValidation;
	}
}
