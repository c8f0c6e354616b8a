package com.quanerex.android.authentication.interfaces;

import com.quanerex.android.authentication.core.ApplicationToken;
import com.quanerex.android.authentication.core.Enums;

/**
 * Callback for the application token request. Success delivers an ApplicationToken. Failure
 * delivers only an Enums.FailureCause.
 */
public interface AuthenticationServiceAppTokenInterface {

    /**
     * The application token was successfully obtained.
     *
     * @param applicationToken object containing the application token.
     */
    void validateApplicationTokensSuccess(ApplicationToken applicationToken);

    /**
     * The application token has failed.
     *
     * @param failureCause represents the cause of failure.
     */
    void validateApplicationTokenFailure(Enums.FailureCause failureCause);
}
