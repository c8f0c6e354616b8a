/*
 * Derives display data from an Item: motor year, kilometres and transmission copied from its
 * attributes into its extra information, and a subtitle built from those values. It also gives
 * location strings, attribute groups for a details view, contact hours, the vertical type, the
 * undefined-price text and the site id prefix of an item id. completeExtraInformationForItem has
 * to run before subtitleForItem, because the subtitle reads only the extra information that pass
 * fills in.
 */
package com.quanerex.util;

import android.content.Context;
import android.text.TextUtils;

import com.quanerex.MainApplication;
import com.quanerex.R;
import com.quanerex.dto.generic.Attribute;
import com.quanerex.dto.generic.Location;
import com.quanerex.dto.item.Item;
import com.quanerex.dto.item.SellerAddress;
import com.quanerex.services.CountryConfig;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;

public class ItemUtils {


    /**
     * These keys are matched against the end of attribute ids with endsWith, so whatever comes
     * before the key is ignored.
     */
    private static final String ATTRIBUTE_KILOMETERS_KEY = "KMTS";
    private static final String ATTRIBUTE_YEAR_KEY = "YEAR";
    private static final String ATTRIBUTE_TRANSMISSION_KEY = "TRANS";
    private static final String ATTRIBUTE_TIME_CONTACT = "HORPREF";
    private static final String ATTRIBUTE_GROUP_ID_HIDDEN = "HIDDEN";
    private static final String ATTRIBUTE_GROUP_ID_FIND = "FIND";
    private static final String ATTRIBUTE_GROUP_ID_ADICIONALES = "ADICIONALES";
    private static final String ATTRIBUTE_GROUP_NAME_COMODIDADES = "Comodidades";
    /**
     * Resolved from resources once, when the class is loaded; it is also the first key of the map
     * built by getItemAttributes.
     */
    public static String ATTRIBUTE_GROUP_NAME_FICHA_TECNICA = MainApplication.getApplication()
            .getApplicationContext().getResources().getString(R.string.item_utils_ficha_tecnica);

    private static void extraInformationForMotorItem(final Item item) {

        if (item != null) {
            CountryConfig.getInstance().getSiteId();

            if (item.getAttributes() != null) {
                for (Attribute attr : item.getAttributes()) {

                    // Checked in the order year, kilometres, transmission, and a later matching
                    // attribute overwrites an earlier one. A value that Integer.valueOf cannot
                    // parse, such as "120.000", stores null instead of failing. The item's extra
                    // information object must already exist.
                    if (attr.getId().endsWith(ATTRIBUTE_YEAR_KEY)) {

                        try {
                            item.getExtraInformation().setMotorsYear(Integer.valueOf(attr.getValueName()));
                        } catch (NumberFormatException ex) {
                            item.getExtraInformation().setMotorsYear(null);
                        }

                    } else if (attr.getId().endsWith(ATTRIBUTE_KILOMETERS_KEY)) {

                        try {
                            item.getExtraInformation().setMotorsKms(Integer.valueOf(attr.getValueName()));
                        } catch (NumberFormatException ex) {
                            item.getExtraInformation().setMotorsKms(null);
                        }

                    } else if (attr.getId().endsWith(ATTRIBUTE_TRANSMISSION_KEY)) {
                            item.getExtraInformation().setMotorsTransmission(attr.getValueName());
                    }
                }
            }
        }
    }


    public static void completeExtraInformationForItem(final Item itemForExtraInformation) {

        extraInformationForMotorItem(itemForExtraInformation);
    }


    /** Formatted kilometres of a motor item, or null if unknown */
    private static String getMotorItemKm(final Item itemForKm, final Context context) {
        String km = null;
        // Formats with the country's separators; with "." as the grouping separator, 120000
        // becomes "120.000 Km". Returns null when no kilometres are stored.
        if (itemForKm.getExtraInformation().getMotorsKms() != null) {
            // show the number of kilometres

            final DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            symbols.setDecimalSeparator(CountryConfig.getInstance().getDecimalSeparator());
            symbols.setGroupingSeparator(CountryConfig.getInstance().getGroupingSeparator());

            final DecimalFormat formatter = new DecimalFormat("###,###");
            formatter.setDecimalFormatSymbols(symbols);

            km = formatter.format(itemForKm.getExtraInformation().getMotorsKms()) + " Km";
        }
        return km;
    }

