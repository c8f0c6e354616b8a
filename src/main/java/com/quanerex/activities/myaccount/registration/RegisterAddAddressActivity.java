/*
 * Lets a newly registered user enter an address and saves it through UserAddressService, then
 * returns REGISTER_ADD_ADDRESS_RESULT to the caller, with the saved address under
 * NEW_ADDRESS_ADDED on success. The zip code, built address and loader listeners survive
 * configuration changes: onRetainCustomNonConfigurationInstance packs them into a
 * ConfigurationHolder and holdConfiguration unpacks it. Each failure path records a cause in
 * failure_cause, and getErrorCallback turns that cause into the matching retry action for the
 * error screen.
 */
package com.quanerex.activities.myaccount.registration;

import android.content.Intent;
import android.os.Bundle;

import com.quanerex.R;
import com.quanerex.activities.AbstractActivity;
import com.quanerex.activities.myaccount.addresses.AbstractUserAddressActivity;
import com.quanerex.activities.myaccount.addresses.interfaces.OnStatesLoaderListener;
import com.quanerex.activities.myaccount.addresses.interfaces.OnZipCodeLoaderListener;
import com.quanerex.android.authentication.core.AuthenticationManager;
import com.quanerex.api.countries.CountryService;
import com.quanerex.api.users.AddUserAddressServiceInterface;
import com.quanerex.api.users.UserAddressService;
import com.quanerex.dto.generic.UserAddress;

public class RegisterAddAddressActivity extends AbstractUserAddressActivity implements AddUserAddressServiceInterface {

    /**
     * Returned both on success and on back press; RegisterCongratsActivity finishes itself when it
     * receives this code.
     */
    public static int REGISTER_ADD_ADDRESS_RESULT = 319;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void holdConfiguration(final Bundle savedInstanceState) {

        // Three cases: no holder and no saved state is a fresh start that opens the zip code step;
        // no holder but a saved state restores nothing here; a holder restores the four fields it
        // captured.
        final ConfigurationHolder holder = (ConfigurationHolder) getLastCustomNonConfigurationInstance();

        if (holder == null) {
            if (savedInstanceState == null) {
                this.showZipCodeFragment(true);
            }
        } else {
            mSettedZipCode = holder.mSettedZipCode;
            mBuildedUserAddress = holder.mCreatedUserAddress;
            mZipCodeListener = holder.mZipCodeListener;
            mStateLoader = holder.mStateLoader;
        }
    }

    /**
     * AUTHENTICATION Gets the user id from the session.
     * 
     * @return the user ID obtained from session
     */
    @Override
    protected String getCurrentUserId() {

        return AuthenticationManager.getInstance().getUserId();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return new ConfigurationHolder(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAddUserAddressSuccess(final UserAddress address) {

        // The address is put on the intent that started this activity, and that intent is handed
        // back as the result data.
        final Intent intent = getIntent();
        intent.putExtra("NEW_ADDRESS_ADDED", address);
        setResult(REGISTER_ADD_ADDRESS_RESULT, intent);
        finish(); // Kill activity
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public void onBackPressed() {
        // Set before super, whose finish() hands the caller the result set so far.
        setResult(REGISTER_ADD_ADDRESS_RESULT, getIntent());
        super.onBackPressed();
        finish();
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public void onAddUserAddressFailure(final String error) {
        // Failure cause 1: adding the user address failed
        failure_cause = 1;
        super.showFullscreenError(null, true);
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public void onUserAddressPerformSave(final UserAddress buildedAddress) {
        // Kept in a field before sending, so the retry for cause 1 and a retained holder can reuse
        // the same address.
        mBuildedUserAddress = buildedAddress;
        new UserAddressService().add(this, mBuildedUserAddress, this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUserAddressPerformDelete(final UserAddress address) {
        // We dont delete addresses here.
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Runnable getErrorCallback() {
        Runnable runnable;
        switch (failure_cause) {
            // Cause -1 only dismisses the error view.
            case -1:
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        removeErrorView();
                    }
                };
                break;
            case 0:
                // Retry the zip code lookup
                runnable = new Runnable() {

                    @Override
                    public void run() {
                        removeErrorView();
                        // The retry reuses the zip code kept in mSettedZipCode, which also
                        // survives recreation through the holder.
                        new CountryService().getZipCode(RegisterAddAddressActivity.this, mSettedZipCode);
                    }
                };
                break;
            case 1:
                // Retry adding the user address
                runnable = new Runnable() {

                    @Override
                    public void run() {
                        removeErrorView();
                        new UserAddressService().add(RegisterAddAddressActivity.this, mBuildedUserAddress,
                                RegisterAddAddressActivity.this);
                    }
                };
                break;
            case 2:
                // Retry loading the states
                runnable = new Runnable() {

                    @Override
                    public void run() {
                        removeErrorView();
                        if (mStateLoader != null) {
                            mStateLoader.reloadStates();
                        }
                    }
                };
                break;
            // Any other cause falls back to the parent's callback.
            default:
                runnable = super.getErrorCallback();
                break;
        }
        return runnable;
    }

    @Override
    public void onUserAddressAttached() {
        getSupportActionBar().setTitle(R.string.add_user_address_title);
    }

    /**
     * Configuration Holder class, this will hold whatever data this activity needs to reconstruct its state after
     * changes.
     * 
     */
    private class ConfigurationHolder extends AbstractActivity.AbstractConfigurationHolder {

        /**
         * These public fields hold the activity's values as they stand when it is about to be
         * recreated; mCreatedUserAddress carries mBuildedUserAddress.
         */
        public String mSettedZipCode;
        public UserAddress mCreatedUserAddress;
        public OnZipCodeLoaderListener mZipCodeListener;
        public OnStatesLoaderListener mStateLoader;

        /**
         * Constructor.
         * 
         * @param outer
         */
        public ConfigurationHolder(final RegisterAddAddressActivity outer) {
            super(outer);
            mSettedZipCode = outer.mSettedZipCode;
            mCreatedUserAddress = outer.mBuildedUserAddress;
            mZipCodeListener = outer.mZipCodeListener;
            mStateLoader = outer.mStateLoader;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getAnalyticsPrefix() {
        return "MY_ACCOUNT";
    }
}
