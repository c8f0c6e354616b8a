/*
 * Drives a registration screen through three steps: get an application token, post the
 * registration body, then open a session for the new user, with the outcome returned to the
 * calling activity as result data. Subclasses supply the form values, the loading and error views
 * and the tracking class through abstract hooks, while this class holds the flow state. A token
 * success builds and posts the body, a register success creates a session with a
 * RegisterSessionCallback, and the no-argument callbacks close the flow with a success dialog or
 * an immediate result. Pending body, token, user, result and flags are saved and restored across
 * recreation, and dialogs are deferred while the activity is not in the foreground.
 */
package com.quanerex.activities.myaccount;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.quanerex.MainApplication;
import com.quanerex.R;
import com.quanerex.activities.AbstractActivity;
import com.quanerex.activities.Flow;
import com.quanerex.activities.myaccount.registration.RegisterCongratsActivity;
import com.quanerex.android.authentication.core.AuthenticationManager;
import com.quanerex.android.authentication.core.Enums;
import com.quanerex.android.authentication.interfaces.AuthenticationCallback;
import com.quanerex.api.register.RegisterService;
import com.quanerex.api.register.RegisterServiceInterface;
import com.quanerex.api.register.RegisterSessionCallback;
import com.quanerex.api.register.RegisterSessionCallbackListener;
import com.quanerex.components.dialogs.ExistingEmailDialog;
import com.quanerex.components.dialogs.RegisterSuccessDialog;
import com.quanerex.dto.user.User;
import com.quanerex.services.CountryConfig;
import com.quanerex.tracking.AppsFlyerWrapper;
import com.quanerex.tracking.DejavuGATracker;
import com.quanerex.android.logging.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public abstract class RegisterAbstractActivity extends AbstractActivity implements AuthenticationCallback, RegisterServiceInterface, RegisterSessionCallbackListener, ExistingEmailDialog.RegisterRecoveryListener, RegisterSuccessDialog.OnRegisterPopUpDismissListener {
    public static final String REGISTRATION_TYPE = "registration_type";
    public static final String CAUSE = "cause";
    public static final String FIELD = "field";
    public static final String ORIGIN = "origin";
    public static final String REGISTER_VALIDATION_ERROR = "REGISTER_VALIDATION_ERROR";
    protected static final String REGISTERED_USER_EXTRA = "REGISTERED_USER_EXTRA";
    protected static final String JSON_TO_POST_EXTRA = "JSON_TO_POST_EXTRA";
    protected static final String RESPONSE_RESULT_EXTRA = "RESPONSE_RESULT_EXTRA";
    protected static final String PROCESSING_EXTRA = "PROCESSING_EXTRA";
    protected static final String TOKEN_TO_POST_EXTRA = "TOKEN_TO_POST_EXTRA";
    protected static final String SHOWING_ERROR_EXTRA = "SHOWING_ERROR_EXTRA";
    protected static final String REGISTER_SESSION_EXTRA = "REGISTER_SESSION_EXTRA";
    protected static final String SHOW_EXISTENT_EMAIL_DIALOG = "SHOW_EXISTENT_EMAIL_DIALOG";
    public static final String REG_TYPE_KEY = "registration_type";
    public static final String REG_TYPE_EMAIL = "email";
    /**
     * When true, a finished session opens RegisterCongratsActivity instead of the success dialog;
     * this class only saves and restores it, so subclasses set it.
     */
    protected boolean mustShowRegisterCongratsWithAddAddress = false;
    protected RegisterSessionCallback callback;
    protected String accessTokenToPost;
    protected String jsonToPost;
    protected User newRegisteredUser;
    /**
     * Starts as REGISTER_CANCELLED, so a continue press before any outcome is recorded returns a
     * cancelled result.
     */
    protected RegisterResult responseResult = RegisterResult.REGISTER_CANCELLED;
    protected boolean isProcessing = false;
    protected boolean isShowingError = false;
    /**
     * When true, the session outcome finishes the activity at once with a result and skips the
     * success dialog and its tracking.
     */
    protected boolean integratedRegister;
    /**
     * Deferred request for the existing-email dialog, consumed in onResume when the dialog could
     * not be shown earlier.
     */
    protected boolean mustShowExistentEmailDialog;
    /**
     * Cleared when state is saved and set again in onResume, because a fragment transaction
     * committed after state has been saved fails.
     */
    private boolean isOnForeground = true;

    protected abstract void startLoading();

    protected abstract void stopLoading();

    protected abstract void showErrorMessage();

    public abstract LinkedHashMap<String, String> getJsonToPost();

    protected abstract String getRegistrationType();

    protected abstract String getFirstName();

    protected abstract String getEmail();

    protected abstract String getPassword();

    protected abstract boolean getShowNewsletter();

    protected abstract Class getTrackingClass();

    protected abstract void updateEmail(String email);

    /**
     * While in the background nothing is shown and the pending flag keeps whatever value it had,
     * so onResume shows the dialog only if that flag is true.
     */
    protected void showExistentEmailDialog() {
        if (isOnForeground) {
            mustShowExistentEmailDialog = false;
            DialogFragment newFragment = new ExistingEmailDialog(getEmail(), getRegistrationType());
            newFragment.show(getSupportFragmentManager(), "EXISTING_EMAIL");
        }
    }

    protected void trackError(String field, String cause, String registrationType,
            String origin) {
        trackError(field, cause, registrationType, origin, getTrackingClass(), getFlow());
    }

    /**
     * Packs the four values under the field, cause, registration_type and origin keys and sends
     * them as one REGISTER_VALIDATION_ERROR event; being static, it can be called without an
     * instance.
     */
    public static void trackError(String field, String cause, String registrationType,
            String origin, Class callerClass, Flow flow) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(FIELD, field);
        params.put(CAUSE, cause);
        params.put(REGISTRATION_TYPE, registrationType);
        params.put(ORIGIN, origin);

        DejavuGATracker.trackEvent(REGISTER_VALIDATION_ERROR, callerClass, flow, params);

    }

    public enum RegisterResult {
        REGISTER_AND_LOGIN_SUCCESS, REGISTER_SUCCESS_LOGIN_FAILED, REGISTER_FAILED, OAUTH_FAILED,
        REGISTER_CANCELLED, REGISTER_EMAIL_RECOVER
    }

    /**
     * The result code is always RESULT_OK; the real outcome travels in the REGISTER_RESULT extra,
     * and the intent's target class serves only as the result data's component. For example,
     * REGISTER_EMAIL_RECOVER with a registered user adds the recovered email, the user and the
     * first name, and a null or empty validation error adds nothing.
     */
    protected void setActivityResult(RegisterResult result, boolean finish, String validationError) {
        this.stopLoading();
        Intent intent = new Intent(this.getApplicationContext(), RegisterActivity.class);
        intent.putExtra("REGISTER_RESULT", result);

        if (result == RegisterResult.REGISTER_EMAIL_RECOVER) {
            intent.putExtra("REGISTRATION_RECOVERED_EMAIL", getEmail());
        }
        if (this.newRegisteredUser != null) {
            intent.putExtra("REGISTERED_USER", newRegisteredUser);
            intent.putExtra("REGISTERED_USER_NAME", getFirstName());
        }
        if (!StringUtils.isEmpty(validationError)) {
            intent.putExtra(REGISTER_VALIDATION_ERROR, validationError);
        }
        this.setResult(RESULT_OK, intent);

        if (finish)
            this.finish();
    }

    protected void setActivityResult(com.quanerex.activities.myaccount.RegisterAbstractActivity.RegisterResult result,
            boolean finish)
    {
        setActivityResult(result, finish, null);
    }

    private void trackSuccess() {
        Map<String, String> params = new HashMap<String, String>();
        params.put(RegisterAbstractActivity.REGISTRATION_TYPE, this.getRegistrationType());
        DejavuGATracker.trackEvent("REGISTER/SUCCESS", this.getTrackingClass(),
                this.getFlow(), params);
    }

    /**
     * Success is tracked before either screen appears. The congrats screen reports back through
     * onActivityResult, while the dialog is made non-cancelable so the user must press continue,
     * which returns responseResult.
     */
    protected void showSuccessDialog() {
        willShowSuccessDialog();
        trackSuccess();

        if (this.mustShowRegisterCongratsWithAddAddress) {
            Intent i = new Intent(this, RegisterCongratsActivity.class);
            i.putExtra("REGISTERED_USER", getEmail());
            i.putExtra("REG_TYPE", getRegistrationType());
            i.putExtra("SHOW_NEWSLETTER", getShowNewsletter());
            startActivityForResult(i, 0);
        } else {
            DialogFragment newFragment = new RegisterSuccessDialog(getEmail(),
                    getRegistrationType(), getShowNewsletter());
            newFragment.setCancelable(false);
            // Allowing state loss lets the dialog appear even if the session result arrives after
            // state has been saved.
            showDialogAllowingStateLoss(newFragment);
        }
    }

    /**
     * Empty hook that subclasses can override to run just before the success screen.
     */
    protected void willShowSuccessDialog() {
    }

    /**
     * The session callback object itself is not saved, only whether one was pending, so a new one
     * can be attached on restore.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(PROCESSING_EXTRA, this.isProcessing);
        outState.putBoolean(SHOWING_ERROR_EXTRA, this.isShowingError);
        outState.putBoolean("REGISTERED_SHOW_CONGRATS_WITH_ADD_ADDRESS",
                this.mustShowRegisterCongratsWithAddAddress);
        outState.putString(JSON_TO_POST_EXTRA, this.jsonToPost);
        outState.putString(TOKEN_TO_POST_EXTRA, this.accessTokenToPost);
        outState.putSerializable(REGISTERED_USER_EXTRA, this.newRegisteredUser);
        outState.putSerializable(RESPONSE_RESULT_EXTRA, this.responseResult);
        outState.putBoolean(SHOW_EXISTENT_EMAIL_DIALOG, this.mustShowExistentEmailDialog);
        if (this.callback != null)
            outState.putBoolean(REGISTER_SESSION_EXTRA, true);
        this.isOnForeground = false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // isProcessing and isShowingError were already read back in onCreate, which runs before
        // this method, so the loading and error views can be re-shown here.
        if (this.isProcessing)
            this.startLoading();

        if (this.isShowingError)
            showErrorMessage();
        this.jsonToPost = savedInstanceState.getString(JSON_TO_POST_EXTRA);
        this.accessTokenToPost = savedInstanceState.getString(TOKEN_TO_POST_EXTRA);
        this.newRegisteredUser = (User) savedInstanceState.getSerializable(REGISTERED_USER_EXTRA);
        this.responseResult = (RegisterResult) savedInstanceState
                .getSerializable(RESPONSE_RESULT_EXTRA);
        this.mustShowExistentEmailDialog = savedInstanceState
                .getBoolean(SHOW_EXISTENT_EMAIL_DIALOG);
        // A session request was pending: attach a new callback to it
        boolean replaceSessionCallback = savedInstanceState.getBoolean(REGISTER_SESSION_EXTRA);
        if (replaceSessionCallback) {
            this.callback = new RegisterSessionCallback(this.getApplicationContext(), this);
            AuthenticationManager.getInstance().isRequestingTokens(this.callback);
        }
        this.mustShowRegisterCongratsWithAddAddress = savedInstanceState
                .getBoolean("REGISTERED_SHOW_CONGRATS_WITH_ADD_ADDRESS");
    }

    /**
     * Loading is started first; the no-argument token callbacks and the failure paths later stop
     * it, either directly or through setActivityResult.
     */
    protected void startRegistration() {
        startLoading();
        AuthenticationManager.getInstance().requestApplicationToken(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = CountryConfig.getInstance().getStringByCountry(R.string.reg,
                getApplicationContext());
        this.setActionBarTitle(title);
        this.setSideNavigationStatus(false);
        if (savedInstanceState != null) {
            this.isProcessing = savedInstanceState.getBoolean(PROCESSING_EXTRA);
            this.isShowingError = savedInstanceState.getBoolean(SHOWING_ERROR_EXTRA);
        }

    }

    @Override
    public void validateTokenSuccess() {
        // Dropping the callback means a later state save no longer marks a session request as
        // pending.
        cleanCallback();
        if (integratedRegister) {
            setActivityResult(RegisterResult.REGISTER_AND_LOGIN_SUCCESS, true);
        } else {
            responseResult = RegisterResult.REGISTER_AND_LOGIN_SUCCESS;
            showSuccessDialog();
        }
    }

    private void cleanCallback() {
        this.callback = null;
    }

    @Override
    public void validateTokenFailure(Enums.FailureCause cause) {
        cleanCallback();
        // Every cause is handled the same way: registration succeeded but the session did not.
        if (integratedRegister) {
            setActivityResult(RegisterResult.REGISTER_SUCCESS_LOGIN_FAILED, true);
        } else {
            responseResult = RegisterResult.REGISTER_SUCCESS_LOGIN_FAILED;
            showSuccessDialog();
        }
    }

    /**
     * Builds the body from the subclass's ordered map and stores body and token so they survive
     * recreation. If createRegisterBody returns null, nothing is posted and the error view is
     * shown instead.
     */
    @Override
    public void validateTokenSuccess(String accessToken) {
        Log.d(TAG, "OAuthSuccess");
        LinkedHashMap<String, String> jsonObject = this.getJsonToPost();
        JSONObject json = RegisterService.createRegisterBody(jsonObject);
        this.accessTokenToPost = accessToken;
        if (json != null) {
            this.jsonToPost = json.toString();
            new RegisterService().get(this, this.accessTokenToPost, this.jsonToPost);
        } else {
            this.stopLoading();
            this.showErrorMessage();
        }
    }

    @Override
    public void validateTokenFailure(Enums.FailureCause cause, Intent intent) {
        // The activity stays open showing the error; OAUTH_FAILED is returned only if the user
        // later continues or a result is otherwise set.
        Log.d(TAG, "OAuthFailure");
        this.responseResult = RegisterResult.OAUTH_FAILED;
        this.stopLoading();
        this.showErrorMessage();
    }

    /**
     * Records the install event named after the registration type, for example
     * "email-registration" for the email type.
     */
    @Override
    public void onRegisterSuccess(User registeredUser) {
        Log.d(TAG, "RegisterSuccess");

        String regType = getRegistrationType();
        AppsFlyerWrapper.sendTrackingWithEvent(MainApplication.getApplication()
                .getApplicationContext(), regType + "-registration", "");

        String email = registeredUser.getEmail();
        // A non-empty email from the server response replaces the form value through updateEmail,
        // so later getEmail calls can reflect it.
        if (!StringUtils.isEmpty(email))
            updateEmail(email);

        this.newRegisteredUser = registeredUser;
        // Kept in a field so a state save during the pending session request records
        // REGISTER_SESSION_EXTRA; the session uses the server-side nickname with the password from
        // the form.
        this.callback = new RegisterSessionCallback(this.getApplicationContext(), this);
        AuthenticationManager.getInstance().createSession(registeredUser.getNickname(),
                this.getPassword(), this.callback);
    }

    /**
     * Only tracks the failure, records REGISTER_FAILED and stops loading; the activity is neither
     * finished nor shown an error here.
     */
    @Override
    public void onRegisterFailure(String errorContent) {
        Log.d(TAG, "RegisterFailure: " + (errorContent == null ? "null" : errorContent));
        Map<String, String> params = new HashMap<String, String>();
        params.put(RegisterAbstractActivity.REGISTRATION_TYPE, this.getRegistrationType());
        DejavuGATracker.trackEvent("REGISTER/POST_FAILED", this.getTrackingClass(),
                this.getFlow(), params);
        this.responseResult = RegisterResult.REGISTER_FAILED;
        this.stopLoading();
    }

    @Override
    public void onContinueButtonPressed() {
        setActivityResult(responseResult, true);
    }

    /**
     * Only records the intent to recover; onResume then returns REGISTER_EMAIL_RECOVER with the
     * email and finishes, e.g. after the user chooses recovery in the existing-email dialog.
     */
    @Override
    public void recoverPassword() {
        responseResult = RegisterResult.REGISTER_EMAIL_RECOVER;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked before the foreground flag is set, so a recovery result finishes the activity on
        // its next resume.
        if (responseResult == RegisterResult.REGISTER_EMAIL_RECOVER) {
            setActivityResult(responseResult, true);
        }
        this.isOnForeground = true;
        if (this.mustShowExistentEmailDialog) {
            // Cleared before the call so the dialog is requested once per resume.
            this.mustShowExistentEmailDialog = false;
            showExistentEmailDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the congrats screen's own result code ends the flow; any other result goes to the
        // parent class unchanged.
        if (resultCode == RegisterCongratsActivity.REGISTER_CONGRATS_RESULT) {
            setActivityResult(responseResult, true);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Tags a validation error found on the device with origin "local".
     */
    protected void trackLocalError(String field, String cause) {
        this.trackError(field, cause, getRegistrationType(), "local");
    }

    /**
     * Tags a validation error reported by the server with origin "server".
     */
    protected void trackServerError(String field, String cause) {
        this.trackError(field, cause, getRegistrationType(), "server");
    }

    /**
     * Uses the caller's REGISTRATION_CONTINUE_LABEL extra when present, otherwise the
     * country-specific register label; data must not be null.
     */
    protected String getRegisterLabel(Intent data) {
        String label = data.getStringExtra("REGISTRATION_CONTINUE_LABEL");
        if (label == null)
            label = CountryConfig.getInstance().getStringByCountry(R.string.reg_label_register,
                    getApplicationContext());

        return label;
    }
}
