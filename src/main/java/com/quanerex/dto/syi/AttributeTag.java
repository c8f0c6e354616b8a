package com.quanerex.dto.syi;

import java.io.Serializable;

/**
 * Tags of an attribute of the sell flow; required tells whether a value must be chosen.
 */
public class AttributeTag implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean required;

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}
}
