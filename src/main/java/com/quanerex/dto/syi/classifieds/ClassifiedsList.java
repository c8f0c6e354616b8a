package com.quanerex.dto.syi.classifieds;

import com.quanerex.dto.catalog.Catalog;
import com.quanerex.dto.generic.Category;
import com.quanerex.dto.generic.Location;
import com.quanerex.dto.generic.UserAddress;
import com.quanerex.dto.syi.List;

import java.util.Stack;

/**
 * The List of the classifieds sell flow. Besides the item it keeps the flow's own state: the
 * chosen category, the motors catalog, the levels of the location tree walked so far, the
 * location being chosen, the typed street and the addresses found for it.
 */
public class ClassifiedsList extends List {

	private static final long serialVersionUID = 1L;

	private Category selectedCategory;
	private Catalog catalog = new Catalog();
	private Stack<ClassifiedLocation> classifiedLocations = new Stack<ClassifiedLocation>();
	private Location temporalLocation;
	private UserAddress locatedUserAddresses;
	private AddressLocation[] locatedAddresses;
	private String addressStreetName;
	private int addressStreetNumber;
	private boolean ignoreCategoryStep;
	private boolean shouldShowOptionalAttributes;

	/**
	 * Also clears the classifieds state, so a restarted flow starts from the first location level.
	 */
	@Override
	public void clearSession() {
		super.clearSession();
		selectedCategory = null;
		catalog = new Catalog();
		classifiedLocations.clear();
		temporalLocation = null;
		locatedUserAddresses = null;
		locatedAddresses = null;
		addressStreetName = null;
		addressStreetNumber = 0;
		ignoreCategoryStep = false;
		shouldShowOptionalAttributes = false;
	}

	public Category getSelectedCategory() {
		return selectedCategory;
	}

	public void setSelectedCategory(Category selectedCategory) {
		this.selectedCategory = selectedCategory;
	}

	public Catalog getCatalog() {
		return catalog;
	}

	public void setCatalog(Catalog catalog) {
		this.catalog = catalog;
	}

	/**
	 * Levels of the location tree shown so far; the top is the current one.
	 */
	public Stack<ClassifiedLocation> getClassifiedLocations() {
		return classifiedLocations;
	}

	public void addClassifiedLocation(ClassifiedLocation classifiedLocation) {
		classifiedLocations.push(classifiedLocation);
	}

	/**
	 * The location being chosen, before it becomes the item's location.
	 */
	public Location getTemporalLocation() {
		return temporalLocation;
	}

	public void setTemporalLocation(Location temporalLocation) {
		this.temporalLocation = temporalLocation;
	}

	/**
	 * Starts the location choice again with an empty location.
	 */
	public void clearTemporalLocation() {
		temporalLocation = new Location();
	}

	/**
	 * Sets the location of the item to list.
	 */
	public void setLocation(Location location) {
		getItemToList().setLocation(location);
	}

	public UserAddress getLocatedUserAddresses() {
		return locatedUserAddresses;
	}

	public void setLocatedUserAddresses(UserAddress locatedUserAddresses) {
		this.locatedUserAddresses = locatedUserAddresses;
	}

	public AddressLocation[] getLocatedAddresses() {
		return locatedAddresses;
	}

	public void setLocatedAddresses(AddressLocation[] locatedAddresses) {
		this.locatedAddresses = locatedAddresses;
	}

	public String getAddressStreetName() {
		return addressStreetName;
	}

	public void setAddressStreetName(String addressStreetName) {
		this.addressStreetName = addressStreetName;
	}

	public int getAddressStreetNumber() {
		return addressStreetNumber;
	}

	public void setAddressStreetNumber(int addressStreetNumber) {
		this.addressStreetNumber = addressStreetNumber;
	}

	public boolean isIgnoreCategoryStep() {
		return ignoreCategoryStep;
	}

	public void setIgnoreCategoryStep(boolean ignoreCategoryStep) {
		this.ignoreCategoryStep = ignoreCategoryStep;
	}

	public boolean isShouldShowOptionalAttributes() {
		return shouldShowOptionalAttributes;
	}

	public void setShouldShowOptionalAttributes(boolean shouldShowOptionalAttributes) {
		this.shouldShowOptionalAttributes = shouldShowOptionalAttributes;
	}
}
