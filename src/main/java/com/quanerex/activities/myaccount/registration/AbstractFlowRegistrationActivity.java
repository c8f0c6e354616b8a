/*
 * Runs the registration flow shared by the roles. It hosts the role's form fragment and, when the
 * form is completed, sends the seller data in an update request tagged PUT_ME_TAG. On success it
 * either opens the add-address screen or returns the updated user with RESULT_OK. On failure it
 * passes the parsed error body to the form, or shows a full-screen error whose retry resends the
 * request. Seller data survives recreation through the saved state, and a request still pending
 * after recreation is re-attached to a new listener.
 */
package com.quanerex.activities.myaccount.registration;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.quanerex.R;
import com.quanerex.activities.AbstractActivity;
import com.quanerex.api.AbstractRequestListener;
import com.quanerex.api.users.UserRequests;
import com.quanerex.dto.user.PermissionsStatus;
import com.quanerex.dto.user.SellerData;
import com.quanerex.dto.user.User;
import com.quanerex.util.RetrofitUtil;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Implements the common registration flow. This class is intended to be
 * extended by the concrete Activity of each role.
 * 
 */

public abstract class AbstractFlowRegistrationActivity extends AbstractActivity implements SellerRegistrationListener
{
    /**
     * The form fragment, which receives server error bodies so it can show them.
     */
    private SellerRegistrationFormListener mListener;

    private SellerData mSellerData;
    private static final String SELLER_DATA_SAVED = "SELLER_DATA_SAVED";
    private static final String FORM = "FORM";
    private static final String PUT_ME_TAG = "PUT_ME_TAG";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_fragment_container_template);
        setSideNavigationStatus(false);
        // Leaving before any success reports RESULT_CANCELED to the caller.
        setResult(RESULT_CANCELED);
        setActionBarTitle(getRoleActionBarTitle());
        getIntent().getBooleanExtra("COMES_FROM_REGISTRATION", false);

        // The fragment is fetched under the FORM tag on every create, but is added to the
        // container only on a fresh start.
        final AbstractRegistrationFormFragment fragment = getFragment(getRoleFragmentClass(), FORM);
        mListener = fragment;

        if (savedInstanceState == null)
        {
            addFragment(R.id.fragment_container, fragment, FORM);
        }
        else
        {
            // After recreation, a request still in flight under PUT_ME_TAG gets a new listener, so
            // its result is still handled.
            getSpiceManager().addListenerIfPending(User.class, PUT_ME_TAG, new ModifyUserRequestListener());
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A child reporting RESULT_OK finishes this activity as well. The result is forwarded
        // without the REGISTERED_USER extra.
        if (resultCode == RESULT_OK)
        {
            setResult(resultCode);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads mSellerData at run time, so both the first send and any retry send the latest form
     * data.
     */
    Runnable putMeRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            showProgressBarFadingContent();
            getSpiceManager().execute(new UserRequests.MeRequest(mSellerData), PUT_ME_TAG, -1L,
                    new ModifyUserRequestListener());
        }
    };

    @Override
    public void onFormCompleted(SellerData data)
    {
        // Must be stored before the runnable runs, because the request is built from this field.
        mSellerData = data;
        putMeRunnable.run();
    }

    @Override
    public SellerData getSellerData()
    {
        return mSellerData;
    }

    @Override
    public User getRegisteredUser()
    {
        // Comes from the launching intent; it is null if the extra is absent.
        return (User) getIntent().getSerializableExtra("REGISTERED_USER");
    }

    private final class ModifyUserRequestListener extends AbstractRequestListener<User>
    {

        @Override
        public void onClientRequestSuccess(User result)
        {
            hideProgressBarFadingContent();
            trackSuccessEvent();

            ArrayList<PermissionsStatus.SellerRegistrationKeys> personalKeys = result.getStatus().getList().getPersonalKeys();
            // The address screen opens only when the subclass asks for it and the returned
            // personal keys list ADDRESS. A null key list goes straight to the success result.
            if (shouldCheckForAddress() && personalKeys != null
                    && personalKeys.contains(PermissionsStatus.SellerRegistrationKeys.ADDRESS))
            {
                Intent intent = new Intent(AbstractFlowRegistrationActivity.this, SellerRegistrationAddAddressActivity.class);
                intent.putExtra("SELLER_DATA", mSellerData);
                startActivityForResult(intent, 0);
            }
            else
            {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("REGISTERED_USER", result);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        }

        @Override
        public void onClientRequestFailure(SpiceException exception)
        {
            hideProgressBarFadingContent();
            trackFailureEvent();
            // An error with no parsable body shows the generic full-screen error. One with a body
            // lets the form present the server's message.
            JSONObject errorBody = RetrofitUtil.parseErrorBody(exception);
            if (errorBody == null)
            {
                showFullscreenError(null, true);
            }
            else
            {
                mListener.onError(errorBody);
            }

        }

        @Override
        public void onRequestNotFound()
        {
            // Not used
        }
    }

    /**
     * Indicates if the user must be asked for an address when it is still
     * missing after the update.
     * 
     * @return TRUE if the missing address must be requested and FALSE
     *         otherwise.
     */
    protected abstract boolean shouldCheckForAddress();

    /**
     * Execute the tracking event when the seller data update request
     * succeeds.
     */
    protected abstract void trackSuccessEvent();

    /**
     * Execute the tracking event when the seller data update request fails.
     */
    protected abstract void trackFailureEvent();

    /**
     * Returns the role dependent fragment class
     * 
     * @return The class object of the fragment
     */
    protected abstract Class<? extends AbstractRegistrationFormFragment> getRoleFragmentClass();

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Restores the data saved in onSaveInstanceState, so a retry after recreation still has
        // the form data.
        mSellerData = (SellerData) savedInstanceState.getSerializable(SELLER_DATA_SAVED);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putSerializable(SELLER_DATA_SAVED, mSellerData);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected Runnable getErrorCallback()
    {
        // The base activity gets putMeRunnable as its error callback, so running that callback
        // repeats the update request.
        return putMeRunnable;
    }

    /**
     * Returns the role dependent action bar title
     * 
     * @return The resource id of the title
     */
    protected abstract int getRoleActionBarTitle();

}
