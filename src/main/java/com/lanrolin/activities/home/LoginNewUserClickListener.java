/*
 * Tracks a new-user login event, then starts registration through the fragment's splash listener;
 * homeFragment must be set before any click.
 */
package com.lanrolin.activities.home;

import android.view.View;

import com.quanerex.tracking.DejavuGATracker;

class LoginNewUserClickListener implements View.OnClickListener {

HomeFragment homeFragment;

@Override
public void onClick(View v) {
    DejavuGATracker.trackEvent("LOGIN_NEW_USER_EMAIL", homeFragment.getClass(), homeFragment.getFlow(), null);
    homeFragment.mSplashListener.startRegister();
}
}
