/*
 * Creates, updates, deletes and lists the current user's addresses. add and save build a JSON body
 * by choosing a string-resource template, based on whether a neighborhood and a municipality are
 * present, and filling its ##...## placeholders; they then send it with POST or PUT. delete and
 * getBuyerAddresses send no body. Before sending, every method sets the base URL of the inherited
 * client: add, save and delete use one host, and the address list uses the core host. Responses
 * are parsed with the shared Jackson mapper and reported through the matching callback interface;
 * a caller that does not implement that interface is never notified.
 */
package com.quanerex.api.users;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.quanerex.R;
import com.quanerex.api.AbstractServiceCallback;
import com.quanerex.api.BaseService;
import com.quanerex.api.ServiceManager;
import com.quanerex.dto.generic.UserAddress;
import com.quanerex.framework.json.MLObjectMapper;
import com.quanerex.android.logging.Log;

import java.io.IOException;

import org.apache.http.Header;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAddressService extends BaseService {

    /**
     * The list path is resolved against the core host set in getBuyerAddresses. The single-address
     * path below is used by add, save and delete on the other host.
     */
    private static final String ALL_USER_ADDRESSES_BASE_URL = "/users/me/addresses";
    private static final String USER_ADDRESS_API_BASE_URL = "/addresses";

    /**
     * The client starts on the core host. add, save and delete switch it away from that host, and
     * getBuyerAddresses switches it back.
     */
    public UserAddressService() {
        super("https://classifieds-mobile.example/core");
    }

    /**
     * Picks one of three templates, replaces every placeholder with a JSON literal, then parses
     * the result. The parse step throws if the filled text is not a valid JSON object.
     */
    private static JSONObject writeUserAddressAsJSON(UserAddress userAddress, Context ctx) throws JSONException {
        String postTemplate;

        // Only when both municipality and neighborhood are set is the municipality written. A
        // municipality without a neighborhood falls through to the plain template and is left out.
        if (userAddress.getMunicipality() != null && userAddress.getNeighborhood() != null) {
            postTemplate = ctx.getString(R.string.add_user_address_with_neighborhood_municipality_post_template);
            // The regex matches only the exact run tab, carriage return, line feed in that order.
            // A lone tab or newline stays in the text.
            postTemplate =  postTemplate.replaceAll("\\t\\r\\n", "");

            // A null id or name becomes an empty string, so the field is written as an empty JSON
            // string.
            String municipalityId = userAddress.getMunicipality().getId() != null ? userAddress.getMunicipality().getId() : "";
            String municipalityName = userAddress.getMunicipality().getName() != null ? userAddress.getMunicipality().getName() : "";

            // quote wraps the value in double quotes and escapes quotes and control characters
            // inside it. For example, Centro becomes "Centro" with the quotes included, so each
            // value goes in as a complete JSON string.
            postTemplate = postTemplate.replace("##MUNICIPALITY_ID##", JSONObject.quote(municipalityId));
            postTemplate = postTemplate.replace("##MUNICIPALITY_NAME##", JSONObject.quote(municipalityName));

            String neighborhoodId = userAddress.getNeighborhood().getId() != null ? userAddress.getNeighborhood().getId() : "";
            String neighborhoodName = userAddress.getNeighborhood().getName() != null ? userAddress.getNeighborhood().getName() : "";

            postTemplate = postTemplate.replace("##NEIGHBORHOOD_ID##", JSONObject.quote(neighborhoodId));
            postTemplate = postTemplate.replace("##NEIGHBORHOOD_NAME##", JSONObject.quote(neighborhoodName));

        } else if (userAddress.getNeighborhood() != null) {
            postTemplate = ctx.getString(R.string.add_user_address_with_neighborhood_post_template);
            postTemplate =  postTemplate.replaceAll("\\t\\r\\n", "");

            String neighborhoodId = userAddress.getNeighborhood().getId() != null ? userAddress.getNeighborhood().getId() : "";
            String neighborhoodName = userAddress.getNeighborhood().getName() != null ? userAddress.getNeighborhood().getName() : "";

            postTemplate = postTemplate.replace("##NEIGHBORHOOD_ID##", JSONObject.quote(neighborhoodId));
            postTemplate = postTemplate.replace("##NEIGHBORHOOD_NAME##", JSONObject.quote(neighborhoodName));

        } else{
            postTemplate = ctx.getString(R.string.add_user_address_post_template);
            postTemplate =  postTemplate.replaceAll("\\t\\r\\n", "");
        }

        // These replacements run for all three templates. String.replace changes every occurrence,
        // and a placeholder that the chosen template lacks is simply not found.
        postTemplate = postTemplate.replace("##ADDRESS_LINE##", JSONObject.quote(userAddress.getAddressLine()));
        postTemplate = postTemplate.replace("##STREET_NUMBER##", JSONObject.quote(userAddress.getStreetNumber()));
        postTemplate = postTemplate.replace("##STREET_NAME##", JSONObject.quote(userAddress.getStreetName()));

        // getCity() itself must be non-null. Only its id and name are null-guarded, and a
        // NullPointerException here ends up as a null body in getAddressJsonAsString.
        String cityId = userAddress.getCity().getId() != null ? userAddress.getCity().getId() : "";
        String cityName = userAddress.getCity().getName() != null ? userAddress.getCity().getName() : "";

        postTemplate = postTemplate.replace("##CITY_ID##", JSONObject.quote(cityId));
        postTemplate = postTemplate.replace("##CITY_NAME##", JSONObject.quote(cityName));

        // State and country get no guard: the state or country object must be non-null, or an
        // exception is thrown.
        postTemplate = postTemplate.replace("##STATE_ID##", JSONObject.quote(userAddress.getState().getId()));

        postTemplate = postTemplate.replace("##COMMENT##", JSONObject.quote(userAddress.getComment()));
        postTemplate = postTemplate.replace("##COUNTRY_ID##", JSONObject.quote(userAddress.getCountry().getId()));
        postTemplate = postTemplate.replace("##ZIP_CODE##", JSONObject.quote(userAddress.getZipCode()));
        // Types are not passed through quote. getTypesAsString already produces comma-separated
        // quoted items, which are inserted as raw text.
        postTemplate = postTemplate.replace("##TYPES##", getTypesAsString(userAddress.getTypes()));

        return new JSONObject(postTemplate);
    }

    /**
     * Posts a new address. If the body cannot be built, nothing is sent and the failure callback fires.
     */
    public void add(Object caller, UserAddress userAddressToCreate, Context ctx) {
        // A null string means the body could not be built. In that case nothing is sent and the
        // failure callback below fires with a null message.
        String jStr = getAddressJsonAsString(userAddressToCreate, ctx);

        if (jStr != null) {
            // The client's base URL is changed on the object itself, so it stays on this host
            // until another method switches it.
            client.changeBaseURL("https://api.example");

            // POST to /addresses with the JSON body as a string.
            ServiceManager.getInstance().post(USER_ADDRESS_API_BASE_URL, jStr, caller, new AbstractServiceCallback(this, client) {
                @Override
                public void onClientSuccess(Object caller, String response, Header[] headers) {
                    if (caller instanceof AddUserAddressServiceInterface) {
                        AddUserAddressServiceInterface listener = (AddUserAddressServiceInterface) caller;

                        ObjectMapper mapper = MLObjectMapper.getInstance();

                        UserAddress userAddress;

                        try {
                            userAddress = mapper.readValue(response, UserAddress.class);
                            // The flag is set on the parsed object on the client side before it is
                            // handed to the listener.
                            userAddress.setShippingReady(true);
                            listener.onAddUserAddressSuccess(userAddress);
                        } catch (Exception e) {
                            // A parse error, or an exception from the listener's success handler,
                            // is reported as a failure with the raw response body as the message.
                            onClientFailure(caller, null, response);
                        }
                    }
                }

                @Override
                public void onClientFailure(Object caller, Throwable error, String errorMessage) {
                    if (caller instanceof AddUserAddressServiceInterface) {
                        AddUserAddressServiceInterface listener = (AddUserAddressServiceInterface) caller;
                        listener.onAddUserAddressFailure(errorMessage);
                    }
                }
            }, true);
        } else if (caller instanceof AddUserAddressServiceInterface) {
            ((AddUserAddressServiceInterface) caller).onAddUserAddressFailure(null);
        }
    }

    /**
     * Updates an existing address with PUT. The body is built the same way as in add, and the
     * address id selects the resource.
     */
    public void save(Object caller, UserAddress userAddress, Context ctx) {
        String jStr = getAddressJsonAsString(userAddress, ctx);

        if (jStr != null) {
            client.changeBaseURL("https://api.example");

            String url = USER_ADDRESS_API_BASE_URL + "/";
            // getId() must be non-null, since toString() is called on it outside any try. An id of
            // 123 gives /addresses/123.
            url += userAddress.getId().toString();

            ServiceManager.getInstance().put(url, jStr, caller, new AbstractServiceCallback(this, client) {
                @Override
                public void onClientSuccess(Object caller, String response, Header[] headers) {
                    if (caller instanceof ModifyUserAddressServiceInterface) {
                        ModifyUserAddressServiceInterface listener = (ModifyUserAddressServiceInterface) caller;

                        ObjectMapper mapper = MLObjectMapper.getInstance();

                        UserAddress userAddressModified;

                        try {
                            userAddressModified = mapper.readValue(response, UserAddress.class);
                            // The same client-side shipping-ready flag as in add is applied to the
                            // updated address.
                            userAddressModified.setShippingReady(true);
                            listener.onModifyUserAddressSuccess(userAddressModified);
                        } catch (Exception e) {
                            // Parse and listener exceptions become a modify failure that carries
                            // the raw response.
                            onClientFailure(caller, null, response);
                        }
                    }
                }

                @Override
                public void onClientFailure(Object caller, Throwable error, String errorMessage) {
                    if (caller instanceof ModifyUserAddressServiceInterface) {
                        ModifyUserAddressServiceInterface listener = (ModifyUserAddressServiceInterface) caller;
                        listener.onModifyUserAddressFailure(errorMessage);
                    }
                }
            }, true);
        } else if (caller instanceof ModifyUserAddressServiceInterface) {
            ((ModifyUserAddressServiceInterface) caller).onModifyUserAddressFailure(null);
        }
    }

    /**
     * Sends a DELETE for the address's id on the write host. getId() must be non-null.
     */
    public void delete(Object caller, UserAddress userAddress) {
        client.changeBaseURL("https://api.example");

        String url = USER_ADDRESS_API_BASE_URL + "/";
        url += userAddress.getId().toString();

        ServiceManager.getInstance().delete(url, caller, new AbstractServiceCallback(this, client) {
            @Override
            public void onClientSuccess(Object caller, String response, Header[] headers) {
                if (caller instanceof DeleteUserAddressServiceInterface) {
                    DeleteUserAddressServiceInterface listener = (DeleteUserAddressServiceInterface) caller;
                    // Only the listener call is guarded, so an exception thrown by the caller's
                    // success handler turns into a failure callback with the response body.
                    try {
                        listener.onDeleteUserAddressSuccess();
                    } catch (Exception e) {
                        onClientFailure(caller, null, response);
                    }
                }
            }

            @Override
            public void onClientFailure(Object caller, Throwable error, String errorMessage) {
                if (caller instanceof DeleteUserAddressServiceInterface) {
                    DeleteUserAddressServiceInterface listener = (DeleteUserAddressServiceInterface) caller;
                    listener.onDeleteUserAddressFailure(errorMessage);
                }
            }
        }, true);
    }

    /**
     * Lists the current user's addresses from the core host.
     */
    public void getBuyerAddresses(final Object caller) {
        // Resets the host that add, save and delete may have switched, so the list path resolves
        // against the core host.
        client.changeBaseURL("https://classifieds-mobile.example/core");

        ServiceManager.getInstance().get(ALL_USER_ADDRESSES_BASE_URL, new RequestParams(), caller, new AbstractServiceCallback(this, client) {
            @Override
            public void onClientSuccess(Object caller, String response, Header[] headers) {
                try {
                    // Logs the full response body at debug level before parsing.
                    Log.d("USER_ADDRESS_SERVICE", response);
                    if (caller instanceof GetUserAddressServiceInterface) {
                        ((GetUserAddressServiceInterface) caller).onGetUserAddressesSuccess(parseAddressesResponse(response));
                    }
                } catch (Exception e) {
                    // Unlike the other handlers, this one passes the caught exception on as the
                    // error.
                    onClientFailure(caller, e, response);
                }
            }

            @Override
            public void onClientFailure(Object caller, Throwable error, String errorMessage) {
                Log.d("USER_ADDRESS_SERVICE FAILURE", errorMessage);
                if (caller instanceof GetUserAddressServiceInterface) {
                    ((GetUserAddressServiceInterface) caller).onGetUserAddressesFailure(errorMessage);
                }
            }
        }, true);
    }

    /**
     * JSONArray fails fast with a JSONException unless the response is a JSON array. The array is
     * then written back out as a string and mapped by Jackson to UserAddress[]; an object response
     * never reaches Jackson.
     */
    private UserAddress[] parseAddressesResponse(String response) throws JSONException, IOException {
        ObjectMapper mapper = MLObjectMapper.getInstance();
        JSONArray json = new JSONArray(response);

        return mapper.readValue(json.toString(), UserAddress[].class);
    }

    /**
     * Returns null on any exception while building the body, and add and save then send nothing
     * and report a failure.
     */
    private String getAddressJsonAsString(UserAddress userAddress, Context ctx) {
        String result = null;
        try {
            // Exceptions of any kind are swallowed here, including a NullPointerException from a
            // missing city, state or country, and a JSONException from a malformed template.
            JSONObject jUserAddress = writeUserAddressAsJSON(userAddress, ctx);
            result = jUserAddress.toString();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Joins the types as quoted items separated by commas, for example {"billing","shipping"}
     * gives "billing","shipping". Both a null array and an empty array give an empty string.
     */
    private static String getTypesAsString(String[] typesArr) {
        String result;

        if (typesArr == null) {
            result = "";
        } else {
            StringBuffer types = new StringBuffer("");

            int index = 0;

            int length = typesArr.length;

            for (String type : typesArr) {
                // Each value is wrapped in plain double quotes without escaping.
                types.append("\"" + type + "\"");

                // The comma is added only when index is less than length minus 1, so none follows
                // the last item. With three types, commas follow indexes 0 and 1.
                if (index < length - 1) {
                    types.append(",");
                }

                index++;
            }

            result = types.toString();
        }
        return result;
    }
}
