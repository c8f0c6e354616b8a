/*
 * Contract that classifieds sell-step fragments use to reach their hosting activity. It covers the
 * selected category and category search, the classified location stack and the located addresses,
 * the street name and number, the optional-attributes flag, the modify-flow currencies, and
 * starting the location flow. SellClassifiedsFlowActivity implements most of these methods by
 * reading or writing its ClassifiedsList.
 */
package com.quanerex.activities.syi.classifieds;

import com.quanerex.activities.syi.SellFlowListener;
import com.quanerex.dto.generic.Category;
import com.quanerex.dto.generic.Location;
import com.quanerex.dto.syi.CategoriesSearch;
import com.quanerex.dto.syi.classifieds.AddressLocation;
import com.quanerex.dto.syi.classifieds.ClassifiedLocation;
import com.quanerex.dto.syi.classifieds.ClassifiedsList;

import java.util.Stack;

public interface SellClassifiedsFlowListener extends SellFlowListener {
    public void shouldShowOptionalAttributes(boolean shouldShowOptionalAttributes);

    public void addClassifiedLocation(ClassifiedLocation classifiedLocation);

    public Stack<ClassifiedLocation> getClassifiedLocations();

    public void startLocationFlow();

    public CategoriesSearch getCategoriesSearch();

    public void clearCategoriesSearch();

    public String getAutoDetectedLeaf();

    public String getTopCategoryId();

    public Category getSelectedCategory();

    public ClassifiedsList getClassifiedsList();

    public void setAddressStreetName(String addressStreetName);

    public void setAddressStreetNumber(int addressStreetNumber);

    public AddressLocation[] getLocatedAddresses();

    public void clearLocatedAddresses();

    public Location getLocation();

    public String[] getModifyFlowCurrencies();

    public int getAddressStreetNumber();

    public String getAddressStreetName();
}
