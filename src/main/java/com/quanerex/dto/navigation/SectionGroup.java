/*
 * Names a set of navigation sections by a name and a string resource id and holds their list; the
 * list is stored and returned by reference, so edits made through getSections change this group.
 */
package com.quanerex.dto.navigation;

import java.util.ArrayList;

public class SectionGroup {

	private String name;
	private String stringResourceId;

	private ArrayList<Section> sections;


	public ArrayList<Section> getSections() {
		return sections;
	}

	public void setSections(ArrayList<Section> sections) {
		this.sections = sections;
	}

	public String getStringResourceId() {
		return stringResourceId;
	}

	public void setStringResourceId(String stringResourceId) {
		this.stringResourceId = stringResourceId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	
	
}
