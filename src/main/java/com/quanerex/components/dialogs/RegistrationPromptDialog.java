/*
 * Offers a signed-out user a choice between signing up and signing in, in a dialog with no title
 * whose content comes from onCreateView. Which constructor was used decides whether the sign-in
 * button appears, and showLogin keeps that choice across re-creation. Each click sends a tracking
 * event and then either reports SIGNUP to the host's LoginDialog.OnLoginDismissListener or opens a
 * LoginDialog; both paths dismiss this prompt. onResume closes the prompt once
 * AuthenticationManager reports a logged-in user. On first creation, onActivityCreated sends one
 * event listing the visible buttons.
 */
package com.quanerex.components.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.quanerex.R;
import com.quanerex.activities.AbstractActivity;
import com.quanerex.activities.AbstractDialogFragment;
import com.quanerex.android.authentication.core.AuthenticationManager;
import com.quanerex.services.CountryConfig;
import com.quanerex.tracking.DejavuGATracker;

import java.util.HashMap;
import java.util.Map;

public class RegistrationPromptDialog extends AbstractDialogFragment {
	public static final String SHOW_LOGIN = "show_login";
	private boolean showLogin;

	public static final String EMAIL = "LOGIN_NEW_USER_EMAIL";
	public static final String LOGIN = "LOGIN_NEW_USER_LOGIN";

	private LoginDialog.OnLoginDismissListener mListener;

	/**
	 * Enables the sign-in button. The system also uses this constructor for re-creation, after
	 * which onCreate restores the saved value.
	 */
	public RegistrationPromptDialog() {
		showLogin = true;
	}

	/**
	 * Hides the sign-in button; saved state keeps that choice after re-creation.
	 */
	public RegistrationPromptDialog(AbstractActivity.ViewFrom viewFrom) {
		showLogin = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			showLogin = savedInstanceState.getBoolean(SHOW_LOGIN);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(SHOW_LOGIN, showLogin);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// requestWindowFeature must run before the dialog's content view is set, which is why the
		// title is removed here.
		Dialog d = super.onCreateDialog(savedInstanceState);
		// no title
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return d;
	}

	private void setupLayout(View layout) {

		View button = layout.findViewById(R.id.registration_sign_up);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tracks the EMAIL event, then tells the host to start sign-up and closes the
				// prompt. dismissAllowingStateLoss avoids an exception if state has already been
				// saved.
				DejavuGATracker.trackEvent(EMAIL, RegistrationPromptDialog.this.getClass(), getFlow(), null);
				mListener
						.onLoginResult(LoginDialog.LoginResult.SIGNUP);
				RegistrationPromptDialog.this.dismissAllowingStateLoss();
			}
		});

		button = layout.findViewById(R.id.registration_sign_in);
		// With showLogin false the button is GONE, which also removes "login" from the tracked
		// button list.
		if (showLogin) {
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DejavuGATracker
							.trackEvent(LOGIN, RegistrationPromptDialog.this.getClass(), getFlow(), null);

					// Shows a new LoginDialog through the activity's support fragment manager
					// under the tag LOGIN, then closes this prompt.
					new LoginDialog(AbstractActivity.ViewFrom.HOME)
							.show(getActivity().getSupportFragmentManager(), "LOGIN");
					RegistrationPromptDialog.this.dismissAllowingStateLoss();
				}
			});
		} else {
			button.setVisibility(View.GONE);
		}

		TextView tmpView = (TextView) layout.findViewById(R.id.termTx);
		// The null check lets layouts without a terms view still work.
		if (tmpView != null) {
			tmpView.setText(Html.fromHtml(CountryConfig.getInstance()
			        .getStringByCountry(
						R.string.reg_label_tyc, getActivity().getApplicationContext())));
			// LinkMovementMethod makes the links in the HTML terms text clickable.
			tmpView.setMovementMethod(LinkMovementMethod.getInstance()); 
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Same contract as LoginDialog uses; a host without the interface fails on attach.
			mListener = (LoginDialog.OnLoginDismissListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ "  must implement OnLoginDismissListener");
		}

	}

	private int getLayoutResId() {
		return R.layout.registration_prompt_dialog_old;
	}

	@Override
	public void onResume() {
		super.onResume();
		// When the user is already logged in on return, for example after the LoginDialog, the
		// prompt closes itself.
		if (AuthenticationManager.getInstance().isUserLogged()) {
			dismissAllowingStateLoss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(getLayoutResId(), container, false);
		setupLayout(layout);
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Sent only on first creation, so a rotation does not send the event twice.
		if (savedInstanceState == null) {
		    DejavuGATracker.trackGAEvent("LOGIN_NEW_USER_INFO", getTrackingExtraParams());
		}
	}
	
	@Override
	public Map<String, String> getTrackingExtraParams() {
		// Builds "email", "email,login", ",login" or an empty string from the visibility of the
		// two buttons. For example, with showLogin false the value is "email".
		String visibleButtons = "";
		View emailBtn = findViewById(R.id.registration_sign_up);
		View loginBtn = findViewById(R.id.registration_sign_in);
		visibleButtons += (emailBtn != null && emailBtn.getVisibility() == View.VISIBLE)?"email":"";
		visibleButtons += (loginBtn != null && loginBtn.getVisibility() == View.VISIBLE)?",login":"";
		
        Map<String, String> trackigParams = new HashMap<String, String>();
        trackigParams.put("buttons", visibleButtons);
        return trackigParams;
	}
}
