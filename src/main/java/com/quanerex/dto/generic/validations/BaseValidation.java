package com.quanerex.dto.generic.validations;

import java.io.Serializable;

/**
 * A validation rule as sent by the API: id names the rule (see ValidatorFactory), value is its
 * parameter and cause names the message to show when it fails.
 */
public class BaseValidation implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String value;
	private String cause;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}

	/**
	 * Checks the text against this rule. An unknown rule id accepts any text.
	 */
	public boolean validate(String valueToValidate) {
		return ValidatorFactory.createValidator(this).validate(valueToValidate);
	}

}
