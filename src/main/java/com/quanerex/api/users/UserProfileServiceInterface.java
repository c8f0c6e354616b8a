/*
 * Callbacks for the current user's profile. On failure, the message may be the raw response that
 * could not be parsed.
 */
package com.quanerex.api.users;

import com.quanerex.dto.profile.UserProfile;

public interface UserProfileServiceInterface {

    public void onGetUserProfileSuccess(UserProfile user);

    public void onGetUserProfileFailure(String errorMessage);

}
