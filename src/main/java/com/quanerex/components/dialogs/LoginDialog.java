/*
 * Login dialog that collects a user name and a password, checks that both are non-empty, and
 * starts a session through AuthenticationManager. LoginSessionCallback then either reports
 * LOGIN_SUCCESSFUL to the host activity and dismisses, or shows an error chosen by the failure
 * cause. The host must implement OnLoginDismissListener, which also receives SIGNUP or
 * REGISTRATION_PROMPT from the sign-up button. Views are built in onCreateDialog and kept in root,
 * which the progress-bar helpers search, so those helpers need the dialog to exist. The inProgress
 * and showRegister flags survive recreation through the saved bundle, and on resume a pending
 * request is reattached to a fresh callback.
 */
package com.quanerex.components.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.Status;
import com.quanerex.MainApplication;
import com.quanerex.R;
import com.quanerex.RegisterManager;
import com.quanerex.activities.AbstractActivity;
import com.quanerex.android.authentication.core.AuthenticationManager;
import com.quanerex.android.authentication.core.Enums;
import com.quanerex.api.authentication.BaseAuthenticationCallback;
import com.quanerex.services.CountryConfig;
import com.quanerex.tracking.AppsFlyerWrapper;
import com.quanerex.tracking.DejavuGATracker;
import com.quanerex.util.LayoutUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Dialog which asks for the users credentials.
 * 
 */
public class LoginDialog extends RecoverPasswordDialog {

	/**
	 * Outcomes sent to the host: success from the session callback, SIGNUP or REGISTRATION_PROMPT
	 * from the sign-up button.
	 */
	public static enum LoginResult { LOGIN_SUCCESSFUL, RESET_PASSWORD, SIGNUP, REGISTRATION_PROMPT }

	public static final String REGISTER_FROM_LOGIN_PAGE = "REGISTER_FROM_LOGIN_PAGE";
	public static final String FORGOT_MY_PWD = "FORGOT_MY_PWD";
	public static final String SHOW_REGISTER = "show_register";

	private static final String SAVE_STATE_PROGRESS = "progress";
	private static final String APPSFLYER_LOGIN_TRACK= "login";
	
	private EditText user;
	private EditText password;
	/**
	 * Set true by showProgressBar and false by dismissProgressBar, and saved in the bundle, so a
	 * recreated dialog knows a request is still pending.
	 */
	private boolean inProgress = false;
	private View root;
	private String mDefaultUserName;
	/**
	 * Set in onSaveInstanceState so that onDestroy keeps the pending session request alive when
	 * the destroy follows a state save.
	 */
	private boolean isRotating = false;
        /**
         * Defaults to true, so a dialog made with the no-argument constructor shows sign-up unless
         * the saved bundle says otherwise.
         */
        private boolean showRegister = true;
	/**
	 * Listener that must be implemented to know the result of the Login dialog.
	 * 
	 */
	public static interface OnLoginDismissListener {

		/**
		 * Called when the login is closed,
		 * you can know what is the output thorough this result
		 * @param result What happened in Login Dialog.
		 */
		void onLoginResult(LoginResult result);

	}

	private OnLoginDismissListener mListener;

	/**
	 * Same as the two-argument form with no prefilled user name.
	 */
	public LoginDialog(AbstractActivity.ViewFrom v){
	    this(v,null);
	}
	
	public LoginDialog(AbstractActivity.ViewFrom v, String defaultUserName){
		// The sign-up option is hidden only when the dialog is opened from HOME.
		this.showRegister = v!=AbstractActivity.ViewFrom.HOME;		
	    this.mDefaultUserName=defaultUserName;
	}
	
