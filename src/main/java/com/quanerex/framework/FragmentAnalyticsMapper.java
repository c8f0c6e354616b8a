/*
 * Translates fully qualified class-name strings into slash-separated screen paths. Several static
 * initializer blocks, grouped by app area, fill one shared map when the class is first
 * initialized. After that, getFragmentName only reads the map and falls back to the name it was
 * given when no entry exists. Because the blocks run top to bottom, a key put twice would keep the
 * value from the later block.
 */
package com.quanerex.framework;

import java.util.HashMap;

/**
 * Holds only static members, so nothing here depends on an instance.
 */
public class FragmentAnalyticsMapper {

    /**
     * Keyed by fully qualified class name as an exact string. It is a plain HashMap with no
     * locking, written only by the static blocks below, which the JVM runs once under its
     * class-initialization lock before any call to getFragmentName can read it.
     */
    private static HashMap<String, String> fragmentsMap = new HashMap<String, String>();

        /*
         * VIP
         */
    static {
        // VIP
        fragmentsMap.put("com.quanerex.activities.vip.subsections.PaymentMethodsFragment", "/VIP/ITEM/PAYMENT_METHOD/");
        // Keys must equal the runtime class name exactly, so a subclass or a class moved to
        // another package is not found and getFragmentName returns its raw name instead.
        fragmentsMap.put("com.quanerex.activities.vip.subsections.ShippingCostsFragment", "/VIP/ITEM/SHIPPING_METHOD/");
        fragmentsMap.put("com.quanerex.activities.vip.subsections.DescriptionFragment", "/VIP/ITEM/DESCRIPTION/");
        fragmentsMap.put("com.quanerex.activities.vip.subsections.AttrDescriptionFragment", "/VIP/ITEM/ATTRIBUTES/");
        fragmentsMap.put("com.quanerex.activities.vip.subsections.CompraExpressFragment", "/VIP/ITEM/WHAT_IS_COMPRA_EXPRESS/");


    }

        /*
         * Buying Flow
         */
    static {
        // Main
        fragmentsMap.put("com.quanerex.activities.checkout.fragments.CheckoutExpressFragment", "/BUYING_FLOW/EXPRESS/");
        // Each checkout step gets its own path under /BUYING_FLOW/, so consecutive steps stay
        // distinguishable after lookup.
        fragmentsMap.put("com.quanerex.activities.checkout.fragments.CheckoutAddressSelectionFragment", "/BUYING_FLOW/ADDRESS_SELECTION/");
        fragmentsMap.put("com.quanerex.activities.checkout.fragments.CheckoutShippingSelectionFragment", "/BUYING_FLOW/SHIPPING_METHOD/");
        fragmentsMap.put("com.quanerex.activities.checkout.fragments.CheckoutShippingCostFragment", "/BUYING_FLOW/SHIPPING_COST/");
        fragmentsMap.put("com.quanerex.activities.checkout.fragments.CheckoutPaymentSelectionFragment", "/BUYING_FLOW/PAYMENT_METHOD/");
        fragmentsMap.put("com.quanerex.activities.checkout.fragments.CheckoutInstallmentsSelectionFragment", "/BUYING_FLOW/INSTALLMENTS/");
        fragmentsMap.put("com.quanerex.activities.checkout.fragments.CheckoutCongratsFragment", "/BUYING_FLOW/CONGRATS/");
        // A dialog class in the parent package is mapped as well, which shows that any class name
        // can be a key, not only fragments.
        fragmentsMap.put("com.quanerex.activities.checkout.CheckoutPaymentRecoveryDialog", "/BUYING_FLOW/PAYMENT_RECOVERY/");

        // Mercado Envios
        fragmentsMap.put("com.quanerex.fragments.mercadoenvios.MercadoEnviosFragment", "/MERCADO_ENVIOS/POSTAL_CODE/");

        // Card Add
        fragmentsMap.put("com.quanerex.activities.checkout.addcard.AddCardSelectCardFragment", "/BUYING_FLOW/ADD_CARD/CREDIT_CARD_TYPE_LIST/");
        // The add-card screens nest one level deeper, under /BUYING_FLOW/ADD_CARD/, with credit
        // and debit card lists kept apart.
        fragmentsMap.put("com.quanerex.activities.checkout.addcard.AddCardSelectDebitCardFragment", "/BUYING_FLOW/ADD_CARD/DEBIT_CARD_TYPE_LIST/");
        fragmentsMap.put("com.quanerex.activities.checkout.addcard.AddCardSelectNumberFragment", "/BUYING_FLOW/ADD_CARD/NUMBER_SELECTION/");
        fragmentsMap.put("com.quanerex.activities.checkout.addcard.AddCardFormFragment", "/BUYING_FLOW/ADD_CARD/FORM/");

    }

