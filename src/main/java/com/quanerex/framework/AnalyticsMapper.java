/*
 * Maps screen classes (activities, fragments and dialogs) to path-like identifier strings, and
 * resolves the identifier for a given class on request. A static table is filled once when the
 * class initializes, and both getAnalyticsId overloads only read it after that. A lookup has three
 * outcomes: a non-empty stored path, optionally suffixed with a subtree name; an empty stored
 * string, which yields null; and no entry, which yields the class's canonical name. Matching is by
 * the exact Class object passed in, so callers must hand over the screen's own class.
 */
package com.quanerex.framework;

import com.quanerex.activities.PayPaymentPreferenceActivity;
import com.quanerex.activities.SplashActivity;
import com.quanerex.activities.categories.CategoryListingActivity;
import com.quanerex.activities.categories.CategoryListingFragment;
import com.quanerex.activities.categories.SellCategoryListingActivity;
import com.quanerex.activities.categories.SellMotorsCategoryListingActivity;
import com.quanerex.activities.filters.SearchFiltersActivity;
import com.quanerex.activities.filters.SearchFiltersCategoriesActivity;
import com.quanerex.activities.filters.SearchFiltersLocationActivity;
import com.quanerex.activities.marketing.BrowseCampaignActivity;
import com.quanerex.activities.myaccount.MyAccountActivity;
import com.quanerex.activities.myaccount.RegisterActivity;
import com.quanerex.activities.myaccount.addresses.MyAccountAddUserAddressActivity;
import com.quanerex.activities.myaccount.addresses.MyAccountModifyUserAddressActivity;
import com.quanerex.activities.myaccount.addresses.dialogs.DeleteAddressDialogFragment;
import com.quanerex.activities.myaccount.addresses.fragments.AbstractUserAddressFormFragment;
import com.quanerex.activities.myaccount.addresses.fragments.UserAddressFormDefaultFragment;
import com.quanerex.activities.myaccount.addresses.fragments.UserAddressFormMLMFragment;
import com.quanerex.activities.myaccount.addresses.fragments.UserAddressFormMLVFragment;
import com.quanerex.activities.myaccount.bookmarks.BookmarksActivity;
import com.quanerex.activities.myaccount.fragments.MyAccountFragment;
import com.quanerex.activities.myaccount.registration.RegisterAddAddressActivity;
import com.quanerex.activities.myaccount.registration.RegisterCongratsActivity;
import com.quanerex.activities.myaccount.registration.SellRegistrationActivity;
import com.quanerex.activities.myaccount.registration.SellRegistrationFormFragment;
import com.quanerex.activities.myaccount.registration.SellerRegistrationAddAddressActivity;
import com.quanerex.activities.mylistings.detail.MyListingDetailActivity;
import com.quanerex.activities.mylistings.detail.MyListingDetailFragment;
import com.quanerex.activities.mylistings.list.MyActiveListingsFragment;
import com.quanerex.activities.mylistings.list.MyClosedListingsFragment;
import com.quanerex.activities.mylistings.list.MyListingsActivity;
import com.quanerex.activities.mylistings.list.MyPausedListingsFragment;
import com.quanerex.activities.mylistings.list.MyPendingListingsFragment;
import com.quanerex.activities.mylistings.list.MyProgrammedListingsFragment;
import com.quanerex.activities.mylistings.modify.SellListingPricesDialog;
import com.quanerex.activities.mylistings.modify.StatusChangeConfirmationDialog;
import com.quanerex.activities.priceguide.PriceGuideWebViewActivity;
import com.quanerex.activities.search.SearchItemsActivity;
import com.quanerex.activities.settings.AboutActivity;
import com.quanerex.activities.settings.SettingsActivity;
import com.quanerex.activities.syi.MultipleSelectionGalleryActivity;
import com.quanerex.activities.syi.PictureUploadDialogFragment;
import com.quanerex.activities.syi.ResellConfirmActivity;
import com.quanerex.activities.syi.ResellConfirmFragment;
import com.quanerex.activities.syi.ResellCongratsActivity;
import com.quanerex.activities.syi.ResellCongratsFragment;
import com.quanerex.activities.syi.SellConditionFragment;
import com.quanerex.activities.syi.SellCrossedCountryDialogFragment;
import com.quanerex.activities.syi.SellFlowActivity;
import com.quanerex.activities.syi.SellNotAllowdDialogFragment;
import com.quanerex.activities.syi.SellVerticalActivity;
import com.quanerex.activities.syi.classifieds.ApplicationPhotoSelectFragment;
import com.quanerex.activities.syi.classifieds.SellCategoryPreviewFragment;
import com.quanerex.activities.syi.classifieds.SellClassifiedsAddressLineFragment;
import com.quanerex.activities.syi.classifieds.SellClassifiedsAddressLocationFragment;
import com.quanerex.activities.syi.classifieds.SellClassifiedsAttributesFlowFragment;
import com.quanerex.activities.syi.classifieds.SellClassifiedsDescriptionFragment;
import com.quanerex.activities.syi.classifieds.SellClassifiedsLocationFragment;
import com.quanerex.activities.syi.classifieds.SellClassifiedsPriceFragment;
import com.quanerex.activities.syi.classifieds.SellPhoneFragment;
import com.quanerex.activities.syi.classifieds.SellSkipFragment;
import com.quanerex.activities.syi.classifieds.motors.SellMotorsCongratsFragment;
import com.quanerex.activities.syi.classifieds.motors.SellMotorsFlowActivity;
import com.quanerex.activities.syi.classifieds.motors.SellMotorsListingTypesFragment;
import com.quanerex.activities.syi.classifieds.motors.SellMotorsPhotoSelectFragment;
import com.quanerex.activities.syi.classifieds.motors.SellMotorsReviewFragment;
import com.quanerex.activities.syi.classifieds.motors.SellMotorsTitleFragment;
import com.quanerex.activities.vip.ItemGalleryActivity;
import com.quanerex.activities.vip.PostAQuestionActivity;
import com.quanerex.activities.vip.VIPMotorsActivity;
import com.quanerex.activities.vip.subsections.AttrDescriptionFragment;
import com.quanerex.activities.vip.subsections.DescriptionActivity;
import com.quanerex.activities.vip.subsections.DescriptionFragment;
import com.quanerex.activities.vip.subsections.SellerWebViewActivity;
import com.quanerex.components.dialogs.CountryDialogFragment;
import com.quanerex.components.dialogs.ExistingEmailDialog;
import com.quanerex.components.dialogs.LoginDialog;
import com.quanerex.components.dialogs.RegisterSuccessDialog;
import com.quanerex.components.dialogs.RegistrationPromptDialog;
import com.lanrolin.activities.home.HomeFragment;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * All state and behaviour are static, so every caller in the process reads the same single table.
 */
