/*
 * Checks whether the user may sell before opening the motors listing flow, with a progress
 * indicator showing while the check runs. canUserProceedToSell fires a listing-conditions request,
 * and UserMeRequestListener routes on the returned User. A user from another site gets a
 * cross-country dialog. An allowed user needing no registration becomes the seller and opens the
 * motors flow. Someone who can still fill the registration form is sent to full registration or to
 * the address screen, whose result comes back in onActivityResult and reruns the check. Everyone
 * else sees a not-allowed dialog. The List and the selected vertical survive recreation through
 * saved instance state.
 */
package com.quanerex.activities.syi;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quanerex.R;
import com.quanerex.activities.AbstractActivity;
import com.quanerex.activities.myaccount.registration.SellRegistrationActivity;
import com.quanerex.activities.myaccount.registration.SellerRegistrationAddAddressActivity;
import com.quanerex.activities.syi.classifieds.motors.SellMotorsFlowActivity;
import com.quanerex.api.AbstractRequestListener;
import com.quanerex.api.users.UserRequests;
import com.quanerex.dto.syi.List;
import com.quanerex.dto.user.PermissionsStatus;
import com.quanerex.dto.user.SellerData;
import com.quanerex.dto.user.User;
import com.quanerex.services.CountryConfig;
import com.octo.android.robospice.exception.RequestCancelledException;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.util.ArrayList;

public class SellVerticalActivity extends AbstractActivity {

    private static final String REQUEST_USER_ME = "REQUEST_USER_ME";

    private static final String SAVED_LIST_INSTANCE = "SAVED_LIST_INSTANCE";
    public static final String SELLER_INTENT_EXTRA = "SELLER";

    private static final String SAVED_SELECTED_VERTICAL = "SAVED_SELECTED_VERTICAL";
    /**
     * Integer codes for the vertical the user picked; selectedVertical holds one of them and is
     * saved with instance state.
     */
    private static final int NONE = 0, CORE_VERTICAL = 1, MOTORS_VERTICAL = 2, REAL_ESTATE_VERTICAL = 3, SERVICES_VERTICAL = 4;
    private int selectedVertical = NONE;

    private static final String ANAL_TRACK = "SYI/WELCOME/PRESS_VERTICAL=%s";

