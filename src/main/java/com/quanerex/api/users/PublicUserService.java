/*
 * Fetches a public user by id and delivers it to callers that implement
 * PublicUserServiceInterface. The GET goes through the shared ServiceManager, and the callback
 * parses the JSON body with the shared mapper. If parsing or the caller's own success handler
 * throws, control goes to the failure path. A caller that does not implement the interface is not
 * notified on either path.
 */
package com.quanerex.api.users;

import com.quanerex.api.AbstractServiceCallback;
import com.quanerex.api.BaseService;
import com.quanerex.api.ServiceManager;
import com.quanerex.dto.user.PublicUser;
import com.quanerex.framework.json.MLObjectMapper;

import org.apache.http.Header;
import org.codehaus.jackson.map.ObjectMapper;

public class PublicUserService extends BaseService {

    private static final String SERVICE_BASE_URL = "/users/";

    public void get (final Object caller, String id) {
        // The id is appended as it is, so an id of 42 requests /users/42.
        String url = SERVICE_BASE_URL + id;
        ServiceManager.getInstance().get(url, null, caller, new AbstractServiceCallback(this, client) {

            @Override
            public void onClientSuccess(Object caller, String response, Header[] headers) {
                try {
                    if (caller instanceof PublicUserServiceInterface) {
                        PublicUserServiceInterface callerImpl = (PublicUserServiceInterface) caller;
                        ObjectMapper mapper = MLObjectMapper.getInstance();
                        PublicUser seller = mapper.readValue(response, PublicUser.class);
                        callerImpl.onPublicUserSuccess(seller);
                    }
                } catch (Exception e) {
                    // This catch also takes exceptions thrown by onPublicUserSuccess, so one
                    // request can reach both listener methods.
                    onClientFailure(caller, null, response);
                }
            }

            @Override
            public void onClientFailure(Object caller, Throwable error, String errorMessage) {
                if (caller instanceof PublicUserServiceInterface) {
                    PublicUserServiceInterface callerImpl = (PublicUserServiceInterface) caller;
                    // The failure callback takes no arguments, so the error and the message are
                    // not passed on.
                    callerImpl.onPublicUserFailure();
                }
            }
        }, false);
    }
}
