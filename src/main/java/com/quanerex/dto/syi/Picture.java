package com.quanerex.dto.syi;

import java.io.Serializable;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * A picture of a listing: the id of an uploaded picture and, when read from a listing, its URL.
 * A listing sent to the server carries only the ids.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Picture implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String url;

	public Picture() {
		super();
	}

	public Picture(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
