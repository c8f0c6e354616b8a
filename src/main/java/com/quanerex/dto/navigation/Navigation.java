/*
 * Holds one main SectionGroup and an array of further groups; both are stored and returned by
 * reference, not copied.
 */
package com.quanerex.dto.navigation;

public class Navigation {

	private SectionGroup mainSectionGroup;
	private SectionGroup[] otherSectionGroups;

	public SectionGroup getMainSectionGroup() {
		return mainSectionGroup;
	}

	public void setMainSectionGroup(SectionGroup mainSectionGroup) {
		this.mainSectionGroup = mainSectionGroup;
	}

	public SectionGroup[] getOtherSectionGroups() {
		return otherSectionGroups;
	}

	public void setOtherSectionGroups(SectionGroup[] otherSectionGroups) {
		this.otherSectionGroups = otherSectionGroups;
	}
	
}
