/*
 * Dialog shown during registration when the entered email already has an account. It offers to use
 * another email or to recover the password. Each button records a tracking event tagged with the
 * registration type, calls the matching RegisterRecoveryListener method on the host activity, and
 * closes the dialog. Any other dismissal is tracked as a cancel and reported through onDismiss.
 * The email and registration type arrive through the two-argument constructor, and they are saved
 * to and restored from the instance-state bundle so they survive recreation through the
 * no-argument constructor.
 */
package com.quanerex.components.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quanerex.R;
import com.quanerex.services.CountryConfig;
import com.quanerex.tracking.DejavuGATracker;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Extends RecoverPasswordDialog to reuse recoverPassword, which opens the account-recovery page.
 */
public class ExistingEmailDialog extends RecoverPasswordDialog {

    public interface RegisterRecoveryListener {
        void changeEmail();
        void recoverPassword();
        void onDismiss();
    }

    /**
     * The values of the first three constants are the tracked event names, and they use the
     * "EXISTENT_" spelling whatever the constant is called.
     */
    public static final String EXISTING_EMAIL_USE_ANOTHER = "EXISTENT_EMAIL_USE_ANOTHER";
    public static final String EXISTING_EMAIL_RECOVER_PASSWORD = "EXISTENT_EMAIL_RECOVER_PASSWORD";
    public static final String EXISTENT_EMAIL_CANCEL = "EXISTENT_EMAIL_CANCEL";
    /**
     * Bundle key for the email, used together with the private REG_TYPE key in onSaveInstanceState
     * and onCreate.
     */
    public static final String EXISTING_EMAIL = "EXISTING_EMAIL";
    private static final String REG_TYPE = "REG_TYPE";

    private RegisterRecoveryListener mListener;
    private String email;
    private String registrationType;
    //indicates if it is dismissed with cancel button/back button/click outside the dialog or if it's dismissed
    //from some of the buttons in the dialog so we can record that the dialog was canceled
    private boolean fromProgrammaticDismiss = false;

    /**
     * No-argument constructor used when the fragment is recreated; email and registrationType are
     * then filled from the saved bundle in onCreate.
     */
    public ExistingEmailDialog() {
    }

    public ExistingEmailDialog(String mail, String registrationType) {
        this.email = mail;
        this.registrationType = registrationType;
    }

    private void setupLayout(View rootView) {

        Button changeEmialButton = (Button) rootView.findViewById(R.id.existing_email_change_button);
        changeEmialButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Order matters: the flag is set before dismissAllowingStateLoss, so onDismiss
                // sees a dismissal made by a button and does not also record a cancel.
                DejavuGATracker.trackEvent(EXISTING_EMAIL_USE_ANOTHER, ExistingEmailDialog.this.getClass(), getFlow(), getTrackingExtraParams());
                mListener.changeEmail();
                fromProgrammaticDismiss = true;
                dismissAllowingStateLoss();
            }
        });

        Button signInButton = (Button) rootView.findViewById(R.id.existing_email_recover_button);
        signInButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                DejavuGATracker.trackEvent(EXISTING_EMAIL_RECOVER_PASSWORD, ExistingEmailDialog.this.getClass(), getFlow(), getTrackingExtraParams());
                // Opens the recovery page with this email in a view intent before the host is
                // notified.
                recoverPassword(email);
                mListener.recoverPassword();
                fromProgrammaticDismiss = true;
                dismissAllowingStateLoss();
            }
        });

        TextView emailField = (TextView) rootView.findViewById(R.id.existing_email_field);
        // Writes the email only when it is non-empty; otherwise the field keeps whatever text the
        // layout gives it.
        if (!StringUtils.isEmpty(email)) {
            emailField.setText(email);
        }
        TextView message = (TextView) rootView.findViewById(R.id.existing_email_text);
        // The explanation text is looked up for the current country and is not a single fixed
        // string.
        message.setText(CountryConfig.getInstance().getStringByCountry(R.string.existing_email_text, getActivity().getApplicationContext()));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof RegisterRecoveryListener) {
            mListener = (RegisterRecoveryListener) activity;
        } else {
            // A host activity without the interface fails here, while attaching, rather than on
            // the first button click.
            throw new ClassCastException(activity.toString() + "  must implement RegisterRecoveryListener");
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only user dismissals such as back, a tap outside or cancel reach this branch. The
        // activity check skips tracking and the callback once the fragment is detached.
        if(!fromProgrammaticDismiss && getActivity() != null){
            DejavuGATracker.trackEvent(EXISTENT_EMAIL_CANCEL, getClass(), getFlow(), getTrackingExtraParams());
            mListener.onDismiss();
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            email = savedInstanceState.getString(EXISTING_EMAIL);
            registrationType = savedInstanceState.getString(REG_TYPE);
        }
    }
    /**
     * Builds a new map on each call; the registration_type value may be null when no type was
     * supplied.
     */
    public Map<String, String> getTrackingExtraParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("registration_type", registrationType);
        return params;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXISTING_EMAIL, email);
        outState.putString(REG_TYPE, registrationType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with a null parent and attachToRoot false, so the dialog frame that
        // the fragment supplies hosts it.
        View rootView = inflater.inflate(R.layout.register_recovery_dialog, container, false);

        setupLayout(rootView);
        return rootView;
    }

}
