// Stand-in for the Smart Lock credentials API of play-services-auth 8.4.0 (com.google.android.gms.auth.api), not on the class path.
package com.google.android.gms.auth.api.credentials;

/**
 * An account id with its password.
 */
public class Credential {

    private final String id;
    private final String password;

    private Credential(String id, String password) {
        this.id = id;
        this.password = password;
    }

    public String getId() {
        return id;
    }

    public String getPassword() {
        return password;
    }

    public static class Builder {

        private final String id;
        private String password;

        public Builder(String id) {
            this.id = id;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public Credential build() {
            return new Credential(id, password);
        }
    }
}
