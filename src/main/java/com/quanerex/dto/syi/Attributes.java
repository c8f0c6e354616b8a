/*
 * Holds the attribute groups a category exposes for an item: required, optional, fixed and
 * contact-info lists, plus display settings. The static helper builds an instance whose only
 * filled group is the required list, holding one given attribute. Setters assign the passed list
 * reference, so the caller and this object share the same list.
 */
package com.quanerex.dto.syi;

import com.quanerex.dto.generic.Attribute;

import java.io.Serializable;
import java.util.ArrayList;

public class Attributes implements Serializable {
	private ArrayList<Attribute> required;
	private ArrayList<Attribute> optional;
	private ArrayList<Attribute> fixed;
	private Settings settings;
	private ArrayList<Attribute> contactInfoAttributes;
	
	public ArrayList<Attribute> getRequired() {
		return required;
	}

	public void setRequired(ArrayList<Attribute> required) {
		this.required = required;
	}

	public ArrayList<Attribute> getOptional() {
		return optional;
	}

	public void setOptional(ArrayList<Attribute> optional) {
		this.optional = optional;
	}

	public ArrayList<Attribute> getFixed() {
		return fixed;
	}

	public void setFixed(ArrayList<Attribute> fixed) {
		this.fixed = fixed;
	}
	
	public Settings getSettings() {
		return settings;
	}

	public void setSettings(Settings settings) {
		this.settings = settings;
	}
	
	public ArrayList<Attribute> getContactInfoAttributes() {
		return contactInfoAttributes;
	}

	public void setContactInfoAttributes(final ArrayList<Attribute> contactInfoAttributes) {
		this.contactInfoAttributes = contactInfoAttributes;
	}

	/**
	 * Wraps one attribute as the sole required entry in a one-slot list. The optional, fixed and
	 * contact-info lists and the settings stay null, so readers of such an instance must
	 * null-check them.
	 */
	public static final Attributes mockAttrsFromSingle(Attribute attr) {
		final Attributes retVal = new Attributes();
		final ArrayList<Attribute> bogusAttrs = new ArrayList<Attribute>(1);
		bogusAttrs.add(attr);
		retVal.setRequired(bogusAttrs);
		return retVal;
	}

	/**
	 * Inner, non-static class, so each Settings instance holds a reference to an enclosing
	 * Attributes; showTitle is false until set.
	 */
	public class Settings implements Serializable {
		private boolean showTitle;
		
		public boolean isShowTitle() {
			return showTitle;
		}
		
		public void setShowTitle(boolean showTitle) {
			this.showTitle = showTitle;
		}
	}
}
