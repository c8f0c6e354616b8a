/*
 * Holds the shared keys, action names, request codes and result codes that activities use to pass
 * extras and match results. Every field of an interface is implicitly public static final, and
 * these are compile-time constants, so callers compile the values in: changing one needs the
 * callers rebuilt. Within this package, the simple name Intent resolves to this interface unless a
 * file imports android.content.Intent.
 */
package com.quanerex.activities;

public interface Intent {

    // Listings extras
    public static final String EXTRA_PERMALINK = "EXTRA_USER_PERMALINK";
    /**
     * The listings tab keys pick which tab to open, one for current and one for finished listings.
     */
    public static final String EXTRA_LISTINGS_TAB = "EXTRA_LISTINGS_TAB";
    public static final String EXTRA_FINISHED_LISTINGS_TAB = "EXTRA_FINISHED_LISTINGS_TAB";

    // Listing detail extras
    public static final String EXTRA_FROM = "EXTRA_FROM";
    /**
     * Extras are matched by their string value, not by the constant's name, so a sender and
     * receiver agree only while both use the constant.
     */
    public static final String EXTRA_SEARCH_INFORMATION = "EXTRA_SEARCH_INFORMATION";
    public static final String EXTRA_TREE_HANDLER = "EXTRA_TREE_HANDLER";

    public static final String EXTRA_USERID = "EXTRA_USERID";

    /**
     * Item extras: an item id, the item itself, its category and a validated copy.
     */
    public static final String EXTRA_ITEM_ID = "EXTRA_ITEM_ID";
    public static final String EXTRA_ITEM = "EXTRA_ITEM";
    public static final String EXTRA_ITEM_CATEGORY = "EXTRA_ITEM_CATEGORY";
    public static final String EXTRA_VALIDATED_ITEM = "EXTRA_VALIDATED_ITEM";

    /**
     * Separate keys let a search be flagged as coming from a store or from a seller.
     */
    public static final String EXTRA_STORE_ITEMS_SEARCH = "EXTRA_STORE_ITEMS_SEARCH";
    public static final String EXTRA_SELLER_ITEMS_SEARCH = "EXTRA_SELLER_ITEMS_SEARCH";

    public static final String EXTRA_VERTICAL = "EXTRA_VERTICAL";

    public static final String EXTRA_LISTING = "EXTRA_LISTING";
    /**
     * The pending request and pending action keys carry work to resume once a listing screen
     * opens.
     */
    public static final String EXTRA_LISTING_PENDING_REQUEST = "EXTRA_LISTING_PENDING_REQUEST";
    public static final String EXTRA_LISTING_PENDING_ACTION = "EXTRA_LISTING_PENDING_ACTION";

    /**
     * The from and to keys carry a listing's status before and after a change.
     */
    public static final String EXTRA_LISTING_STATUS_FROM = "EXTRA_LISTING_STATUS_FROM";
    public static final String EXTRA_LISTING_STATUS_TO = "EXTRA_LISTING_STATUS_TO";

    public static final String EXTRA_LISTING_MESSAGE = "EXTRA_LISTING_MESSAGE";
    public static final String EXTRA_PMS = "EXTRA_PMS";

    public static final String EXTRA_RESELL_ALTERNATIVE_FLOW = "EXTRA_RESELL_ALTERNATIVE_FLOW";
    public static final String EXTRA_RESELL_FROM = "EXTRA_RESELL_FROM";
    public static final String EXTRA_APPLIED_FILTERS = "EXTRA_APPLIED_FILTERS";

    public static final String EXTRA_PICTURES = "EXTRA_PICTURES";
    public static final String EXTRA_SELECTED_PICTURE = "EXTRA_SELECTED_PICTURE";

    /**
     * Result keys carry a listing outcome and extra detail about it back to the caller.
     */
    public static final String EXTRA_LISTING_RESULT = "EXTRA_LISTING_RESULT";
    public static final String EXTRA_LISTING_RESULT_INFO = "EXTRA_LISTING_RESULT_INFO";

    public static final String EXTRA_PAYMENT_PREFERENCE_URL = "EXTRA_PAYMENT_PREFERENCE_URL";
    public static final String EXTRA_PAYMENT_RELIST = "EXTRA_PAYMENT_RELIST";

    public static final String SHOW_DELETE_BUTTON = "SHOW_DELETE_BUTTON";

    /**
     * This value differs from the constant's name, so searching the code for the literal key finds
     * this line, not the name.
     */
    public static final String SYI_SELECTED_CATEGORY = "SYI_SELECTED_CAT_ID";
    public static final String SYI_CAT_ID = "SYI_CAT_ID";

