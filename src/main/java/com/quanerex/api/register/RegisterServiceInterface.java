/*
 * Callbacks receiving a registered User or raw failure content from RegisterService.
 */
package com.quanerex.api.register;

import com.quanerex.dto.user.User;

public interface RegisterServiceInterface {
    void onRegisterSuccess(User data);
    void onRegisterFailure(String json);
}
