/*
 * Adapts authentication callbacks to a RegisterSessionCallbackListener. A validated token sends a
 * register_and_login tracking event and then notifies the listener. A validation failure passes on
 * only the cause and drops the extra intent data. The four credential callbacks do nothing.
 */
package com.quanerex.api.register;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.quanerex.MainApplication;
import com.quanerex.android.authentication.core.Enums;
import com.quanerex.api.authentication.BaseAuthenticationCallback;
import com.quanerex.tracking.AppsFlyerWrapper;

import java.io.Serializable;

public class RegisterSessionCallback extends BaseAuthenticationCallback implements Serializable{

    private RegisterSessionCallbackListener listener;
    private static final long serialVersionUID = 7501433551960955393L;
    private static final String APPSFLYER_REGISTER_AND_LOGIN_TRACK = "register_and_login";

    public RegisterSessionCallback(Context context, RegisterSessionCallbackListener listener){
        super(context);
        this.listener = listener;
    }

    @Override
    public void onValidateTokenSuccess(String newSession) {
        // The tracking event goes out before the listener runs, with an empty value, and it uses
        // the application context rather than the one given to the constructor.
        AppsFlyerWrapper.sendTrackingWithEvent(MainApplication.getApplication().getApplicationContext(), APPSFLYER_REGISTER_AND_LOGIN_TRACK, "");
        listener.validateTokenSuccess();
    }

    @Override
    public void validateTokenFailure(Enums.FailureCause cause, Intent extraData) {
        listener.validateTokenFailure(cause);
    }

    @Override
    public void onCredentialsSaveSuccess() {

    }

    @Override
    public void onCredentialsNeedResolution(Status status) {

    }

    @Override
    public void onCredentialsSaveFailed() {

    }

    @Override
    public void onWithoutCredentials() {

    }
}
