package com.quanerex.dto.generic;

/**
 * A DTO that represents a generic value for an element in a filter.
 * Singleton: Because we want to have just one instance of this object.
 * It has an id and name...which normally corresponds to a FilterValue.
 */
public class AllFilterValue extends FilterValue {

	/**
	 * Created lazily on first use.
	 */
	private static AllFilterValue instance = null;

	private static final long serialVersionUID = -9029690519312402751L;

	private static final String ALL_FILTER_VALUE = "ALL_DEFAULT";

	private AllFilterValue() {
		super();
        this.id = ALL_FILTER_VALUE;
        this.name = "Todos";
    }

	/**
	 * Synchronized so that concurrent first calls cannot create two instances.
	 */
	public static synchronized AllFilterValue getInstance() {
		if (instance == null)
			instance = new AllFilterValue();

		return instance;
	}
}
