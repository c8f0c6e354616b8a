package com.quanerex.android.authentication.interfaces;

import com.quanerex.android.authentication.core.AccessTokenEnvelope;

import java.util.List;

/**
 * Callback for the SSO token list request. Success delivers the envelopes, and failure carries no
 * argument.
 */
public interface AuthenticationServiceSSOTokenInterface {

    /** The list of SSO Access Token Enabled was successfully obtained.
     *
     * @param accessTokenList list of AccessTokenEnvelope which includes an
     *                        SSO Enabled Token.
     */
    void validateSSOTokensSuccess(List<AccessTokenEnvelope> accessTokenList);

    /** The list of SSO Access Tokens has failed. */
    void validateSSOTokensFailure();
}
