package com.quanerex.android.authentication.interfaces;

import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.quanerex.android.authentication.core.Enums;

/**
 * Receives the outcomes of token validation and of smart lock credential handling. The Status
 * given to onCredentialsNeedResolution is a Google Play services Status.
 */
public interface AuthenticationCallback {

    /** The token was successfully validated. */
    void validateTokenSuccess(String tokenAccess);

    /** The token validation has failed. */
    void validateTokenFailure(Enums.FailureCause failureCause, Intent data);

    /** The credential was successfully added on smart lock. */
    void onCredentialsSaveSuccess();

    /** The credential add operation has failed. */
    void onCredentialsSaveFailed();

    /** The credential obtained from smart Lock is null. */
    void onWithoutCredentials();

    /** The credential obtained from smart Lock is not valid and needs more
     *  Resolution to be validated.
     */
    void onCredentialsNeedResolution(Status status);
}
