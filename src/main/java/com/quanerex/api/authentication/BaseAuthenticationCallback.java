/*
 * Adapts AuthenticationCallback by routing validateTokenSuccess to the abstract
 * onValidateTokenSuccess; subclasses implement that and the interface's remaining methods.
 */
package com.quanerex.api.authentication;

import android.content.Context;

import com.quanerex.android.authentication.interfaces.AuthenticationCallback;

public abstract class BaseAuthenticationCallback implements AuthenticationCallback{

    private final Context context;

    public BaseAuthenticationCallback(Context context) {
        this.context = context;
    }

    @Override
    public void validateTokenSuccess(final String accessToken){
        onValidateTokenSuccess(accessToken);
    }

    public abstract void onValidateTokenSuccess(String accessToken);
}