        /*
         * MyAddresses
         */
    static {
        fragmentsMap.put("com.quanerex.activities.myaccount.addresses.fragments.ZipCodeMLBFragment", "/ADDRESSES/ZIP_CODE_MLB/");
        // Each site-suffixed variant (MLB, MLA, MLV, MLM) has a separate key and path, so a lookup
        // never merges two variants.
        fragmentsMap.put("com.quanerex.activities.myaccount.addresses.fragments.ZipCodeMLAFragment", "/ADDRESSES/ZIP_CODE_MLA/");

        // The abstract base form has its own entry, which is used only if a lookup passes that
        // exact name. Each concrete subclass below still needs its own key.
        fragmentsMap.put("com.quanerex.activities.myaccount.addresses.fragments.AbstractUserAddressFormFragment", "/ADDRESSES/ABSTRACT_USER_ADDREESS/");
        fragmentsMap.put("com.quanerex.activities.myaccount.addresses.fragments.UserAddressFormMLAFragment", "/ADDRESSES/USER_ADDRESS_FORM_MLA/");
        fragmentsMap.put("com.quanerex.activities.myaccount.addresses.fragments.UserAddressFormMLVFragment", "/ADDRESSES/USER_ADDRESS_FORM_MLV/");
        fragmentsMap.put("com.quanerex.activities.myaccount.addresses.fragments.UserAddressFormMLBFragment", "/ADDRESSES/USER_ADDRESS_FORM_MLB/");
        fragmentsMap.put("com.quanerex.activities.myaccount.addresses.fragments.UserAddressFormMLMFragment", "/ADDRESSES/USER_ADDRESS_FORM_MLM/");
    }

        /*
         * REGISTRATION FLOW
         */
    static {
        fragmentsMap.put("com.quanerex.components.dialogs.RegistrationPromptDialog", "/REGISTRATION/MAIN/");
        // Login and registration dialogs sit in one package but map to different top-level paths.
        fragmentsMap.put("com.quanerex.components.dialogs.LoginDialog", "/LOGIN/MAIN/");
    }

        /*
         * MYML
         */
    static {
        // Sales List
        fragmentsMap.put("com.quanerex.activities.mytransactions.MyOpenSalesListFragment", "/MYML/SALES/OPENED/");
        fragmentsMap.put("com.quanerex.activities.mytransactions.MyClosedSalesListFragment", "/MYML/SALES/CLOSED/");

        // Puchases List
        fragmentsMap.put("com.quanerex.activities.mytransactions.MyPurchasesListFragment", "/MYML/PURCHASES/LIST/");

        // Seller Items List
        fragmentsMap.put("com.quanerex.activities.mylistings.list.MyListingsFragment", "/MYML/SALES/LISTINGS/");
        // The detail path and the active, paused and closed paths below all extend
        // /MYML/SALES/LISTINGS/, which is itself the path of the plain list screen.
        fragmentsMap.put("com.quanerex.activities.mylistings.detail.MyListingDetailFragment", "/MYML/SALES/LISTINGS/DETAIL/");
        fragmentsMap.put("com.quanerex.activities.mylistings.list.MyActiveListingsFragment", "/MYML/SALES/LISTINGS/ACTIVE/");
        fragmentsMap.put("com.quanerex.activities.mylistings.list.MyPausedListingsFragment", "/MYML/SALES/LISTINGS/PAUSED/");
        fragmentsMap.put("com.quanerex.activities.mylistings.list.MyClosedListingsFragment", "/MYML/SALES/LISTINGS/CLOSED/");
    }

        /*
         * Adults flow
         */
    static {
        fragmentsMap.put("com.quanerex.components.dialogs.AdultsDialogFragment", "/ADULT_TYC_VIEW/");
    }

