package com.quanerex.dto.syi.classifieds;

import java.io.Serializable;
import java.util.Locale;

import org.codehaus.jackson.annotate.JsonCreator;

/**
 * A level of the classified locations tree (a country, state, city...) with its children: the
 * children settings give the group type of the children and the children themselves. A location
 * without children ends the drill-down.
 */
public class ClassifiedLocation implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Group of a level of the tree, from the widest to the narrowest. Its lower-case name is the
	 * path segment of the request for that level.
	 */
	public enum LocationGroupType {
		COUNTRIES, STATES, CITIES, NEIGHBORHOODS, SUBNEIGHBORHOODS;

		/**
		 * Reads the JSON value in any case, such as "cities" or "CITIES".
		 */
		@JsonCreator
		public static LocationGroupType fromValue(String value) {
			return valueOf(value.toUpperCase(Locale.ROOT));
		}
	}

	private String id;
	private String name;
	private ChildrenSettings childrenSettings;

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

	public ChildrenSettings getChildrenSettings() {
		return childrenSettings;
	}

	public void setChildrenSettings(ChildrenSettings childrenSettings) {
		this.childrenSettings = childrenSettings;
	}

	/**
	 * The children of a location and their group type.
	 */
	public static class ChildrenSettings implements Serializable {

		private static final long serialVersionUID = 1L;

		private LocationGroupType type;
		private ClassifiedLocation[] childs;

		public LocationGroupType getType() {
			return type;
		}

		public void setType(LocationGroupType type) {
			this.type = type;
		}

		public ClassifiedLocation[] getChilds() {
			return childs;
		}

		public void setChilds(ClassifiedLocation[] childs) {
			this.childs = childs;
		}
	}
}
