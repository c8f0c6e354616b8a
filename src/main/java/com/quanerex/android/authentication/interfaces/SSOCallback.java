package com.quanerex.android.authentication.interfaces;

import com.quanerex.android.authentication.core.Session;

/**
 * Notified when SSO is turned on, with the user's Session, and when it is turned off.
 */
public interface SSOCallback {

    /**
     * SSO Was successfully enabled.
     * The user was login in.
     *
     * @param session for the user.
     */
    void onSSOLogin(Session session);

    /**
     * SSO Was successfully disabled.
     * The user was login out.
     */
    void onSSOLogout();
}
