/*
 * Serializable id and name pair for a country, plus a shared static table that maps three-letter
 * site ids to two-letter country codes. The table is filled once when the class loads and can be
 * read without any Country instance.
 */
package com.quanerex.dto.generic;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Country implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String id;	
	private String name;
	
	/**
	 * Public, static and mutable, so any caller can add or replace entries for the whole process.
	 * A site id that is not listed gives null from get, for example get("XYZ").
	 */
	public static final Map<String, String> countryIdBySiteId = new HashMap<String, String>();
	
	static {
		countryIdBySiteId.put("MLA", "AR");
		countryIdBySiteId.put("MLB", "BR");
		countryIdBySiteId.put("MLM", "MX");
		countryIdBySiteId.put("MLV", "VE");
		countryIdBySiteId.put("MCO", "CO");
		countryIdBySiteId.put("MLU", "UY");
		countryIdBySiteId.put("MLC", "CL");
		countryIdBySiteId.put("MRD", "DO");
        countryIdBySiteId.put("MEC", "EC");
        countryIdBySiteId.put("MCR", "CR");
        countryIdBySiteId.put("MPA", "PA");
        countryIdBySiteId.put("MPE", "PE");
        countryIdBySiteId.put("MPT", "PT");
	}
	
	
	public Country() {
		super();
	}
	
	public Country(String id, String name) {
		super();
		this.id = id;
		this.name = name;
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
}