    public static final String RBA_PERMALINK = "RBA_PERMALINK";

    // New integrated reg extras
    public static final String REG_TYPE = "REG_TYPE";                             // registration type
    /**
     * Integrated registration keys carry what the user entered so later screens can prefill or
     * confirm it.
     */
    public static final String REGISTERED_USER = "REGISTERED_USER";               // email being registered with
    public static final String REGISTERED_USER_NAME = "REGISTERED_USER_NAME";     // name of the user registered (pre filling)
    public static final String NEW_ADDRESS_ADDED = "NEW_ADDRESS_ADDED";           // address being registered with
    public static final String USER_ADDRESS_TO_MODIFY = "USER_ADDRESS_TO_MODIFY"; // address being modified
    public static final String MODIFIED_ADDRESS = "MODIFIED_ADDRESS"; // address being modified correctly
    public static final String DELETED_ADDRESS = "DELETED_ADDRESS";
    public static final String SET_DEFAULT_SELLING_ADDRESS = "SET_DEFAULT_ADDRESS";
    public static final String SET_DEFAULT_BUYING_ADDRESS = "SET_DEFAULT_ADDRESS";
    public static final String SELLER_DATA = "SELLER_DATA"; // SellerData on short buying form of item detail
    public static final String INTEGRATED_REGISTER_EXTRA = "INTEGRATED_REGISTER_EXTRA"; // To know what register to choose
    public static final String REGISTERED_SHOW_CONGRATS_WITH_ADD_ADDRESS = "REGISTERED_SHOW_CONGRATS_WITH_ADD_ADDRESS"; // To set registered - show congratulations and show fragment asking for address
    public static final String REGISTER_ORIGIN = "REGISTER_ORIGIN";
    /**
     * Origin and result keys tell a registration screen where it was opened from and report how it
     * ended.
     */
    public static final String REGISTER_RESULT = "REGISTER_RESULT";
    // Full registration
    public static final String REGISTER_VALIDATION_ERROR = "REGISTER_VALIDATION_ERROR";
    public static final String REGISTRATION_CONTINUE_LABEL = "REGISTRATION_CONTINUE_LABEL";
    public static final String COMES_FROM_REGISTRATION = "COMES_FROM_REGISTRATION"; // to know whether we're back from registration
    /**
     * Carries the email of an account found during registration so the next screen can offer it.
     */
    public static final String REGISTRATION_RECOVERED_EMAIL = "REGISTRATION_RECOVERED_EMAIL"; // email corresponding to a previous user account

    // Search
    public static final int ACTION_VIEW_SEARCH_FILTERS = 1;
    public static final int ACTION_VIEW_SEARCH_CATEGORIES = 1;
    /**
     * Request codes for opening search screens, matched by value when a result returns.
     */
    public static final int ACTION_VIEW_SEARCH_LOCATION = 2;

    // Item Detail
    public static final String ACTION_VIEW_ITEM = "ACTION_VIEW_ITEM";
    /**
     * Item detail action strings name which detail view to open.
     */
    public static final String ACTION_VIEW_ITEM_QUESTIONS = "ACTION_VIEW_ITEM_QUESTIONS";

    // Item Detail for result
    public static final int ACTION_VIEW_ITEM_CODE = 11;

    /**
     * Action string for opening the home screen.
     */
    public static final String ACTION_VIEW_HOME = "ACTION_VIEW_HOME";

    /**
     * Consecutive request codes tell the listing detail, upgrade and under-review payment screens
     * apart when each returns a result.
     */
    public static final int MY_LISTING_DETAIL_REQUEST_CODE = 1224;
    public static final int MY_LISTING_UPGRADE_REQUEST_CODE = 1225;
    public static final int MY_LISTING_UNDER_REVIEW_PAYMENT_REQUEST_CODE = 1226;

    /**
     * The values 1 and 2 start at Activity.RESULT_FIRST_USER (1), so as result codes they stay
     * clear of RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    public static final int MY_LISTING_PAYMENT_RESULT_FAILURE = 1;
    public static final int MY_LISTING_PAYMENT_RESULT_NOT_FINISHED = 2;

    public static final String SHOW_NEWSLETTER = "SHOW_NEWSLETTER";

    /**
     * Flags telling a screen to open as a modal, or that it was launched from a notification.
     */
    public static final String AS_MODAL = "AS_MODAL";
    public static final String FROM_NOTIFICATION = "FROM_NOTIFICATION";

}