    private static String subtitleForMotorItem(final Item itemForTitle, final Context context) {
        CountryConfig.getInstance().getSiteId();
        String title = "";

        // Year is required: without it the subtitle is empty even if transmission or kilometres
        // exist. E.g. year 2015, transmission Manual and 80000 km give "2015 | Manual | 80.000 Km"
        // with "." grouping.
        if (itemForTitle.getExtraInformation().getMotorsYear() != null) {
            title += itemForTitle.getExtraInformation().getMotorsYear().toString();

            if (itemForTitle.getExtraInformation().getMotorsTransmission() != null) {
                title += " | " + itemForTitle.getExtraInformation().getMotorsTransmission();
            }
            if (itemForTitle.getExtraInformation().getMotorsKms() != null) {
                title += " | " + ItemUtils.getMotorItemKm(itemForTitle, context);
            }
        }

        return title;
    }

    public static String subtitleForItem(final Item itemForTitle, final Context context) {
        String subtitle;

        // Every item gets the motor subtitle, whatever its vertical.
        subtitle = subtitleForMotorItem(itemForTitle, context);

        return subtitle;
    }

    /**
     * This method returns the location of the item for a motor vertical
     *
     * @param Item item
     *
     * @return String
     */
    public static String locationforMotroItem(final Item item) {
        // Collects state, city and neighborhood in that order, skipping parts that are null or
        // have an empty name; a part that is present must have a non-null name. capitalizeFully
        // turns "BUENOS AIRES - palermo" into "Buenos Aires - Palermo". Returns null when no part
        // is left.
        final ArrayList<String> titleArray = new ArrayList<String>();
        if (item.getLocation() != null) {
            if (item.getLocation().getState() != null && item.getLocation().getState().getName().length() != 0) {
                titleArray.add(item.getLocation().getState().getName());
            }
            if (item.getLocation().getCity() != null && item.getLocation().getCity().getName().length() != 0) {
                titleArray.add(item.getLocation().getCity().getName());
            }
            if (item.getLocation().getNeighborhood() != null
                    && item.getLocation().getNeighborhood().getName().length() != 0) {
                titleArray.add(item.getLocation().getNeighborhood().getName());
            }
            if (titleArray.size() != 0) {
                return WordUtils.capitalizeFully(TextUtils.join(" - ", titleArray));
            }
        }
        return null;
    }
    public static LinkedHashMap<String, LinkedList<Attribute>> getItemAttributes(final Item item) {
        // LinkedHashMap keeps insertion order, so the technical sheet group comes first and the
        // other groups follow in the order their first attribute appears.
        final LinkedHashMap<String, LinkedList<Attribute>> attributesMap = new LinkedHashMap<String, LinkedList<Attribute>>();
        attributesMap.put(ItemUtils.ATTRIBUTE_GROUP_NAME_FICHA_TECNICA, new LinkedList<Attribute>());
        for (final Attribute attribute : item.getAttributes()) {
            // The filtering order matters: HIDDEN attributes are dropped first, ADICIONALES and
            // FIND attributes go to the technical sheet whatever their value, and only the rest
            // are checked for negative values. Group ids, value names and group names must be
            // non-null.
            if (attribute.getAttributeGroupId().equals(ItemUtils.ATTRIBUTE_GROUP_ID_HIDDEN)) {
                // HIDDEN attributes should not be presented.
                continue;
            }
            if (attribute.getAttributeGroupId().equals(ItemUtils.ATTRIBUTE_GROUP_ID_ADICIONALES)
                    || attribute.getAttributeGroupId().equals(ItemUtils.ATTRIBUTE_GROUP_ID_FIND)) {
                attributesMap.get(ItemUtils.ATTRIBUTE_GROUP_NAME_FICHA_TECNICA).add(attribute);
                continue;
            }
            // Compared in upper case, so no, n and não in any letter case are dropped.
            if (attribute.getValueName().toUpperCase().equals("NO")
                    || attribute.getValueName().toUpperCase()
                            .equals("n\u00e3o".toUpperCase())
                    || attribute.getValueName().toUpperCase().equals("N")) {
                // Negative values are not presented.
                continue;
            }
            String attributeGroupName = attribute.getAttributeGroupName();

            // Attributes with an empty group name land in the Comodidades group.
            if (attributeGroupName.length() == 0) {
                attributeGroupName = ItemUtils.ATTRIBUTE_GROUP_NAME_COMODIDADES;
            }
            if (!attributesMap.containsKey(attributeGroupName)) {
                attributesMap.put(attributeGroupName, new LinkedList<Attribute>());
            }
            attributesMap.get(attributeGroupName).add(attribute);
        }
        // The technical sheet group is removed when nothing went into it, so it is never returned
        // empty.
        if (attributesMap.get(ItemUtils.ATTRIBUTE_GROUP_NAME_FICHA_TECNICA).isEmpty()) {
            attributesMap.remove(ItemUtils.ATTRIBUTE_GROUP_NAME_FICHA_TECNICA);
        }
        return attributesMap;
    }

