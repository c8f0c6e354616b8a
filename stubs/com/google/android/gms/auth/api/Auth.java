// Stand-in for the Smart Lock credentials API of play-services-auth 8.4.0 (com.google.android.gms.auth.api), not on the class path.
package com.google.android.gms.auth.api;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.auth.api.credentials.CredentialsApi;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.zzf;
import com.google.android.gms.common.internal.zzp;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

/**
 * Entry point of the credentials API. There is no credential store behind it: its client connects
 * at once, and every call completes with an API_NOT_CONNECTED status, so callers take their
 * no-Smart-Lock path (nothing saved, nothing to retrieve).
 */
public final class Auth {

    private static final Api.zzc<CredentialsClient> CLIENT_KEY = new Api.zzc<CredentialsClient>();

    private static final Status NO_STORE = new Status(CommonStatusCodes.API_NOT_CONNECTED, "No credential store");

    /** Added to a GoogleApiClient.Builder to use CredentialsApi. */
    public static final Api<Api.ApiOptions.NoOptions> CREDENTIALS_API = new Api<Api.ApiOptions.NoOptions>("Auth.CREDENTIALS_API",
            new Api.zza<CredentialsClient, Api.ApiOptions.NoOptions>() {
                @Override
                public CredentialsClient zza(Context context, Looper looper, zzf settings, Api.ApiOptions.NoOptions options,
                                             GoogleApiClient.ConnectionCallbacks callbacks,
                                             GoogleApiClient.OnConnectionFailedListener listener) {
                    return new CredentialsClient();
                }
            }, CLIENT_KEY);

    public static final CredentialsApi CredentialsApi = new CredentialsApi() {
        @Override
        public PendingResult<CredentialRequestResult> request(GoogleApiClient client, CredentialRequest request) {
            // Unlike the library's request, which asks Google Play services for a saved
            // credential, this stub looks nowhere and completes immediately with the failing
            // status and a null credential.
            return PendingResults.immediatePendingResult(new CredentialRequestResult(NO_STORE, null));
        }

        @Override
        public PendingResult<Status> save(GoogleApiClient client, Credential credential) {
            // The credential argument is ignored here, whereas the library hands it to Google Play
            // services to store; delete and disableAutoSignIn below likewise change nothing.
            return PendingResults.immediatePendingResult(NO_STORE);
        }

        @Override
        public PendingResult<Status> delete(GoogleApiClient client, Credential credential) {
            return PendingResults.immediatePendingResult(NO_STORE);
        }

        @Override
        public PendingResult<Status> disableAutoSignIn(GoogleApiClient client) {
            return PendingResults.immediatePendingResult(NO_STORE);
        }
    };

    private Auth() {
    }

    /**
     * Connection to the (absent) credential service: connecting succeeds at once and needs no
     * sign-in, no Google Play services and no remote binder.
     */
    private static final class CredentialsClient implements Api.zzb {

        private boolean connected;

        @Override
        public void zza(GoogleApiClient.zza connectionCallback) {
            connected = true;
            // The library's client binds to Google Play services and reports the connection later;
            // this stub calls back at once within connect.
            connectionCallback.zza(ConnectionResult.zzafB);
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public void zza(zzp accountAccessor, Set<Scope> scopes) {
        }

        @Override
        public boolean zzmE() {
            return false;
        }

        @Override
        public boolean zznb() {
            return false;
        }

        @Override
        public Intent zznc() {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        @Override
        public IBinder zzoT() {
            return null;
        }
    }
}
