/*
 * Callbacks reporting whether a mobile device profile session update succeeded, passing the
 * profile id.
 */
package com.quanerex.android.authentication.interfaces;

public interface UpdateMobileDeviceProfileSessionInterface {

    void onSuccessUpdateMobileDeviceProfileSession(String deviceProfileId);

    void onFailureUpdateMobileDeviceProfileSession();

}
