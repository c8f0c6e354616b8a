package com.quanerex.android.authentication.core;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;

import com.quanerex.android.authentication.interfaces.SSOCallback;
import com.quanerex.android.logging.Log;

/**
 * This IntentService receives the login or logout actions.
 */
public class SSOService extends IntentService {

    private static final String TAG = SSOService.class.getCanonicalName();

    /**
     * Public constructor for the service
     *
     * @param name Name for the service thread
     */
    public SSOService(final String name) {
        super(name);
    }

    /**
     * Public constructor for the service
     */
    public SSOService() {
        this("SSOService");
    }

    /**
     * onHandleIntent implementation
     *
     * @param intent Intent
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        final PendingIntent proofOfIdentity = intent.getParcelableExtra("proofOfIdentity");
        final String action = intent.getStringExtra("sso_action");

        //get the package name of the sender process
        String senderPackageName;
        final IntentSender sender = proofOfIdentity.getIntentSender();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            senderPackageName = sender.getCreatorPackage(); //only from API 17
        } else {
            senderPackageName = sender.getTargetPackage();
        }

        //get the data of the app who want to do login/logout
        final String signature = (String) AuthenticationManager.getInstance().getSSOPackages().get(senderPackageName);

        if (isValidSignature(getApplicationContext(), signature, senderPackageName)) {
            final SSOCallback callback = AuthenticationManager.getInstance().getLoginCallback();

            if (callback != null && "sso_login_action".equals(action)) {
                //with sso, we login with the received intent (commonly, this intent will have the Session info)
                Log.d(TAG, "Login by app " + senderPackageName);
                callback.onSSOLogin(AuthenticationManager.getInstance().getSessionFromSSO(intent));
            } else if (callback != null && "sso_logout_action".equals(action) && isUserLogged()) {
                //with sso, we logout with the received intent
                Log.d(TAG, "Logout by app " + senderPackageName);
                callback.onSSOLogout();
            }
        } //endIf is valid signature
    }

    /**
     * Verify if the user is logged.
     *
     * @return true if the user is logged otherwise false
     */
    protected boolean isUserLogged() {
        return AuthenticationManager.isStarted() && AuthenticationManager.getInstance().isUserLogged();
    }

    /**
     * Check if the hashed signature is correct and the intent sender
     * has the expected signature.
     *
     * @param context     Context app context
     * @param signature   String
     * @param packageName String
     * @return boolean true if signature is valid, false otherwise
     */
    protected boolean isValidSignature(final Context context, final String signature, final String packageName) {
        return signature != null && signature.equals(SignatureUtils.getSignatureHash(context, packageName));
    }

}
