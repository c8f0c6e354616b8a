/*
 * Collects a seller's address during registration and submits it together with the SellerData
 * passed in the intent. The screen opens on the parent's zip code step. On save, the address is
 * stored in the SellerData and a MeRequest is sent under a fixed request key. Success ends the
 * activity with RESULT_OK. Failure shows a full-screen error whose retry resends the same data.
 * Zip code, built address and loader listeners survive configuration changes through a retained
 * holder.
 */
package com.quanerex.activities.myaccount.registration;

import android.os.Bundle;
import android.view.WindowManager;

import com.quanerex.R;
import com.quanerex.activities.AbstractActivity;
import com.quanerex.activities.myaccount.addresses.AbstractUserAddressActivity;
import com.quanerex.activities.myaccount.addresses.interfaces.OnStatesLoaderListener;
import com.quanerex.activities.myaccount.addresses.interfaces.OnZipCodeLoaderListener;
import com.quanerex.api.AbstractRequestListener;
import com.quanerex.api.users.UserRequests;
import com.quanerex.dto.generic.UserAddress;
import com.quanerex.dto.user.SellerData;
import com.quanerex.dto.user.User;
import com.octo.android.robospice.persistence.exception.SpiceException;

public class SellerRegistrationAddAddressActivity extends AbstractUserAddressActivity {

    /**
     * Cache key of the save request; reusing it in onStart lets a recreated activity reattach to a
     * request still in flight.
     */
    private static final String REQUEST_ADD_ADDRESS = "REQUEST_ADD_ADDRESS";
    private SellerData mSellerData;

    @Override
    protected void onStart() {
        super.onStart();

        // The address is set only right before the request is sent, so a null address means no
        // save was started and there is nothing to reattach.
        if (mSellerData.getAddress() != null) {
            getSpiceManager().addListenerIfPending(User.class, REQUEST_ADD_ADDRESS,
                    new AddAddressRequestListener());
        }

        // Keeps the soft keyboard hidden whenever the window gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void holdConfiguration(Bundle savedInstanceState) {
        ConfigurationHolder config = (ConfigurationHolder) getLastCustomNonConfigurationInstance();
        // Read on every call, so mSellerData is set whether or not a retained holder exists.
        mSellerData = (SellerData) getIntent().getSerializableExtra("SELLER_DATA");
        // No holder and no saved Bundle is a first launch, so the zip code step is shown; with a
        // saved Bundle no new zip code fragment is added.
        if (config == null) {
            if (savedInstanceState == null) {
                showZipCodeFragment(true);
            }
        } else {
            mSettedZipCode = config.mSettedZipCode;
            mBuildedUserAddress = config.mCreatedUserAddress;
            mZipCodeListener = config.mZipCodeListener;
            mStateLoader = config.mStateLoader;
        }
    }

    @Override
    public void onUserAddressAttached() {
        getSupportActionBar().setTitle(R.string.add_user_address_title);
    }

    @Override
    public void onUserAddressPerformSave(UserAddress address) {
        this.mSellerData.setAddress(address);

        removeErrorView();
        getSpiceManager().execute(new UserRequests.MeRequest(this.mSellerData), REQUEST_ADD_ADDRESS,
                -1L, new AddAddressRequestListener());
        showProgressBarFadingContent();
    }

    @Override
    public void onUserAddressPerformDelete(UserAddress address) {
        //do nothing
    }

    @Override
    public String getAnalyticsPrefix() {
        return "MY_ACCOUNT";
    }

    @Override
    protected String getCurrentUserId() {
        return null;
    }

    @Override
    protected Runnable getErrorCallback() {
        Runnable runnable;
        // Cause 1 is set by the request listener's failure callback, so its retry rebuilds the
        // same MeRequest from mSellerData; any other cause falls back to the parent's handling.
        switch (failure_cause) {
            case 1:
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        removeErrorView();
                        getSpiceManager().execute(new UserRequests.MeRequest(mSellerData), REQUEST_ADD_ADDRESS,
                                -1L, new AddAddressRequestListener());
                        showProgressBarFadingContent();
                    }
                };
                break;
            default:
                runnable = super.getErrorCallback();
                break;
        }

        return runnable;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return new ConfigurationHolder(this);
    }

    /**
     * Built by onRetainCustomNonConfigurationInstance and copied back field by field in
     * holdConfiguration, so these four values outlive the activity instance.
     */
    private class ConfigurationHolder extends AbstractActivity.AbstractConfigurationHolder {

        public String mSettedZipCode;
        public UserAddress mCreatedUserAddress;
        public OnZipCodeLoaderListener mZipCodeListener;
        public OnStatesLoaderListener mStateLoader;

        public ConfigurationHolder(SellerRegistrationAddAddressActivity activity) {
            super(activity);

            mSettedZipCode = activity.mSettedZipCode;
            mCreatedUserAddress = activity.mBuildedUserAddress;
            mZipCodeListener = activity.mZipCodeListener;
            mStateLoader = activity.mStateLoader;
        }
    }

    private class AddAddressRequestListener extends AbstractRequestListener<User> {

        @Override
        public void onRequestNotFound() {
            // do nothing
        }

        @Override
        public void onClientRequestFailure(SpiceException exception) {
            hideProgressBarFadingContent();
            failure_cause = 1;
            showFullscreenError(null, true);
        }

        @Override
        public void onClientRequestSuccess(User result) {
            hideProgressBarFadingContent();
            setResult(RESULT_OK);
            finish();
        }
    }
}