public class AnalyticsMapper {

    /**
     * Class keys compare by identity, so a subclass of a mapped class has no entry through its
     * parent and falls back to its own canonical name. Several keys share one value, for example
     * both UserAddressForm ML fragments map to "/ADDRESSES/USER_ADDRESS_FORM/", so the table can't
     * be inverted to recover a class from an identifier.
     */
    private static HashMap<Class, String> map = new HashMap<Class, String>();

    static {
        // Entries are grouped by screen area. Their order only matters when a class is put twice:
        // HashMap.put replaces the earlier value, so the last put in this block decides that
        // class's result.
        map.put(DescriptionFragment.class, "/VIP/ITEM/DESCRIPTION/");
        map.put(AttrDescriptionFragment.class, "/VIP/ITEM/ATTRIBUTES/");
		
        // This entry matches only when this exact Class object is passed. A subclass passed to
        // getAnalyticsId does not pick it up.
        map.put(AbstractUserAddressFormFragment.class, "/ADDRESSES/ABSTRACT_USER_ADDREESS/");
        map.put(UserAddressFormMLVFragment.class, "/ADDRESSES/USER_ADDRESS_FORM/");
        map.put(UserAddressFormMLMFragment.class, "/ADDRESSES/USER_ADDRESS_FORM/");
        map.put(UserAddressFormDefaultFragment.class, "/ADDRESSES/USER_ADDRESS_FORM_DEFAULT/");
        // This value has no trailing slash, and stored values are returned verbatim. A subtree "X"
        // therefore gives "/ADDRESSES/DELETE_X", while slash-terminated paths give forms such as
        // "/LOGIN/MAIN/_X".
        map.put(DeleteAddressDialogFragment.class, "/ADDRESSES/DELETE");

        map.put(RegistrationPromptDialog.class, "/REGISTRATION/MAIN/");
        map.put(LoginDialog.class, "/LOGIN/MAIN/");

        map.put(MyListingDetailFragment.class, "/MYML/SALES/LISTINGS/DETAIL/");
        map.put(MyActiveListingsFragment.class, "/MYML/SALES/LISTINGS/ACTIVE/");
        map.put(MyPausedListingsFragment.class, "/MYML/SALES/LISTINGS/PAUSED/");
        map.put(MyClosedListingsFragment.class, "/MYML/SALES/LISTINGS/CLOSED/");
        map.put(MyPendingListingsFragment.class, "/MYML/SALES/LISTINGS/PENDING/");
        map.put(MyProgrammedListingsFragment.class, "/MYML/SALES/LISTINGS/PROGRAMMED/");
        // An empty string makes getAnalyticsId return null for this class. Removing the entry
        // would instead make it return the class's canonical name, so deleting an empty entry
        // changes the result.
        map.put(MyListingDetailActivity.class, "");

        map.put(ResellConfirmFragment.class, "/MYML/SALES/RESELL_CONFIRM/");
        map.put(ResellCongratsFragment.class, "/MYML/SALES/RESELL_CONGRATS/");
        map.put(StatusChangeConfirmationDialog.class, "/MYML/SALES/LISTINGS/ITEM/STATUS_CHANGE/");

        // SYI
        map.put(SellMotorsPhotoSelectFragment.class, "/SELL/LIST/PHOTO_SELECTION/");
        map.put(ApplicationPhotoSelectFragment.class, "/SELL/LIST/PHOTO_SELECTION/");
        map.put(SellMotorsTitleFragment.class, "/SELL/LIST/TITLE/");
        map.put(SellClassifiedsPriceFragment.class, "/SELL/LIST/PRICE/");
        map.put(SellClassifiedsDescriptionFragment.class, "/SELL/LIST/DESCRIPTION/");
        map.put(SellConditionFragment.class, "/SELL/LIST/CONDITION/");
        map.put(SellRegistrationFormFragment.class, "/SELL/LIST/REGISTRATION/");

        map.put(MultipleSelectionGalleryActivity.class, "/SELL/LIST/MULTI_PHOTO_SELECTION/");
        map.put(PictureUploadDialogFragment.class, "/SELL/LIST/PRE_CONGRATS/");
        map.put(SellCrossedCountryDialogFragment.class, "/SELL/LIST/CROSSED_COUNTRY/");
        map.put(SellNotAllowdDialogFragment.class, "/SELL/LIST/NOT_ALLOWED/");
        map.put(SellClassifiedsLocationFragment.class, "/SELL/LIST/LOCATION/");
        map.put(SellSkipFragment.class, "/SELL/LIST/LOAD_MORE_DATA_SCREEN/");
        map.put(SellPhoneFragment.class, "/SELL/LIST/PHONE/");
        map.put(SellCategoryPreviewFragment.class, "/SELL/LIST/CATEGORY_PREVIEW/");
        map.put(SellClassifiedsAddressLineFragment.class, "/SELL/LIST/ADDRESS_LINE/");
        map.put(SellClassifiedsAddressLocationFragment.class, "/SELL/LIST/ADDRESS_LOCATION/");

        // Like the other empty entries, this one makes the lookup for this fragment return null
        // whatever subtree is passed, because the suffix is only added to non-empty values.
        map.put(SellClassifiedsAttributesFlowFragment.class, "");

        // motors
        map.put(SellMotorsCongratsFragment.class, "");
        map.put(SellMotorsListingTypesFragment.class, "");

        map.put(HomeFragment.class, "/HOME/MAIN/");
        map.put(CountryDialogFragment.class, "/COUNTRY/SELECT/");
        map.put(ExistingEmailDialog.class, "/REGISTRATION/EXISTENT_EMAIL_RECOVERY/");
        map.put(RegisterSuccessDialog.class, "/REGISTRATION/CONGRATS/");
        map.put(RegisterAddAddressActivity.class, "/REGISTRATION/ADD_ADDRESS/");


        map.put(SellListingPricesDialog.class, "");

        // categories
        map.put(CategoryListingActivity.class, "");
        map.put(CategoryListingFragment.class, "/HOME/CATEGORY/");

        //Register
        map.put(RegisterActivity.class, "/REGISTRATION/MAIN/");
        map.put(RegisterCongratsActivity.class, "/REGISTRATION/MAIN/CONGRATS/");

        //MyAccount
        map.put(MyAccountActivity.class, "");
        map.put(MyAccountModifyUserAddressActivity.class, "/ADDRESSES/MOBILE_UPDATEBUY/");
        map.put(MyAccountAddUserAddressActivity.class, "/ADDRESSES/EDIT/");
        map.put(MyAccountFragment.class, "/MYML/PROFILE/");

        //Bookmarks
        map.put(BookmarksActivity.class, "/MYML/BOOKMARKS/LIST/");

        // sellers
        map.put(SellerWebViewActivity.class, "/PROFILE/DETAIL/");

        // other
        map.put(AboutActivity.class, "/SETTINGS/ABOUT/");


        // Search
        map.put(SearchItemsActivity.class, "/SEARCH/LISTING/");
        map.put(SearchFiltersActivity.class, "/SEARCH/FILTERS/MAIN/");
        map.put(SearchFiltersCategoriesActivity.class, "/SEARCH/FILTERS/CATEGORY/");
        map.put(SearchFiltersLocationActivity.class, "/SEARCH/FILTERS/LOCATION/");

        //VIP
        map.put(VIPMotorsActivity.class, "/VIP/ITEM/MAIN/");
        map.put(PostAQuestionActivity.class, "/VIP/ITEM/ASK/");
        map.put(ItemGalleryActivity.class, "/VIP/ITEM/GALLERY/");
        map.put(DescriptionActivity.class, "/VIP/ITEM/DESCRIPTIONS/");

        //SYI
        map.put(SellVerticalActivity.class, "SYI");
        map.put(SellCategoryListingActivity.class, "/SELL/LIST/CATEG_SELECTION/");
        map.put(SellMotorsCategoryListingActivity.class, "/SELL/LIST/CATEG_SELECTION/");
        map.put(SellerRegistrationAddAddressActivity.class, "/SELL/LIST/ADD_ADDRESS/");

        //Motors SYI
        map.put(SellMotorsFlowActivity.class, "");
        map.put(SellMotorsReviewFragment.class, "/LIST/PREVIEW/SELL");
        // This put replaces the earlier empty entry for SellMotorsCongratsFragment. That class
        // therefore resolves to "SELL/LIST/CONGRATS/" rather than null.
        map.put(SellMotorsCongratsFragment.class, "SELL/LIST/CONGRATS/");

        //PaymentPreference
        map.put(PayPaymentPreferenceActivity.class, "SELL/LIST/CONGRATS/PAYMENTS/");

        //Price Guide
        map.put(PriceGuideWebViewActivity.class, "/MYML/PRICES/LIST/");

        // Some of these classes were already put earlier with "" (MyListingDetailActivity,
        // SellMotorsFlowActivity), and MyListingsActivity and BrowseCampaignActivity appear twice.
        // Each repeat stores the same empty string, so these classes still resolve to null.
        map.put(SplashActivity.class, "");
        map.put(MyListingsActivity.class, "");
        map.put(MyListingDetailActivity.class, "");
        map.put(SellMotorsFlowActivity.class, "");
        map.put(BrowseCampaignActivity.class, "");
        map.put(SellFlowActivity.class, "");
        map.put(MyListingsActivity.class, "");
        map.put(SettingsActivity.class, "");
        map.put(ResellConfirmActivity.class, "");
        map.put(ResellCongratsActivity.class, "");

        //Registration
        map.put(SellRegistrationActivity.class, "");

        //Marketing
        map.put(BrowseCampaignActivity.class, "");
    }

