/*
 * Receives the outcome of token validation from RegisterSessionCallback.
 */
package com.quanerex.api.register;

import com.quanerex.android.authentication.core.Enums;

public interface RegisterSessionCallbackListener {
    void validateTokenSuccess();

    void validateTokenFailure(Enums.FailureCause cause);
}
