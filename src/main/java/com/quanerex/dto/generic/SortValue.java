package com.quanerex.dto.generic;

import java.io.Serializable;

/**
 * A value with id and name: a sort option, and the base of filter values and categories, which
 * read and write the fields directly.
 */
public class SortValue implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String id;
	protected String name;

	public SortValue() {
		super();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Values are equal when their ids are equal (two null ids count as equal), so a value from a
	 * new response matches the cached value with the same id.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof SortValue))
			return false;
		final SortValue other = (SortValue) obj;
		return id == null ? other.id == null : id.equals(other.id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

}
