package com.quanerex.tracking;

import com.quanerex.dto.item.Item;

import java.util.HashMap;
import java.util.Map;

/**
 * Custom dimensions shared by the Google Analytics hits, and the item based hits built on them.
 */
public abstract class AbstractGAWrapper {

    /**
     * Custom dimensions the app sets on hits. Index 13 is taken by the connection type.
     */
    public enum CustomDimension {
        VERTICAL(1),
        CATEGORY_ID(2);

        private final int index;

        CustomDimension(int index) {
            this.index = index;
        }
    }

    /**
     * Returns the Google Analytics index of the given dimension.
     */
    public static int resolveCustomDimension(CustomDimension customDimension) {
        return customDimension.index;
    }

    /**
     * Builds the dimensions of an item: its vertical and category.
     */
    public static Map<CustomDimension, String> createCustomDimensions(Item item) {
        return createCustomDimensions(item.getVertical(), item.getCategoryId());
    }

    /**
     * Builds the dimensions for a vertical and a category. Null values are left out, so two nulls
     * give an empty map.
     */
    public static Map<CustomDimension, String> createCustomDimensions(String vertical, String categoryId) {
        Map<CustomDimension, String> customDimensions = new HashMap<CustomDimension, String>();
        if (vertical != null) {
            customDimensions.put(CustomDimension.VERTICAL, vertical);
        }
        if (categoryId != null) {
            customDimensions.put(CustomDimension.CATEGORY_ID, categoryId);
        }
        return customDimensions;
    }

    /**
     * Sends the event of an action on one of the user's listings, e.g. "pause" gives the action
     * "PAUSE" in the "MY_LISTINGS" category, with the item's dimensions.
     */
    public static void sendActionEventHit(String action, Item item) {
        GAWrapper.sendEventHit(action.toUpperCase(), "MY_LISTINGS", createCustomDimensions(item));
    }
}
