package com.quanerex.dto.generic;

import java.io.Serializable;

/**
 * Base of the paged search responses: the paging data plus one page of results. Subclasses bind T
 * to the result type, so the results array is mapped to that type.
 */
public abstract class AbstractSearchPaging<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private Paging paging;
	private T[] results;

	/**
	 * Paging starts non-null; results stay null until set.
	 */
	public AbstractSearchPaging() {
		this.paging = new Paging();
	}

	public Paging getPaging() {
		return paging;
	}

	public void setPaging(Paging paging) {
		this.paging = paging;
	}

	public T[] getResults() {
		return results;
	}

	public void setResults(T[] results) {
		this.results = results;
	}

}
