/*
 * Holds a single-select location choice for a classifieds list, storing it as the list's temporal
 * Location. Each parent ClassifiedLocation's children type (states, cities, neighborhoods or
 * subneighborhoods) picks which part of that Location is read or written. add and remove write one
 * part. getCurrentLocationId, getLocation(parent, current) and hasLocation read it back.
 * getLocationTitle maps the same type to a string resource. Every call reads the Location from the
 * list again, so it shares state with other users of that list.
 */
package com.quanerex.business.syi.motors;

import com.quanerex.R;
import com.quanerex.dto.generic.City;
import com.quanerex.dto.generic.Location;
import com.quanerex.dto.generic.Neighborhood;
import com.quanerex.dto.generic.State;
import com.quanerex.dto.syi.classifieds.ClassifiedLocation;
import com.quanerex.dto.syi.classifieds.ClassifiedsList;

import java.io.Serializable;

/**
 * LocationsSelectionStrategy to choose locations in single select mode. Ensures
 * only one is selected.
 * 
 */
public class ClassifiedLocationsSelectionStrategy implements Serializable {

	/**
	 * The list that owns the temporal Location. It is the only state kept here, so changes go
	 * straight to the shared list.
	 */
	private ClassifiedsList mClassifiedsList;

	public ClassifiedLocationsSelectionStrategy(ClassifiedsList classifiedsList) {
		mClassifiedsList = classifiedsList;
		// clearTemporalLocation is called only when no temporal location exists yet, so a choice
		// already stored is kept.
		if (getLocation() == null) {
			mClassifiedsList.clearTemporalLocation();
		}
	}

	private Location getLocation() {
		return mClassifiedsList.getTemporalLocation();
	}

	/**
	 * Sets the selected item only as the actual location id.
	 * 
	 * @param grouper
	 *            the location group to add the location
	 * @param item
	 *            the location to be added
	 */
	public void add(ClassifiedLocation grouper, ClassifiedLocation item) {
		ClassifiedLocation.LocationGroupType type = grouper.getChildrenSettings().getType();
		Location location = getLocation();
		State s;
		City c;
		Neighborhood n;
		// Each part takes a new State, City or Neighborhood that copies only the id and name of
		// item, so it replaces any earlier choice of that type. SUBNEIGHBORHOODS also uses the
		// Neighborhood type. A type with no case changes nothing.
		switch (type) {
		case STATES:
			s = new State();
			s.setId(item.getId());
			s.setName(item.getName());
			location.setState(s);
			break;
		case CITIES:
			c = new City();
			c.setId(item.getId());
			c.setName(item.getName());
			location.setCity(c);
			break;
		case NEIGHBORHOODS:
			n = new Neighborhood();
			n.setId(item.getId());
			n.setName(item.getName());
			location.setNeighborhood(n);
			break;
		case SUBNEIGHBORHOODS:
			n = new Neighborhood();
			n.setId(item.getId());
			n.setName(item.getName());
			location.setSubneighborhood(n);
			break;
		}
	}

	/**
	 * Removes the location id saved for the provided grouper type.
	 * 
	 * @param grouper
	 *            the location group to remove the location
	 */
	public void remove(ClassifiedLocation grouper) {
		ClassifiedLocation.LocationGroupType type = grouper.getChildrenSettings().getType();
		Location location = getLocation();
		// Only the part for the parent's type is cleared, so a city stays set after its state is
		// removed.
		switch (type) {
		case STATES:
			location.setState(null);
			break;
		case CITIES:
			location.setCity(null);
			break;
		case NEIGHBORHOODS:
			location.setNeighborhood(null);
			break;
		case SUBNEIGHBORHOODS:
			location.setSubneighborhood(null);
			break;
		}
	}

	/**
	 * Return the current select Location Id.
	 */
	public String getCurrentLocationId(ClassifiedLocation parent) {
		String currentLocationId = null;
		ClassifiedLocation.LocationGroupType type = parent.getChildrenSettings()
				.getType();
		// Each part of the temporal location is dereferenced directly, so the Location and the
		// part for this type must already be set. getLocation(parent, current) is the null-checked
		// way to read it.
		switch (type) {
		case STATES:
			currentLocationId = getLocation().getState().getId();
			break;
		case CITIES:
			currentLocationId = getLocation().getCity().getId();
			break;
		case NEIGHBORHOODS:
			currentLocationId = getLocation().getNeighborhood().getId();
			break;
		case SUBNEIGHBORHOODS:
			currentLocationId = getLocation().getSubneighborhood().getId();
			break;
		}
		return currentLocationId;
	}

	/**
	 * The Location selected.
	 */
	public ClassifiedLocation getLocation(ClassifiedLocation parent, ClassifiedLocation currentLocation) {
		String currentLocationId = null;
		ClassifiedLocation.LocationGroupType type = parent.getChildrenSettings().getType();
		Location location = getLocation();
		// The part for this type may be null, and then the id stays null and the method returns
		// null.
		switch (type) {
		case STATES:
			if (location.getState() != null) {
				currentLocationId = location.getState().getId();
			}
			break;
		case CITIES:
			if (location.getCity() != null) {
				currentLocationId = location.getCity().getId();
			}
			break;
		case NEIGHBORHOODS:
			if (location.getNeighborhood() != null) {
				currentLocationId = location.getNeighborhood().getId();
			}

			break;
		case SUBNEIGHBORHOODS:
			if (location.getSubneighborhood() != null) {
				currentLocationId = location.getSubneighborhood().getId();
			}
			break;
		}

		ClassifiedLocation currentSelectedLocation = null;

		// With no candidate, the parent's children are searched ignoring case. With a candidate,
		// only that one is compared, and case counts. Example: stored id "ab" with child "AB" is
		// found by the search but does not match a candidate whose id is "AB".
		if (currentLocation == null) {
			if (currentLocationId != null) {
				for (ClassifiedLocation loc : parent.getChildrenSettings()
						.getChilds()) {
					if (loc.getId().equalsIgnoreCase(currentLocationId)) {
						currentSelectedLocation = loc;
						break;
					}
				}
			}
		} else {
			if (currentLocationId != null) {
				if (currentLocation.getId().equals(currentLocationId)) {
					currentSelectedLocation = currentLocation;
				}
			}
		}
		return currentSelectedLocation;
	}

	/**
	 * Returns true if the location is selected.
	 */
	public boolean hasLocation(ClassifiedLocation parent, ClassifiedLocation currentLocation) {
		// True when the candidate matches the stored id for the parent's type.
		return getLocation(parent, currentLocation) != null;
	}

	/**
	 * True when any child of the parent matches the stored id for the parent's type.
	 */
	public boolean hasLocation(ClassifiedLocation parent) {
		return getLocation(parent, null) != null;
	}

	public int getLocationTitle(ClassifiedLocation location) {
		int locationTitleResId = 0;
		// Returns the heading resource for the group type. Any type not listed falls back to the
		// states heading.
		switch (location.getChildrenSettings().getType()) {
		case STATES:
			locationTitleResId = R.string.syi_motors_locations_states;
			break;
		case CITIES:
			locationTitleResId = R.string.syi_motors_locations_cities;
			break;
		case NEIGHBORHOODS:
			locationTitleResId = R.string.syi_motors_locations_neigh;
			break;
		case SUBNEIGHBORHOODS:
			locationTitleResId = R.string.syi_motors_locations_subneigh;
			break;
		default:
			locationTitleResId = R.string.syi_motors_locations_states;
		}

		return locationTitleResId;
	}

}
