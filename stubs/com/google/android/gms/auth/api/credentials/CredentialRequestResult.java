// Stand-in for the Smart Lock credentials API of play-services-auth 8.4.0 (com.google.android.gms.auth.api), not on the class path.
package com.google.android.gms.auth.api.credentials;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * Outcome of a credential request: its status and, on success, the credential found.
 */
public class CredentialRequestResult implements Result {

    private final Status status;
    private final Credential credential;

    public CredentialRequestResult(Status status, Credential credential) {
        this.status = status;
        this.credential = credential;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public Credential getCredential() {
        return credential;
    }
}