	/**
	 * Used when the framework recreates the fragment; the state comes back in onCreate.
	 */
	public LoginDialog(){}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null){
			inProgress = savedInstanceState.getBoolean(SAVE_STATE_PROGRESS);
			showRegister = savedInstanceState.getBoolean(SHOW_REGISTER);
		}
	}
    
	/**
	 * Login events carry no extra tracking parameters, so this returns a new empty map each time.
	 */
	public Map<String, String> getTrackingExtraParams() {
	    return new HashMap<String, String>();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof OnLoginDismissListener) {
			mListener = (OnLoginDismissListener) activity;
		} else {
			throw new ClassCastException(activity.toString() + "  must implement OnLoginDismissListener");
		}
	}	
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(R.string.login_title);
		// Kept in a field because showProgressBar and dismissProgressBar look up their views
		// through root.
		root = createView();
		builder.setView(root);

		return builder.create();
	}

	/**
	 * Returns the Login Panel.
	 */
	private View createView(){
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View v = inflater.inflate(R.layout.mercadolibre_login_dialog, null);
		setUpComponents(v);
		return v;
	}

	private void setUpComponents(View v){
		user = (EditText) v.findViewById(R.id.login_user);
		user.setHint(CountryConfig.getInstance().getStringByCountry(R.string.login_user_hint, this.getActivity()
		        .getApplicationContext()));
		password = (EditText) v.findViewById(R.id.password_edittext);

		View accountRecovery = v.findViewById(R.id.login_forgot_password);
		View singupButton = v.findViewById(R.id.login_signup);
		Button signinButton = (Button)v.findViewById(R.id.login_signin_button);

		// Only editor actions that carry a KeyEvent trigger sign-in; actions with a null event do
		// nothing here. Returning false leaves the default handling in place.
		password.setOnEditorActionListener(new TextView.OnEditorActionListener(){
                    public boolean onEditorAction(TextView v, int a, KeyEvent e) {
                        if(e!=null){
                            signinButton.performClick();
                        }
                        return false;
                    }
                });
		
		signinButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both fields are validated before the progress bar appears, so an empty field
				// never starts a request.
				if(validateFields()){
				    showProgressBar(true);
                // Each attempt gets a new callback bound to the application context rather than
                // the activity.
                AuthenticationManager.getInstance().createSession(user.getText().toString(),
				        password.getText().toString(),
				            new LoginSessionCallback(getActivity().getApplicationContext()));
				}
			}

		});

		accountRecovery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DejavuGATracker.trackEvent(FORGOT_MY_PWD, LoginDialog.this.getClass(), getFlow(), getTrackingExtraParams());
				// The current user text is passed even when empty; recoverPassword then opens the
				// recovery page without a mail parameter.
				recoverPassword(user.getText().toString());
			}
		});

		if(showRegister){
			((Button)(singupButton)).setText(CountryConfig.getInstance().getStringByCountry(R.string.login_signup_button, this.getActivity().getApplicationContext()));
			singupButton.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View arg0) {
					DejavuGATracker.trackEvent(REGISTER_FROM_LOGIN_PAGE, LoginDialog.this.getClass(), getFlow(), null);
					// The registration flag decides the result: false sends SIGNUP, true sends
					// REGISTRATION_PROMPT. Either way the dialog then dismisses.
					if (!RegisterManager.shouldUseFBRegistration()) {
												mListener.onLoginResult(LoginResult.SIGNUP);
					}else{
												mListener.onLoginResult(LoginResult.REGISTRATION_PROMPT);
					}
						dismissAllowingStateLoss();
				}
			});
		}else{
			// With sign-up hidden, its separator is removed too, so no lone divider is left.
			singupButton.setVisibility(View.GONE);
			v.findViewById(R.id.sign_up_separator).setVisibility(View.GONE);
		}
	}

	/**
	 * Validates all fields.
	 * @return true if everything is ok, false otherwise.
	 */
	private boolean validateFields() {
		// Both fields are checked without stopping early, so when both are empty each shows the
		// error at the same time.
		boolean sesionValid = true;

		String errorMessage = getString(R.string.login_empty_user_password);

		//Check password
		if (StringUtils.isEmpty(password.getText().toString())) {
			password.setError(errorMessage);
			sesionValid = false;
		}
		
		//Check username
		if (StringUtils.isEmpty(user.getText().toString())) {
			user.setError(errorMessage);
			sesionValid = false;
		}

		return sesionValid;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// After recreation during a request, the panel is dimmed again at once, with no fade, and
		// a new callback is registered through isRequestingTokens so the request result still
		// reaches this dialog.
		if (inProgress) {
			showProgressBar(false);
			AuthenticationManager.getInstance().isRequestingTokens(new LoginSessionCallback(getActivity().getApplicationContext()));
		}		
	}

	@Override
	public void  onStart() {
		super.onStart();
		// Prefill order: the user name given to the constructor, then the active session's
		// nickname, and if neither exists the user field gets focus and the soft keyboard is
		// forced open.
		if(!StringUtils.isEmpty(this.mDefaultUserName)){
            this.user.setText(this.mDefaultUserName);
            this.password.requestFocus();
        }else if(!StringUtils.isEmpty(AuthenticationManager.getInstance().getActiveSession().getNickname())) {
				this.user.setText(AuthenticationManager.getInstance().getActiveSession().getNickname());
				this.password.requestFocus();
        }else{
				this.user.requestFocus();
				getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
    }
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The flags are written before calling super, and isRotating is set so the onDestroy that
		// follows does not cancel the request.
		outState.putBoolean(SAVE_STATE_PROGRESS, inProgress);
		outState.putBoolean(SHOW_REGISTER, showRegister);
		isRotating = true;
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * It shows a progress bar.
	 * @param fade true if you need to animate the dismiss and appearance of the Login panel.
	 */
	private void showProgressBar(boolean fade) {
		// Without a duration set when fade is false, the panel dims to 30% at once. setFillAfter
		// keeps it dimmed after the animation, and every control inside is disabled until
		// dismissProgressBar runs.
		inProgress = true;
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.3f);

		if(fade){
			alphaAnimation.setDuration(500);
		}
		alphaAnimation.setFillAfter(true);

		RelativeLayout loginContainer = (RelativeLayout) root.findViewById(R.id.login_container);
		LayoutUtil.setStateToAllControlsRecursive(loginContainer, false);
		loginContainer.startAnimation(alphaAnimation);

		View progressBar = root.findViewById(R.id.login_progress_bar);
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * It dismisses the progress bar.
	 */
	private void dismissProgressBar() {
		// Unlike showProgressBar, this always fades back over 500 ms and turns the controls back
		// on.
		inProgress = false;

		View progressBar = root.findViewById(R.id.login_progress_bar);
		progressBar.setVisibility(View.GONE);

		AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1);
		alphaAnimation.setDuration(500);
		alphaAnimation.setFillAfter(true);
		RelativeLayout loginContainer = (RelativeLayout) root.findViewById(R.id.login_container);
		LayoutUtil.setStateToAllControlsRecursive(loginContainer, true);
		loginContainer.startAnimation(alphaAnimation);
	}

	/**
	 * It sets an error in one EditText and gives it focus.
	 * @param editText  EditText whose error is going to be set.
	 * @param error  Error message.
	 */
	private void setErrorMessageAndFocus(EditText editText, String error) {
		// Focusing the field makes its error popup show at once.
		editText.setError(error);
		editText.requestFocus();
	}

	@Override
	public void onDestroy() {
		// The callback registered in onResume is removed first, so this destroyed dialog is not
		// called back. The request itself is cancelled only when no state save came before this
		// destroy.
		AuthenticationManager.getInstance().isRequestingTokens(null);
	    if(!isRotating){
	        AuthenticationManager.getInstance().cancelCurrentSessionRequest();
	    }
	    super.onDestroy();
	}

	/**
	 * Callback for the Login Task.
	 *
	 */
	private final class LoginSessionCallback extends BaseAuthenticationCallback {

        /**
         * Routes authentication results back into the enclosing dialog's fields and listener. Only
         * the token success and failure methods act.
         */
        public LoginSessionCallback(final Context context) {
          super(context);
        }

        @Override
        public void onCredentialsSaveSuccess() {
            // nothing to do
        }

        @Override
        public void onCredentialsSaveFailed() {
            // nothing to do
        }

        @Override
        public void onCredentialsNeedResolution(Status status) {
            // nothing to do
        }

        @Override
        public void onWithoutCredentials() {
            // nothing to do
        }

        @Override
	    public void onValidateTokenSuccess(final String accessToken) {
		  // Sends the "login" event with an empty value before the host is told and the dialog
		  // closed.
		  AppsFlyerWrapper.sendTrackingWithEvent(MainApplication.getApplication().getApplicationContext(), APPSFLYER_LOGIN_TRACK, "");
	      mListener.onLoginResult(LoginResult.LOGIN_SUCCESSFUL);
		  dismissAllowingStateLoss();
		}

        @Override
		public void validateTokenFailure(Enums.FailureCause cause, Intent data) {
			// Here this is the callback, so the tracked class is LoginSessionCallback and not the
			// dialog.
			DejavuGATracker.trackEvent("LOGIN_FAILED", this.getClass(), getFlow(), getTrackingExtraParams());
			
            // The progress bar is dismissed after every cause except RBA_HIGH_RISK, which starts
            // the activity carried in data and leaves the panel dimmed and disabled.
            Boolean dismissProgressBar = Boolean.TRUE;
            switch (cause) {
                case ATTEMPTS_EXCEEDED:
                    setErrorMessageAndFocus(user, getString(R.string.login_too_many_tries));
                    break;
                case USER_NOT_FOUND:
                    if (user.getText().toString().contains("@")) {
                        setErrorMessageAndFocus(user, getString(R.string.login_wrong_username_email));
                    } else {
                        setErrorMessageAndFocus(user, getString(R.string.login_wrong_username_nickname));
                    }
                    break;
                case CONNECTION_ERROR:
                // Both causes show the no-connection message on the user field.
                case RBA_HIGH_RISK_ERROR:
                    setErrorMessageAndFocus(user, getString(R.string.no_connection));
                    break;
                case INVALID_PWD:
                    setErrorMessageAndFocus(password, getString(R.string.login_wrong_password));
                    break;
                // Shows no error; only the progress bar is dismissed.
                case RBA_HIGH_RISK_CLOSED:
                    break;

                case RBA_HIGH_RISK:
                    dismissProgressBar = Boolean.FALSE;
				    startActivity(data);
                    break;
                default:
                    setErrorMessageAndFocus(user, getString(R.string.login_unknown_error));
                    break;
            }

            if (dismissProgressBar) {
                dismissProgressBar();
            }
        }
	}
}
