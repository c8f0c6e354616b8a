/*
 * Carries one keyed value, typed as an int, a String or a Boolean, in a Serializable bean whose
 * accessors only store and return fields.
 */
package com.quanerex.dto.navigation;

import java.io.Serializable;

public class IntentExtra implements Serializable {

	private String intentKey;
	/**
	 * Starts at -1 while the String and Boolean values start at null, so values never set read
	 * back as -1 or null.
	 */
	private int intentIntValue = -1;
	private String intentStringValue = null;
	private Boolean intentBooleanValue = null;
	
	
	public String getIntentStringValue() {
		return intentStringValue;
	}
	public void setIntentStringValue(String intentStringValue) {
		this.intentStringValue = intentStringValue;
	}
	public int getIntentIntValue() {
		return intentIntValue;
	}
	public void setIntentIntValue(int intentIntValue) {
		this.intentIntValue = intentIntValue;
	}
	public String getIntentKey() {
		return intentKey;
	}
	public void setIntentKey(String intentKey) {
		this.intentKey = intentKey;
	}
	public Boolean getIntentBooleanValue() {
		return intentBooleanValue;
	}
	public void setIntentBooleanValue(Boolean intentBooleanValue) {
		this.intentBooleanValue = intentBooleanValue;
	}
	
	
}
