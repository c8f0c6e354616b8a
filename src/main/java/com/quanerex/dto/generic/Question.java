package com.quanerex.dto.generic;

import java.io.Serializable;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * A question asked on an item. The app sends item id and text; the answer carries the new id.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Question implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String itemId;
	private String text;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

}