    private List mList;
    /**
     * Request code shared by both registration screens, so onActivityResult handles them the same
     * way.
     */
    private static final int REGISTRATION_REQUEST_CODE = 576;
    private boolean comesFromSellerRegistrationFlag = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dummy_layout);
        if (savedInstanceState == null) {
            mList = new List();
        } else {
            mList = (List) savedInstanceState.getSerializable(SAVED_LIST_INSTANCE);
            selectedVertical = savedInstanceState.getInt(SAVED_SELECTED_VERTICAL, NONE);
        }
        
        // Sets the value of MOTORS_VERTICAL, replacing any value restored from saved state.
        selectedVertical = 2;
        canUserProceedToSell();
        
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        outState.putSerializable(SAVED_LIST_INSTANCE, mList);
        outState.putInt(SAVED_SELECTED_VERTICAL, selectedVertical);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case REGISTRATION_REQUEST_CODE:
                // Cancelling registration closes this screen. Any other result reruns the check,
                // so the updated permission status is fetched again.
                if (resultCode == RESULT_CANCELED) {
                    finish();
                } else {
                    StringBuffer track = new StringBuffer().append("SYI/REGISTER/FROM_SYI_REG");
                    if (getIntent().getBooleanExtra("COMES_FROM_REGISTRATION", false)) {
                        track.append("_INT");
                    }
                    this.comesFromSellerRegistrationFlag = true;
                    canUserProceedToSell();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
    
    public class UserMeRequestListener extends AbstractRequestListener<User> {

        @Override
        public void onClientRequestFailure(final SpiceException e) {
            hideProgressBarFadingContent();
            // A cancelled request shows no error. Any other failure shows the full-screen error.
            if (!(e instanceof RequestCancelledException)) {
				showFullscreenError(null, true);
            }
        }

        @Override
        public void onRequestNotFound() {}

        @Override
        public void onClientRequestSuccess(final User user) {
        	hideProgressBarFadingContent();
			if (!CountryConfig.getInstance().getSiteId().equals(user.getSiteId())) {
				new SellCrossedCountryDialogFragment().show(SellVerticalActivity.this.getSupportFragmentManager(), "SELL_CROSSED");
			} else {
				PermissionsStatus status = user.getStatus().getList();
				// Selling goes ahead only when the status allows it and no registration form is
				// pending. The seller is stored on the List before the next activity reads it.
				if (status.isAllow() && !status.isCanFillRegisterForm()) {
					mList.setSeller(user);
					goToSellVertical();
					finish();
				} else {
					if (status.isCanFillRegisterForm()) {
						// Copied so that remove below does not change the status's own key
						// list.
						ArrayList<PermissionsStatus.SellerRegistrationKeys> userFields = new ArrayList<PermissionsStatus.SellerRegistrationKeys>(status.getPersonalKeys());
						// Example: any key other than ADDRESS, such as {FIRST_NAME} or {ID_NUMBER},
						// opens full registration. {ADDRESS} leaves nothing, so only the address
						// screen opens.
						userFields.remove(PermissionsStatus.SellerRegistrationKeys.ADDRESS);
						if (userFields.size() > 0) {
							Intent intent = new Intent(SellVerticalActivity.this, SellRegistrationActivity.class);
							intent.putExtra("REGISTERED_USER", user);
							// Copies this activity's own intent extras onto the registration
							// intent as well.
							intent.putExtras(getIntent());
							startActivityAsModal(intent, REGISTRATION_REQUEST_CODE);
						}
						else {
							Intent intent = new Intent(SellVerticalActivity.this, SellerRegistrationAddAddressActivity.class);
							// The address screen receives an empty SellerData rather than data
							// from the user.
							intent.putExtra("SELLER_DATA", new SellerData());
							startActivityAsModal(intent, REGISTRATION_REQUEST_CODE);
						}
					} else {
						// Neither allowed nor able to register: the dialog is shown and this
						// activity finishes.
						new SellNotAllowdDialogFragment().show(SellVerticalActivity.this.getSupportFragmentManager(), "SELL_NOT_ALLOWED");
						finish();
					}
				}
			}
        }
    }

    /**
     * Shows a warning dialog whose neutral button has no listener, so pressing it only dismisses
     * the dialog.
     */
    public void disabledVertical(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.syi_vertical_warning)).setNeutralButton(getString(R.string.syi_accept), null);
        builder.create().show();
    }

    /**
     * Records the chosen vertical and reruns the seller check. The same pattern is used for real
     * estate and services.
     */
    public void goToMotorsFlow(View view) {
        this.selectedVertical = MOTORS_VERTICAL;
        canUserProceedToSell();
    }

    public void goToRealEstateFlow(View view) {
        this.selectedVertical = REAL_ESTATE_VERTICAL;
        canUserProceedToSell();
    }

    public void goToServicesFlow(View view) {
        this.selectedVertical = SERVICES_VERTICAL;
        canUserProceedToSell();
    }
    
    private void goToSellVertical() {
        Intent intent = new Intent();
        // The target is always the motors flow, and the seller stored by the listener is passed
        // along under SELLER_INTENT_EXTRA.
        intent.setClass(SellVerticalActivity.this, SellMotorsFlowActivity.class);
        intent.putExtra(SELLER_INTENT_EXTRA, mList.getSeller());
        startActivity(intent);
    }
    
    private void canUserProceedToSell() {
        // Clears any earlier error view first, so a retry starts from a clean screen.
        removeErrorView();
        UserMeRequestListener listener = new UserMeRequestListener();
        SellFlowActivity.Vertical vertical = SellFlowActivity.Vertical.MOTORS;
        // Requests the listing conditions for the MOTORS vertical under the REQUEST_USER_ME key,
        // with the results delivered to a new UserMeRequestListener.
        getSpiceManager().execute(new UserRequests.ListConditionsRequest(vertical, null), REQUEST_USER_ME, -1L, listener);
        showProgressBarFadingContent();
    }

    @Override
    protected Runnable getErrorCallback() {
        // The retry action reruns the whole permission check.
        return new Runnable() {
            @Override
            public void run() {
            	canUserProceedToSell();
            }
        };
    }
}
