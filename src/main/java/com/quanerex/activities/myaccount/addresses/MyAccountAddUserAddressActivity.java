/*
 * Adds a new address for the signed-in user. On first creation it shows the zip code form in pop
 * mode, saves the built address through UserAddressService, and on success returns it to the
 * caller and finishes. The activity's fields are handed across configuration changes in a
 * ConfigurationHolder produced by onRetainCustomNonConfigurationInstance and read back in
 * holdConfiguration. Its error callback gives retries for the no-failure, zip code, add-address
 * and states causes.
 */
package com.quanerex.activities.myaccount.addresses;

import android.content.Intent;
import android.os.Bundle;

import com.quanerex.R;
import com.quanerex.activities.AbstractActivity;
import com.quanerex.activities.myaccount.addresses.interfaces.OnStatesLoaderListener;
import com.quanerex.activities.myaccount.addresses.interfaces.OnZipCodeLoaderListener;
import com.quanerex.android.authentication.core.AuthenticationManager;
import com.quanerex.api.countries.CountryService;
import com.quanerex.api.users.AddUserAddressServiceInterface;
import com.quanerex.api.users.UserAddressService;
import com.quanerex.dto.generic.UserAddress;

public class MyAccountAddUserAddressActivity extends AbstractUserAddressActivity implements
        AddUserAddressServiceInterface {

    /**
     * A snapshot of the activity fields taken when the framework retains state; it holds
     * references, so the listeners still point at the retained fragments.
     */
    private class ConfigurationHolder extends AbstractActivity.AbstractConfigurationHolder {

        public String mSettedZipCode;

        public UserAddress mCreatedUserAddress;

        public OnZipCodeLoaderListener mZipCodeListener;

        public OnStatesLoaderListener mStateLoader;

        public ConfigurationHolder(final MyAccountAddUserAddressActivity aActivity) {
            super(aActivity);
            mSettedZipCode = aActivity.mSettedZipCode;
            mCreatedUserAddress = aActivity.mBuildedUserAddress;
            mZipCodeListener = aActivity.mZipCodeListener;
            mStateLoader = aActivity.mStateLoader;
        }
    }

    /**
     * Result code passed to setResult on success instead of a standard result code, so the caller
     * has to test for this value.
     */
    public static final int MY_ACCOUNT_ADD_ADDRESS_RESULT = 109;

    @Override
    protected String getCurrentUserId() {
        return AuthenticationManager.getInstance().getUserId();
    }

    @Override
    protected void holdConfiguration(Bundle savedInstanceState) {
        // With a holder, the fields are restored from it. With neither a holder nor saved state,
        // this is a fresh start and the zip form is shown. With saved state alone nothing is shown
        // here, and the fragments are left to the fragment manager.
        ConfigurationHolder configurationHolder = (ConfigurationHolder) getLastCustomNonConfigurationInstance();
        if (configurationHolder == null) {
            if (savedInstanceState == null) {
                showZipCodeFragment(true);
            }
        } else {
            mSettedZipCode = configurationHolder.mSettedZipCode;
            mBuildedUserAddress = configurationHolder.mCreatedUserAddress;
            mZipCodeListener = configurationHolder.mZipCodeListener;
            mStateLoader = configurationHolder.mStateLoader;
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // The framework calls this before a configuration-change restart and passes the object
        // back through getLastCustomNonConfigurationInstance.
        return new ConfigurationHolder(this);
    }

    @Override
    public void onAddUserAddressSuccess(final UserAddress userAddress) {
        Intent intent = getIntent();
        // The created address is added as an extra to the launching intent itself, and that intent
        // becomes the result data.
        intent.putExtra("NEW_ADDRESS_ADDED", userAddress);
        setResult(MY_ACCOUNT_ADD_ADDRESS_RESULT, intent);
        finish();
    }

    @Override
    public void onAddUserAddressFailure(final String errorMessage) {
        // Retrying this cause sends mBuildedUserAddress to the add service again.
        failure_cause = FAILURE_CAUSE_USER_ADDRESS_SERVICE;
        super.showFullscreenError(null, true);
    }

    @Override
    public void onUserAddressPerformSave(final UserAddress userAddress) {
        // The address is stored before sending so that the add-address retry can resend the same
        // object.
        mBuildedUserAddress = userAddress;
        new UserAddressService().add(MyAccountAddUserAddressActivity.this, mBuildedUserAddress,
                MyAccountAddUserAddressActivity.this);
    }

    @Override
    public void onUserAddressPerformDelete(UserAddress userAddress) {
        // do nothing
    }

    @Override
    protected Runnable getErrorCallback() {
        switch (failure_cause) {
        // Without a recorded cause, retry only clears the error view.
        case FAILURE_CAUSE_NONE:
            return new Runnable() {
                @Override
                public void run() {
                    removeErrorView();
                }
            };
        case FAILURE_CAUSE_ZIPCODE_SERVICE:
            return new Runnable() {
                @Override
                public void run() {
                    removeErrorView();
                    new CountryService().getZipCode(MyAccountAddUserAddressActivity.this, mSettedZipCode);
                }
            };
        case FAILURE_CAUSE_USER_ADDRESS_SERVICE:
            return new Runnable() {
                @Override
                public void run() {
                    removeErrorView();
                    new UserAddressService().add(MyAccountAddUserAddressActivity.this, mBuildedUserAddress,
                            MyAccountAddUserAddressActivity.this);
                }
            };
        case FAILURE_CAUSE_STATES_SERVICE:
            return new Runnable() {
                @Override
                public void run() {
                    removeErrorView();
                    // When no states listener was registered, retry only clears the error view.
                    if (mStateLoader != null) {
                        mStateLoader.reloadStates();
                    }

                }
            };
        // The delete cause is not handled here and goes to the superclass.
        default:
            return super.getErrorCallback();
        }
    }

    @Override
    public void onUserAddressAttached() {
        // Sets the add-address title once the address form reports that it is attached.
        setActionBarTitle(R.string.add_user_address_title);
    }

    @Override
    public String getAnalyticsPrefix() {
        return "MY_ACCOUNT";
    }

}
