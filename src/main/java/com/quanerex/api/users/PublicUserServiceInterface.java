/*
 * Callbacks for a public user lookup. Failure reports no cause.
 */
package com.quanerex.api.users;

import com.quanerex.dto.user.PublicUser;

public interface PublicUserServiceInterface {

    public void onPublicUserSuccess(PublicUser user);

    public void onPublicUserFailure();

}
