/*
 * Asks a known user for a password on behalf of a host activity, which onAttach requires to
 * implement RequestPasswordInterface. Pressing the button hands the typed password to that
 * activity. onValidationError puts the given error text on the password field and focuses it. The
 * user name and button label come from the fragment arguments when first created and from saved
 * state afterwards, and onSaveInstanceState writes them back.
 */
package com.quanerex.activities.myaccount;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quanerex.R;
import com.quanerex.activities.AbstractFragment;
import com.quanerex.api.register.RegisterValidations;
import com.quanerex.services.CountryConfig;

import java.util.HashMap;
import java.util.Map;

public class RequestPasswordFragment extends AbstractFragment implements ValidationErrorListener {
    private RequestPasswordInterface mRequestPasswordListener;
    private EditText passEt;
    private String userName;
    private String registerLabel;
    private static final String USER_NAME = "USER_NAME";
    private static final String REG_LABEL = "REG_LABEL";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host activity of the wrong type fails here, when the fragment attaches, rather than
        // later when the button is clicked.
        if (!(activity instanceof RequestPasswordInterface)) {
            throw new ClassCastException(activity.toString()
                    + " must implement RequestPasswordInterface");
        }
        mRequestPasswordListener = (RequestPasswordInterface) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.request_password_fragment_template, container, false);

        // Both values come from saved state, or from the fragment arguments on first show;
        // onSaveInstanceState writes them back.
        if (savedInstanceState != null) {
            userName = savedInstanceState.getString(USER_NAME);
            registerLabel = savedInstanceState.getString(REG_LABEL);
        } else if (getArguments() != null) {
            userName = getArguments().getString(USER_NAME);
            registerLabel = getArguments().getString(REG_LABEL);
        }

        setup(layout);
        return layout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(USER_NAME, userName);
        outState.putString(REG_LABEL, registerLabel);
    }

    private void setup(View layout) {


        TextView termsCond = (TextView) layout.findViewById(R.id.termTx);
        // The terms text is built with clickable links but then hidden on this screen.
        termsCond.setText(Html.fromHtml(CountryConfig.getInstance().getStringByCountry(R.string.reg_label_tyc, getActivity().getApplicationContext())));
        termsCond.setMovementMethod(LinkMovementMethod.getInstance());
        termsCond.setVisibility(View.GONE);

        passEt = (EditText) layout.findViewById(R.id.password_edittext);
        passEt.setHint(R.string.reg_label_pass_hint);

        Button registerBtn = (Button) layout.findViewById(R.id.registerBtn);
        registerBtn.setText(registerLabel);
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the raw, untrimmed text; nothing is validated locally before the host
                // receives it.
                mRequestPasswordListener.onPasswordReady(passEt.getText().toString());
            }
        });

        TextView userText = (TextView) layout.findViewById(R.id.req_pass_user_text);
        // The user name is put directly in front of the resource text, with no separator added.
        userText.setText(userName + getString(R.string.req_pass_user_text));
    }


    @Override
    public void onValidationError(RegisterValidations.RegisterValidationError errorMessage) {
        // Clicking the field after focusing it brings up input on the rejected password.
        passEt.setError(errorMessage.getErrorText());
        passEt.requestFocus();
        passEt.performClick();
    }

    @Override
    protected Map<String, String> getTrackingExtraParams() {
        return new HashMap<String, String>();
    }
}
