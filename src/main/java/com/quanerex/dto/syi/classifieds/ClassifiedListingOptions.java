package com.quanerex.dto.syi.classifieds;

import java.io.Serializable;

/**
 * Listing options of a classified for a category and listing type. The app reads none of its
 * fields, so unknown JSON fields are dropped.
 */
public class ClassifiedListingOptions implements Serializable {

	private static final long serialVersionUID = 1L;

}
