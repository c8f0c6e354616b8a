package com.quanerex.framework.dejavu;

import com.quanerex.activities.SplashActivity;
import com.quanerex.activities.myaccount.RegisterActivity;
import com.quanerex.activities.myaccount.RequestPasswordFragment;
import com.quanerex.activities.myaccount.addresses.fragments.UserAddressFormMLMFragment;
import com.quanerex.activities.myaccount.addresses.fragments.UserAddressFormMLVFragment;
import com.quanerex.activities.myaccount.registration.RegisterCongratsActivity;
import com.quanerex.activities.mylistings.detail.MyListingDetailFragment;
import com.quanerex.activities.syi.ResellConfirmActivity;
import com.quanerex.activities.syi.ResellConfirmFragment;
import com.quanerex.activities.syi.ResellCongratsActivity;
import com.quanerex.activities.syi.ResellCongratsFragment;
import com.quanerex.components.dialogs.ExistingEmailDialog;
import com.quanerex.components.dialogs.LoginDialog;
import com.quanerex.components.dialogs.RegisterSuccessDialog;
import com.quanerex.components.dialogs.RegistrationPromptDialog;
import com.lanrolin.activities.home.HomeFragment;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Maps a given component class into a Dejavu-compliant tracking ID.
 */
public class DejavuMapper {

    /**
     * Keys are compared by exact Class, so a subclass of a mapped class is not matched and falls
     * back to its own canonical name. An empty value suppresses tracking; any other value is the
     * ID prefix.
     */
    private static HashMap<Class, String> map = new HashMap<Class, String>();

    static {
        // Match ResellConfirmActivity and ResellConfirmFragment classes
        map.put(ResellConfirmActivity.class, "");
        // An empty ID means "do not track", so the activity is skipped and only its fragment
        // reports SELL_RELIST_CONFIRMATION.
        map.put(ResellConfirmFragment.class, "SELL_RELIST_CONFIRMATION");

        // Match ResellCongratsActivity and ResellCongratsFragment classes
        map.put(ResellCongratsActivity.class, "");
        // As above: only the fragment reports SELL_RELIST_CONGRATULATION; the activity maps to
        // empty and is not tracked.
        map.put(ResellCongratsFragment.class, "SELL_RELIST_CONGRATULATION");

        // Addresses classes
        map.put(UserAddressFormMLMFragment.class, "ADDRESS");
        // Both address form variants share one ID, so tracking cannot tell them apart.
        map.put(UserAddressFormMLVFragment.class, "ADDRESS");

        // My listings classes
        map.put(MyListingDetailFragment.class, "MY_LISTINGS_DETAIL");

        // Registration and login classes
        map.put(RegisterActivity.class, "REGISTER");
        map.put(RequestPasswordFragment.class, "FACEBOOK_REQUEST_PASSWORD");
        map.put(RegisterSuccessDialog.class, "REGISTER_CONGRATS");
        // RegisterSuccessDialog and RegisterCongratsActivity report the same REGISTER_CONGRATS
        // page.
        map.put(RegisterCongratsActivity.class, "REGISTER_CONGRATS");
        map.put(LoginDialog.class, "LOGIN");
        map.put(RegistrationPromptDialog.class, "LOGIN_NEW_USER");
        map.put(ExistingEmailDialog.class, "REGISTER_EXISTENT_EMAIL_PWD_RECOVERY");
        // Empty ID: the splash screen is never tracked.
        map.put(SplashActivity.class, "");

        // Motors classes
        map.put(HomeFragment.class, "HOME");
    }

    /**
     * Convenience method, delegates to {@link #getDejavuId(Class, String)} passing null for the
     * {@code action} parameter
     * @param componentClass the UI component {@code class}. This can be an {@code Activity} or
     *                       a {@code Fragment}.
     * @return the Dejavu ID, or null if the class should not be tracked
     * @see #getDejavuId(Class, String)
     */
    public static String getDejavuId(Class<?> componentClass) {
        // A null action yields the mapped ID with no suffix.
        return getDejavuId(componentClass, null);
    }

    /**
     * Maps a component class to a Dejavu tracking ID. If the {@code action} parameter is not
     * empty, it is appended to the mapped ID. Classes that are not mapped use their canonical
     * name as ID.
     * The provided {@code componentClass} might represent an {@code Activity} or a
     * {@code Fragment}.
     * @param componentClass the UI component {@code class}. This can be an {@code Activity} or
     *                       a {@code Fragment}.
     * @param action the current class might handle several actions. The {@code action} parameter
     *               allows to include those.
     * @return the Dejavu ID, or null if the class should not be tracked
     * @see #getDejavuId(Class)
     */
    public static String getDejavuId(Class<?> componentClass, String action) {
        // HashMap accepts a null key, so a null componentClass finds nothing and then throws
        // NullPointerException at getCanonicalName below.
        String trackingId = map.get(componentClass);
        // Example: "REGISTER" with action "FACEBOOK" gives "REGISTER_FACEBOOK"; a null or ""
        // action gives "REGISTER".
        if (null != trackingId) {
            // If there is a suffix in the map for this component class,
            // then now try to append the optional given action.
            if (StringUtils.isEmpty(trackingId)) {
                // Return null; this means that the component class should not be tracked
                trackingId = null;
            } else {
                // Define class prefix and completed trackingId
                trackingId = trackingId + (StringUtils.isEmpty(action) ? "" : "_" + action);
            }
        } else {
            // Choose class canonical name as prefix
            trackingId = componentClass.getCanonicalName();
        }

        // Null either for an empty mapped ID or for an unmapped anonymous or local class, whose
        // getCanonicalName() is null. The action is never appended to a canonical name.
        return trackingId;
    }
}
