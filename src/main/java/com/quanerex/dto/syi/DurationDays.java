/*
 * Holds the number of days for a classified listing together with a message string.
 */
package com.quanerex.dto.syi;

import java.io.Serializable;

public class DurationDays implements Serializable {
	private int classified;
	private String message;

	public int getClassified() {
		return classified;
	}

	public void setClassified(int classified) {
		this.classified = classified;
	}
	
	public void setMessage(String message){
	    this.message = message;
	}
	
	public String getMessage(){
	    return message;
	}
	
	/**
	 * Returns the classified value for any buyingMode passed, null included.
	 */
	public int getByBuyingMode(String buyingMode) {
		return classified;
	}
}
