package com.quanerex.android.authentication.interfaces;

import com.quanerex.android.authentication.core.Authentication;
import com.quanerex.android.authentication.core.AuthenticationTransaction;
import com.quanerex.android.authentication.core.Enums;

/**
 * Callback for the authentication service. Success delivers the user id and refresh token next to
 * the Authentication. Failure hands back the AuthenticationTransaction together with the cause.
 */
public interface AuthenticationServiceInterface {

    /**
     * The AuthenticationService has succeeded.
     * Used to notify, authentic, userId, refresh_token.
     *
     */
    void onAuthenticationServiceSuccess(Authentication authentic,
                                        String userId, String refresh_token);

    /**
     * The AuthenticationService has failed.
     *
     * @param failureCause the cause of the failure.
     */
    void onAuthenticationServiceFailure(Enums.FailureCause failureCause,
                                        AuthenticationTransaction
                                                authenticationTransaction);

}
