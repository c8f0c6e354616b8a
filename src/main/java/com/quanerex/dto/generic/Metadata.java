package com.quanerex.dto.generic;

import java.io.Serializable;

/**
 * Metadata of an attribute. The app reads none of its fields, so unknown JSON fields are dropped.
 */
public class Metadata implements Serializable {

	private static final long serialVersionUID = 1L;

}