    public static String getContactHours(final Item item) {
        // Returns the value of the first attribute whose id ends with HORPREF, or null; the
        // attribute list must be non-null.
        for (final Attribute attr : item.getAttributes()) {
            if (attr.getId().endsWith(ATTRIBUTE_TIME_CONTACT)) {
                return attr.getValueName();
            }
        }
        return null;
    }

	public static String getLocation(final Item item) {
		String ret = null;

		// We can operate with Location and SellerAddress.
		Object spt = item.getLocation()!=null? item.getLocation() : item.getSellerAddress(); // Super polymorphic type

        if (spt instanceof Location) {
        	ret = getItemOrUserLocation((Location) spt);
        }
        else if (spt instanceof SellerAddress) {
        	ret = getItemOrUserLocation((SellerAddress) spt);
        }
		return ret;
	}

    /**
     * Returns user friendly location formated by: State (City)
     *
     * @param Location item
     * @return String
     */
    public static String getItemOrUserLocation(Location location) {
        String address = null;

        if (location != null) {
            // State and city objects must be non-null. Only the city's first letter is
            // capitalized, e.g. state Córdoba and city rio cuarto give "Córdoba (Rio cuarto)"; an
            // empty city gives the state alone.
            String state = location.getState().getName();
            String city = location.getCity().getName();

            if (!StringUtils.isEmpty(city)) {
                city = StringUtils.capitalize(city);
                address = String.format("%s (%s)", state, city);
            } else {
                address = state;
            }
        }

        return address;
    }

    /**
     * Same format and rules as the Location overload.
     */
    public static String getItemOrUserLocation(SellerAddress address) {
        String location = null;

        if (address != null) {
            String state = address.getState().getName();
            String city = address.getCity().getName();

            if (!StringUtils.isEmpty(city)) {
                city = StringUtils.capitalize(city);
                location = String.format("%s (%s)", state, city);
            } else {
                location = state;
            }
        }

        return location;
    }

    public static enum VerticalType {
		VERTICAL_TYPE_UNKNOWN,
		VERTICAL_TYPE_SERVICE,
		VERTICAL_TYPE_MOTORS,
		VERTICAL_TYPE_ESTATE
	}

	public static VerticalType getVerticalType(final String siteVertical) {
		// Codes are compared exactly and case-sensitively; null and any code other than MOT, RES
		// or SRV map to VERTICAL_TYPE_UNKNOWN.
		return siteVertical == null? VerticalType.VERTICAL_TYPE_UNKNOWN :
			   siteVertical.equals("MOT")? VerticalType.VERTICAL_TYPE_MOTORS :
			   siteVertical.equals("RES")? VerticalType.VERTICAL_TYPE_ESTATE :
			   siteVertical.equals("SRV")? VerticalType.VERTICAL_TYPE_SERVICE : VerticalType.VERTICAL_TYPE_UNKNOWN;
	}

    public static String getUndefinedPrice(final Item item) {
        // A null item or any non-motor vertical gets the generic not-defined text; motor items get
        // the motor-specific text.
        return (item != null && ItemUtils.getVerticalType(
                item.getVertical()) == ItemUtils.VerticalType.VERTICAL_TYPE_MOTORS)?
                getUndefinedPriceForMotorItem() : MainApplication.getApplication().getApplicationContext().
                getResources().getString(R.string.item_list_price_not_defined);
    }

    public static String getUndefinedPriceForMotorItem() {
        return  MainApplication.getApplication().getApplicationContext().getResources().getString(R.string.item_list_price_not_defined_motors);
    }

    /**
     * Gets the site id from the first three characters of the given itemId.
     * @param value the item id
     * @return the site id
     */
    public static String getCountryIdFromItemId(final String value) {
        // Null, empty or shorter than three characters throws SiteIdNotResolvedException.
        if (StringUtils.isEmpty(value) || value.length() < 3) {
            throw new CountryConfig.SiteIdNotResolvedException("You should specify an itemId to obtain countryId");
        }
        String countryId = value.substring(0,3);
        final String allowedSiteIds = "MLA,MLB,MLC,MCO,MLM,MCR,MPE,MEC,MPA,MPT,MRD,MLU,MLV";
        // The prefix is looked up by substring search in the comma-separated list; e.g. "MLA12345"
        // yields "MLA", while an unlisted prefix throws.
        if (!allowedSiteIds.contains(countryId)) {
            throw new CountryConfig.SiteIdNotResolvedException("Cannot obtain siteId from current itemId");
        }
        return countryId;
    }

}
