package com.quanerex.dto.generic;

import java.io.Serializable;

public class Phone implements Serializable {

	private static final long serialVersionUID = 1L;

	private String areaCode;
	private String number;

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	/**
	 * The area code followed by the number, as the phone fields show it; a missing part counts as
	 * empty.
	 */
	@Override
	public String toString() {
		return (areaCode == null ? "" : areaCode) + (number == null ? "" : number);
	}

}