    /**
     * Passes a null subtree. StringUtils.isEmpty treats null as empty, so this form never appends
     * a suffix and returns the stored path, null, or the canonical name exactly as the
     * two-argument form would with no subtree.
     */
    public static String getAnalyticsId(Class<?> key){
        return getAnalyticsId(key, null);
    }

    // An empty mapping yields null; an unmapped class falls back to its canonical name.
    public static String getAnalyticsId(Class<?> key, String subtree){
        // Every value put in the static block is a non-null string literal. A null from get
        // therefore always means the class has no entry at all.
        String value = map.get(key);


        if(value!=null){
            // Here value is known to be non-null, so this test is true only for the empty string.
            // That is the marker for classes whose identifier should come back as null.
            if(StringUtils.isEmpty(value)){
                value=null;
            }else{

                // The suffix is an underscore plus the subtree, added only when subtree is neither
                // null nor "". For example, DescriptionFragment with subtree "TAB" gives
                // "/VIP/ITEM/DESCRIPTION/_TAB", and with "" gives "/VIP/ITEM/DESCRIPTION/". The
                // concatenation builds a new string, so the value held in the map is unchanged and
                // later lookups are unaffected.
                value += StringUtils.isEmpty(subtree) ? "" : "_".concat(subtree);
            }

        }else{
            // The fallback ignores subtree, so two different subtrees on an unmapped class give
            // the same result. Nested classes come back in dotted form such as "pkg.Outer.Inner".
            // The key must be non-null, because a null key misses the map and then calling
            // getCanonicalName on it throws NullPointerException. Class.getCanonicalName returns
            // null for anonymous and local classes, so for those this branch returns null, the
            // same result as an empty mapping.
            value = key.getCanonicalName();
        }
        return value;
    }
}