    /*
     * Sell Flow
     */
    static {
        // Pre Congrats
        fragmentsMap.put("com.quanerex.activities.syi.core.SellCorePhotoSelectFragment", "/SELL/LIST/PHOTO_SELECTION/");
        // Core and motors variants of the same step share one path, so both flows produce
        // identical names. For example, both photo-select classes yield
        // /SELL/LIST/PHOTO_SELECTION/.
        fragmentsMap.put("com.quanerex.activities.syi.motors.SellMotorsPhotoSelectFragment", "/SELL/LIST/PHOTO_SELECTION/");
        fragmentsMap.put("com.quanerex.activities.syi.core.SellCoreTitleFragment", "/SELL/LIST/TITLE/");
        fragmentsMap.put("com.quanerex.activities.syi.motors.SellMotorsTitleFragment", "/SELL/LIST/TITLE/");
        fragmentsMap.put("com.quanerex.activities.syi.core.SellCorePriceFragment", "/SELL/LIST/PRICE/");
        fragmentsMap.put("com.quanerex.activities.syi.motors.SellMotorsPriceFragment", "/SELL/LIST/PRICE/");
        fragmentsMap.put("com.quanerex.activities.syi.SellQuantityFragment", "/SELL/LIST/QUANTITY/");
        fragmentsMap.put("com.quanerex.activities.syi.core.SellCoreDescriptionFragment", "/SELL/LIST/DESCRIPTION/");
        fragmentsMap.put("com.quanerex.activities.syi.motors.SellMotorsDescriptionFragment", "/SELL/LIST/DESCRIPTION/");
        fragmentsMap.put("com.quanerex.activities.syi.SellConditionFragment", "/SELL/LIST/CONDITION/");
        fragmentsMap.put("com.quanerex.activities.syi.SellMercadoPagoFragment", "/SELL/LIST/PAYMENT_METHOD/");
        fragmentsMap.put("com.quanerex.activities.syi.SellOptinAddressSelectionFragment", "/SELL/LIST/SHIPPING_ADDRESS_LIST/");
        // The upload dialog is the screen given the pre-congrats path, not a class named for
        // congrats.
        fragmentsMap.put("com.quanerex.activities.syi.PictureUploadDialogFragment", "/SELL/LIST/PRE_CONGRATS/");
        fragmentsMap.put("com.quanerex.activities.syi.SellCrossedCountryDialogFragment", "/SELL/LIST/CROSSED_COUNTRY/");
        fragmentsMap.put("com.quanerex.activities.syi.SellNotAllowdDialogFragment", "/SELL/LIST/NOT_ALLOWED/");
        fragmentsMap.put("com.quanerex.activities.syi.motors.SellMotorsLocationFragment", "/SELL/LIST/LOCATION/");
        fragmentsMap.put("com.quanerex.activities.syi.motors.SellSkipFragment", "/SELL/LIST/LOAD_MORE_DATA_SCREEN/");
        fragmentsMap.put("com.quanerex.activities.syi.motors.SellPhoneFragment", "/SELL/LIST/PHONE/");
        fragmentsMap.put("com.quanerex.activities.syi.motors.SellCategoryPreviewFragment", "/SELL/LIST/CATEGORY_PREVIEW/");

        // Unable Yet
        fragmentsMap.put("com.quanerex.activities.syi.SellCategorySelectionFragment", "");
        // These keys map to the empty string. getFragmentName returns it as is, because only a
        // missing key (null) triggers the fallback, so these classes yield an empty name rather
        // than their class name.
        fragmentsMap.put("com.quanerex.activities.syi.motors.SellMotorsAttributesFlowFragment", "");
        fragmentsMap.put("com.quanerex.activities.syi.core.SellCoreAttributesFlowFragment", "");
        fragmentsMap.put("com.quanerex.activities.syi.SellOptinFragment", "");
        fragmentsMap.put("com.quanerex.activities.syi.SellMercadoEnviosFragment", "");

        // Post Congrats
        fragmentsMap.put("com.quanerex.activities.syi.core.SellCoreCongratsFragment", "");
        // The same empty-string mapping applies to the post-congrats classes.
        fragmentsMap.put("com.quanerex.activities.syi.motors.SellMotorsCongratsFragment", "");
        fragmentsMap.put("com.quanerex.activities.syi.motors.SellMotorsListingTypesFragment", "");
        fragmentsMap.put("com.quanerex.activities.syi.core.SellCoreListingTypesFragment", "");
    }

    static {
        // This last block holds entries outside the grouped areas above.
        fragmentsMap.put("com.quanerex.activities.home.HomeFragment", "/HOME/MAIN/");
        fragmentsMap.put("com.quanerex.components.dialogs.ExistingEmailDialog", "/REGISTRATION/EXISTENT_EMAIL_RECOVERY/");
        fragmentsMap.put("com.quanerex.components.dialogs.RegisterSuccessDialog", "/REGISTRATION/CONGRATS/");
        // A class with the same simple name in another package is a separate key. Its value has no
        // leading or trailing slashes, unlike the other paths.
        fragmentsMap.put("com.tucarro.activities.home.HomeFragment", "HOME");


    }

    /**
     * Returns the mapped path for a class name, or the name itself when it is unmapped. For
     * example, "com.quanerex.activities.home.HomeFragment" gives "/HOME/MAIN/", while an unknown
     * "a.b.Foo" comes back unchanged. A null argument finds no entry, since no null key is ever
     * put, so null is returned.
     */
    public static String getFragmentName(String name) {
        String adapted = fragmentsMap.get(name);

        // Only null means "no entry"; an empty-string value passes this check and is returned.
        if (adapted != null) {
            return adapted;
        }

        return name;
    }

}
