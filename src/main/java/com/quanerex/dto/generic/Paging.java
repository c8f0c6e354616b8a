package com.quanerex.dto.generic;

import java.io.Serializable;

/**
 * Paging of a search: offset and limit of the requested page and the total number of results.
 * All three start at 0.
 */
public class Paging implements Serializable {

	private static final long serialVersionUID = 1L;

	private int offset;
	private int limit;
	private int total;

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

}
