package com.quanerex.android.authentication.core;

import com.google.android.gms.common.api.Status;
import com.quanerex.android.authentication.interfaces.AuthenticationCallback;

/**
 * Makes the four credential-saving callbacks final no-ops. Subclasses implement only the remaining
 * callbacks and cannot override these.
 */
public abstract class AuthenticationCallbackWithoutSmartLock implements AuthenticationCallback {

    @Override
    final public void onCredentialsSaveSuccess() {
        //Esto está vacío para los que no lo usen
    }

    @Override
    final public void onCredentialsNeedResolution(Status status) {
        //Esto está vacío para los que no lo usen
    }

    @Override
    final public void onCredentialsSaveFailed() {
        //Esto está vacío para los que no lo usen
    }

    @Override
    final public void onWithoutCredentials() {
        //Esto está vacío para los que no lo usen
    }
}
