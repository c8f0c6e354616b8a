/*
 * Shows the registration success screen with the registered email and two choices: add an address
 * now, or continue later. Continuing later, pressing back, or getting REGISTER_ADD_ADDRESS_RESULT
 * back from RegisterAddAddressActivity each finish this activity with REGISTER_CONGRATS_RESULT and
 * the launching intent as data. The email and newsletter flag come from the intent on first
 * creation and from saved state afterwards.
 */
package com.quanerex.activities.myaccount.registration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quanerex.R;
import com.quanerex.activities.AbstractActivity;
import com.quanerex.services.CountryConfig;

import java.util.HashMap;
import java.util.Map;

public class RegisterCongratsActivity extends AbstractActivity {
    /**
     * Also used as the saved-state key for the newsletter flag.
     */
    public static final String LAST_NEWSLETTER = "last_newsletter";

    private static final String REGISTERED_USER_STATE = "registered_user_state";
    public static final String REQUEST_CHANGE_NEWSLETTER = "REQUEST_CHANGE_NEWSLETTER";

    private String registeredUserEmail;

    private boolean lastNewsletter;

    private Button addAddressBtn;
    private Button laterBtn;
    public static int REGISTER_CONGRATS_RESULT = 349;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first creation the email is read from the REGISTERED_USER extra and the newsletter
        // flag starts true; after recreation both come from the bundle written in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            registeredUserEmail = savedInstanceState.getString(REGISTERED_USER_STATE);
            lastNewsletter = savedInstanceState.getBoolean(LAST_NEWSLETTER);
        } else {
            registeredUserEmail = getIntent().getStringExtra("REGISTERED_USER");
            lastNewsletter = true;
        }

        setContentView(R.layout.register_congrats_fragment);
        // The title text is chosen per country by CountryConfig.
        String title = CountryConfig.getInstance().getStringByCountry(R.string.reg_congrats, getApplicationContext());

        setActionBarTitle(title);

        setSideNavigationStatus(false);
        initControls();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected Map<String, String> getTrackingExtraParams() {

        // If REG_TYPE is absent, getStringExtra returns null and that null is put in the map.
        final String registrationType = getIntent().getStringExtra("REG_TYPE");

        final Map<String, String> trackParams = new HashMap<String, String>();

        trackParams.put("registration_type", registrationType);
        trackParams.put("modal", "false");

        return trackParams;

    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        outState.putString(REGISTERED_USER_STATE, registeredUserEmail);
        outState.putBoolean(LAST_NEWSLETTER, lastNewsletter);
        super.onSaveInstanceState(outState);
    }

    private void initControls() {
        Intent intent = getIntent();
        intent.getStringExtra("REG_TYPE");
        intent.getBooleanExtra("SHOW_NEWSLETTER", false);

        TextView titleTv = (TextView) findViewById(R.id.registration_title_tv);
        String title =
                CountryConfig.getInstance().getStringByCountry(R.string.reg_label_success_one, getApplicationContext());
        titleTv.setText(title);
        TextView detail = (TextView) findViewById(R.id.registration_detail_tv);
        detail.setText(registeredUserEmail);

        addAddressBtn = (Button) findViewById(R.id.reg_add_address_btn);
        addAddressBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                startAddAddress();
            }
        });

        laterBtn = (Button) findViewById(R.id.reg_add_address_later_btn);
        laterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                startContinueAddAddressLater();
            }
        });
    }

    /**
     * Back acts like the later button, so the caller receives REGISTER_CONGRATS_RESULT instead of
     * the default back result.
     */
    @Override
    public void onBackPressed() {
        startContinueAddAddressLater();
    }

    private void startAddAddress() {
        final Intent intent = new Intent(this, RegisterAddAddressActivity.class);
        // Request code 0 is not checked in onActivityResult; only the result code decides what
        // happens.
        startActivityForResult(intent, 0);
    }

    private void startContinueAddAddressLater() {

        Intent intent = getIntent();
        setResult(REGISTER_CONGRATS_RESULT, intent);
        finish(); // Kill activity
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // Example: backing out of the address screen also returns 319, so this screen closes too
        // and the caller receives 349; other result codes go to the parent.
        if (resultCode == RegisterAddAddressActivity.REGISTER_ADD_ADDRESS_RESULT) {
            startContinueAddAddressLater();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected Runnable getErrorCallback() {
        // The retry removes the error view and shows the fading progress bar.
        return new Runnable() {

            @Override
            public void run() {
                removeErrorView();
                showProgressBarFadingContent();
            }
        };
    }
}
