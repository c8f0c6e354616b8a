package com.quanerex.dto.generic;

import java.io.Serializable;

/**
 * One description of an item: the HTML text and, when the seller wrote one, the plain text.
 */
public class ItemDescription implements Serializable {

	private static final long serialVersionUID = 1L;

	private String text;
	private String plainText;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getPlainText() {
		return plainText;
	}

	public void setPlainText(String plainText) {
		this.plainText = plainText;
	}

}
