/*
 * Runs an address-entry flow inside one fragment container, using a zip code form followed by an
 * address form. Both forms are site-specific fragment classes whose names are built from the site
 * id and loaded by reflection; a fragment already registered under its tag is reused. Zip lookup
 * results come back through listener callbacks. A valid destination opens the address form, and a
 * JSON error with the known value tells the zip fragment the code is invalid. An unparseable
 * failure records a cause in failure_cause and shows a fullscreen error, and getErrorCallback
 * later reads that cause to pick the retry. Subclasses supply the user id and analytics prefix,
 * and restore state in holdConfiguration, which runs at the end of onCreate after
 * mUserAddressToModify has been cleared.
 */
package com.quanerex.activities.myaccount.addresses;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

import com.quanerex.R;
import com.quanerex.activities.AbstractActivity;
import com.quanerex.activities.myaccount.addresses.fragments.AbstractUserAddressFormFragment;
import com.quanerex.activities.myaccount.addresses.fragments.ZipCodeFragment;
import com.quanerex.activities.myaccount.addresses.interfaces.OnStatesLoaderListener;
import com.quanerex.activities.myaccount.addresses.interfaces.OnUserAddressActionListener;
import com.quanerex.activities.myaccount.addresses.interfaces.OnZipCodeLoaderListener;
import com.quanerex.api.countries.CountryService;
import com.quanerex.api.countries.CountryZipCodeServiceInterface;
import com.quanerex.dto.generic.UserAddress;
import com.quanerex.dto.shipping.Destination;
import com.quanerex.services.CountryConfig;
import com.quanerex.android.logging.Log;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractUserAddressActivity extends AbstractActivity implements
        AbstractUserAddressFormFragment.StatesLoaderInterface, OnUserAddressActionListener, CountryZipCodeServiceInterface {

    /**
     * {0} is replaced by the site id, so a site id "AB" gives
     * "...fragments.UserAddressFormABFragment"; Class.forName must find exactly that name.
     */
    private static final String USER_ADDRESS_FRAGMENT_NAME = "com.quanerex.activities.myaccount.addresses.fragments.UserAddressForm{0}Fragment";

    private static final String USER_ADDRESS_FRAGMENT = "USER_ADDRESS_FRAGMENT";

    private static final String ZIP_CODE_FRAGMENT_NAME = "com.quanerex.activities.myaccount.addresses.fragments.ZipCode{0}Fragment";

    private static final String ZIP_CODE_FRAGMENT = "ZIP_CODE_FRAGMENT";

    private static final String SHIPPING_BACKSTACK_NAME = "shipping_backstack";

    /**
     * Used in place of a site id when no site-specific form exists, which yields the
     * UserAddressFormDefaultFragment class name.
     */
    private static final String SHOW_DEFAULT_FORM_IF_NOT_EXISTS = "Default";

    /**
     * Failure causes are stored in failure_cause just before a fullscreen error is shown;
     * getErrorCallback switches on the stored value to choose what the retry button does.
     */
    protected static final int FAILURE_CAUSE_NONE = -1;

    protected static final int FAILURE_CAUSE_ZIPCODE_SERVICE = 0;

    protected static final int FAILURE_CAUSE_USER_ADDRESS_SERVICE = 1;

    protected static final int FAILURE_CAUSE_STATES_SERVICE = 2;

    protected static final int FAILURE_CAUSE_DELETE_USER_ADDRESS_SERVICE = 3;

    protected int failure_cause = FAILURE_CAUSE_NONE;

    protected OnZipCodeLoaderListener mZipCodeListener;

    protected OnStatesLoaderListener mStateLoader;

    protected UserAddress mBuildedUserAddress;

    protected UserAddress mUserAddressToModify;

    /**
     * This zip code is sent to the zip code service again when the zip code failure is retried.
     */
    protected String mSettedZipCode;

    private static final String ZIP_CODE_ERROR = "error";

    private static final String ZIP_CODE_ERROR_VALUE = "get_zipcode_error";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_fragment_container_template);
        setSideNavigationStatus(false);
        // Keeps the keyboard hidden when the screen opens and resizes the layout when it does
        // appear, so the form fields stay reachable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // This is cleared before holdConfiguration runs, so a fragment shown from there starts
        // with no address to modify; the address must be set after onCreate.
        mUserAddressToModify = null;
        holdConfiguration(savedInstanceState);
    }

    protected abstract String getCurrentUserId();

    protected abstract void holdConfiguration(Bundle savedInstanceState);

    public void setAddressToModify(final UserAddress addressUser) {
        mUserAddressToModify = addressUser;
    }

    /**
     * Shows the Zip Code Form Fragment
     * 
     * @return true if showed a Zip Code form for the current Site, false if the
     *         fragment was not found
     */
    protected boolean showZipCodeFragment(final boolean isPop) {
        String fragmentString = MessageFormat.format(ZIP_CODE_FRAGMENT_NAME, CountryConfig.getInstance().getSiteId());
        boolean showing = true;
        try {
            Class<?> zipCodeFragmenClass = Class.forName(fragmentString);
            // A retained fragment already registered under the tag is reused; setRetainInstance
            // keeps a new one alive across configuration changes.
            Fragment zipCodeFragment = getSupportFragmentManager().findFragmentByTag(ZIP_CODE_FRAGMENT);
            if (zipCodeFragment == null) {
                zipCodeFragment = (Fragment) zipCodeFragmenClass.newInstance();
                zipCodeFragment.setRetainInstance(true);
            }
            // Kept so that onZipCodeLoaderFailure can tell this fragment that the zip code was
            // invalid.
            mZipCodeListener = (OnZipCodeLoaderListener) zipCodeFragment;

            // When an existing address is being edited, its zip code pre-fills the zip form.
            if (mUserAddressToModify != null && mUserAddressToModify.getZipCode() != null) {
                ((ZipCodeFragment) zipCodeFragment).setZipCodeToModify(mUserAddressToModify.getZipCode());
            }

            // On the pop path the fragment is added with no back stack name; otherwise it replaces
            // the container content under SHIPPING_BACKSTACK_NAME.
            if(isPop) {
                addFragment(R.id.fragment_container, zipCodeFragment, ZIP_CODE_FRAGMENT);
            } else {
                replaceFragment(R.id.fragment_container, zipCodeFragment, ZIP_CODE_FRAGMENT, SHIPPING_BACKSTACK_NAME);
            }

        } catch (Exception e) {
            showing = false;
            showUserAddressForm(null, CountryConfig.getInstance().getSiteId(), isPop);
        }
        return showing;
    }

    protected boolean isVisibleZipCodeFragment() {
        ZipCodeFragment zipCodeFragment = getFragment(ZipCodeFragment.class, ZIP_CODE_FRAGMENT);
        return zipCodeFragment != null && zipCodeFragment.isVisible();
    }

    protected AbstractUserAddressFormFragment getUserAddressFragment() {
        return (AbstractUserAddressFormFragment) getSupportFragmentManager().findFragmentByTag(USER_ADDRESS_FRAGMENT);
    }

    /**
     * Shows the User Address form Fragment, falling back to the default form
     * if the site has none
     * 
     * @param validZipCode
     *            the entered Zipcode, may be null
     * @param siteId
     *            the siteId of the zipcode
     */
    protected void showUserAddressForm(Destination validZipCode, final String siteId, boolean isPop) {
        String className = MessageFormat.format(USER_ADDRESS_FRAGMENT_NAME, siteId);
        try {
            Class<?> cls = Class.forName(className);
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(USER_ADDRESS_FRAGMENT);
            boolean isExist = true;
            // Only a newly created form receives the user id, site id and analytics prefix; a
            // reused retained form keeps the values it was given earlier.
            if (fragment == null) {
                isExist = false;
                fragment = (Fragment) cls.newInstance();
                ((AbstractUserAddressFormFragment) fragment).setUserId(getCurrentUserId());
                ((AbstractUserAddressFormFragment) fragment).setSiteId(siteId);
                ((AbstractUserAddressFormFragment) fragment).setAnalyticsPrefix(getAnalyticsPrefix());
                fragment.setRetainInstance(true);
            }
            // Only forms that implement the zip-validation interface receive the validated
            // destination; other forms ignore it.
            if (validZipCode != null && fragment instanceof AbstractUserAddressFormFragment.UserAddressFormWithZipCodeValidation) {
                ((AbstractUserAddressFormFragment.UserAddressFormWithZipCodeValidation) fragment).setZipCode(validZipCode);
            }

            if (mUserAddressToModify != null) {
                ((AbstractUserAddressFormFragment) fragment).setAddressToModify(mUserAddressToModify);
            }

            // If the form does not implement the states listener, mStateLoader keeps its previous
            // value.
            if (fragment instanceof OnStatesLoaderListener) {
                mStateLoader = (OnStatesLoaderListener) fragment;
            }

            // A reused form reloads its layout so that it reflects the newly set zip code and
            // address.
            if (isExist) {
                ((AbstractUserAddressFormFragment) fragment).reloadLayout();
            }
            // Adding happens only on the first pop-style show; a reused form, or any non-pop show,
            // replaces the container and goes on the shipping back stack.
            if(isPop && !isExist) {
                addFragment(R.id.fragment_container, fragment, USER_ADDRESS_FRAGMENT);
            } else {
                replaceFragment(R.id.fragment_container, fragment, USER_ADDRESS_FRAGMENT, SHIPPING_BACKSTACK_NAME);
            }
        } catch (ClassNotFoundException e) {
            // When the site has no form class, the same call is retried with the "Default" site
            // id.
            showUserAddressForm(validZipCode, SHOW_DEFAULT_FORM_IF_NOT_EXISTS, isPop);
        } catch (Exception e) {
            // Other errors are only logged, and no form is shown.
            Log.d("AbstractUserAddressActivity", e.getClass().getName() + " / " + e.getMessage());
        }
    }

    @Override
    protected Runnable getErrorCallback() {
        // In this class only the zip code cause has its own retry, which removes the error view
        // and requests mSettedZipCode again with this activity as callback; every other cause
        // defers to the superclass.
        switch (failure_cause) {
        case FAILURE_CAUSE_ZIPCODE_SERVICE:
            return new Runnable() {
                @Override
                public void run() {
                    removeErrorView();
                    new CountryService().getZipCode(AbstractUserAddressActivity.this, mSettedZipCode);
                }
            };
        default:
            return super.getErrorCallback();
        }
    }

    @Override
    public void onZipCodeLoaderStart() {
    }

    @Override
    public void onZipCodeLoaderSuccess(final Destination validZipCode) {
        // A successful lookup always uses the current site id with isPop false, so the zip form
        // stays on the back stack beneath the address form.
        showUserAddressForm(validZipCode, CountryConfig.getInstance().getSiteId(), false);
    }

    @Override
    public void onZipCodeLoaderFailure(final String errorMessage) {
        try {
            // The message is parsed as JSON. {"error":"get_zipcode_error"} marks the zip as
            // invalid, and any other error value is ignored. Text that is not JSON, or lacks the
            // "error" key, throws JSONException and leads to the retryable fullscreen error.
            JSONObject result = new JSONObject(errorMessage);
            String error = result.getString(ZIP_CODE_ERROR);
            if (error.equals(ZIP_CODE_ERROR_VALUE)) {
                // If the field is empty, the listener is looked up by tag, which finds it again
                // when the field was never set.
                if (mZipCodeListener == null) {
                    mZipCodeListener = (OnZipCodeLoaderListener) getSupportFragmentManager().findFragmentByTag(ZIP_CODE_FRAGMENT);
                }
                if (mZipCodeListener != null) {
                    mZipCodeListener.onInvalidZipCode();
                }
            }
        } catch (JSONException e) {
            failure_cause = FAILURE_CAUSE_ZIPCODE_SERVICE;
            super.showFullscreenError(null, true);
        }
    }

    @Override
    public void onStatesLoaderFailure() {
        // What retry does for this cause is decided by the subclass's getErrorCallback; the base
        // class hands it to its superclass.
        failure_cause = FAILURE_CAUSE_STATES_SERVICE;
        super.showFullscreenError(null, true);
    }

    @Override
    public boolean isDefaultSellingAddress() {
        boolean result = false;
        // The intent extra "SET_DEFAULT_ADDRESS" forces true. Without it, the edited address
        // decides, and a new address with no extra gives false.
        if (getIntent().getBooleanExtra("SET_DEFAULT_ADDRESS", false)) {
            result = true;
        } else if (mUserAddressToModify != null) {
            result = mUserAddressToModify.isDefaultSellingAddress();
        }

        return result;
    }

    @Override
    public boolean isDefaultBuyingAddress() {
        boolean result = false;
        // This follows the same rule as isDefaultSellingAddress, but reads the buying flag of the
        // edited address.
        if (getIntent().getBooleanExtra("SET_DEFAULT_ADDRESS", false)) {
            result = true;
        } else if (mUserAddressToModify != null) {
            result = mUserAddressToModify.isDefaultBuyingAddress();
        }

        return result;
    }

    public abstract String getAnalyticsPrefix();
}
