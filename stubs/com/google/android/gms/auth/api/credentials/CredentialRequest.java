// Stand-in for the Smart Lock credentials API of play-services-auth 8.4.0 (com.google.android.gms.auth.api), not on the class path.
package com.google.android.gms.auth.api.credentials;

/**
 * What kinds of stored credentials a request accepts.
 */
public class CredentialRequest {

    private final boolean passwordLoginSupported;

    private CredentialRequest(boolean passwordLoginSupported) {
        this.passwordLoginSupported = passwordLoginSupported;
    }

    public static class Builder {

        private boolean passwordLoginSupported;

        public Builder setPasswordLoginSupported(boolean supported) {
            passwordLoginSupported = supported;
            return this;
        }

        public CredentialRequest build() {
            return new CredentialRequest(passwordLoginSupported);
        }
    }
}
