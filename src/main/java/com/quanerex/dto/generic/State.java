package com.quanerex.dto.generic;

import java.io.Serializable;

public class State implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;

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
	 * Two states are equal when their ids are equal (two null ids count as equal). Spinners use
	 * this to find the state of an address among the loaded ones.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof State))
			return false;
		final State other = (State) obj;
		return id == null ? other.id == null : id.equals(other.id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	/**
	 * The name, as shown by the spinner adapters.
	 */
	@Override
	public String toString() {
		return name;
	}

}
