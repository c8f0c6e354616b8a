/*
 * Loads the current user's profile and hands it to callers that implement
 * UserProfileServiceInterface. get first points the client at the core host, then sends a GET
 * through ServiceManager, and the callback parses the JSON body with the shared mapper. Parse
 * errors and exceptions thrown by the success handler go to the failure path, with the raw
 * response as the message.
 */
package com.quanerex.api.users;

import com.loopj.android.http.RequestParams;
import com.quanerex.api.AbstractServiceCallback;
import com.quanerex.api.BaseService;
import com.quanerex.api.ServiceManager;
import com.quanerex.dto.profile.UserProfile;
import com.quanerex.framework.json.MLObjectMapper;

import org.apache.http.Header;
import org.codehaus.jackson.map.ObjectMapper;

public class UserProfileService extends BaseService {

    private static final String SERVICE_BASE_URL = "/users/me/profile";
    private static final String SERVICE_SETUP_BASE_URL = "/users/me/profile/setup";

    public void get(final Object caller) {
        // The client's base URL can be changed, so it is set before each request instead of
        // relying on the value from construction.
        client.changeBaseURL("https://classifieds-mobile.example/core");

        ServiceManager.getInstance().get(SERVICE_BASE_URL, new RequestParams(), caller, new AbstractServiceCallback(this, client) {
            @Override
            public void onClientSuccess(Object caller, String response, Header[] headers) {
                try {
                    if (caller instanceof UserProfileServiceInterface) {
                        UserProfileServiceInterface callerImpl = (UserProfileServiceInterface) caller;
                        ObjectMapper mapper = MLObjectMapper.getInstance();
                        UserProfile user = mapper.readValue(response, UserProfile.class);
                        callerImpl.onGetUserProfileSuccess(user);
                    }
                } catch (Exception e) {
                    // null is passed as the error, and the response body becomes the failure
                    // message.
                    onClientFailure(caller, null, response);
                }
            }

            @Override
            public void onClientFailure(Object caller, Throwable error, String errorMessage) {
                // A caller that does not implement the interface gets nothing on either path.
                if (caller instanceof UserProfileServiceInterface) {
                    UserProfileServiceInterface callerImpl = (UserProfileServiceInterface) caller;
                    callerImpl.onGetUserProfileFailure(errorMessage);
                }
            }
        }, true);
    }
}
