/*
 * Callback that receives the user profile once its loader finishes.
 */
package com.quanerex.activities.myaccount.interfaces;

import com.quanerex.dto.profile.UserProfile;

public interface UserProfileListener
{

    public void onUserProfileLoaderFinished(UserProfile userProfile);

}
