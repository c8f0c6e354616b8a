/*
 * Fetches a country's states, a state's cities, or the location details for a zip code, and
 * reports each outcome to the caller through a matching listener interface. Each public method
 * builds a path with MessageFormat, points the client at the host that serves it, and queues a GET
 * through ServiceManager with a callback. The callbacks act only when the receiver implements the
 * expected listener, so a caller without it gets no notice. JSON parsing happens inside the
 * success callback, and any exception there becomes a failure notice that carries the raw body.
 */
package com.quanerex.api.countries;

import com.quanerex.api.AbstractServiceCallback;
import com.quanerex.api.BaseService;
import com.quanerex.api.ServiceManager;
import com.quanerex.dto.generic.City;
import com.quanerex.dto.generic.State;
import com.quanerex.dto.shipping.Destination;
import com.quanerex.framework.json.MLObjectMapper;
import com.quanerex.services.CountryConfig;

import java.text.MessageFormat;

import org.apache.http.Header;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

public class CountryService extends BaseService {

    /**
     * Path templates whose {0} slot is filled by MessageFormat; ZIP_CODE_BASE_URL is appended to
     * the country path rather than used on its own.
     */
    private static final String SERVICE_BASE_URL = "/countries/{0}";
    private static final String STATES_BASE_URL = "/states/{0}";
    private static final String ZIP_CODE_BASE_URL = "/zip_codes/{0}";

    /**
     * Gets available states from API.
     */
    public void getStates(Object caller) {

        // The path uses the country id from CountryConfig, the same source getZipCode uses.
        String url = MessageFormat.format(SERVICE_BASE_URL, CountryConfig.getInstance().getCountryId());

        // The base URL is set on every call because getZipCode points the client at another host;
        // without this, a states request made after a zip lookup would go there.
        client.changeBaseURL("https://api.marketplace.example");

        AbstractServiceCallback serviceCallback = new AbstractServiceCallback(this, client) {

            @Override
            public void onClientSuccess(Object receiver, String content, Header[] headers) {
                try {
                    if (receiver instanceof CountryStatesServiceInterface) {
                        CountryStatesServiceInterface i = (CountryStatesServiceInterface) receiver;

                        // The body is an object whose states array is pulled out, written back to
                        // a string and mapped into State[]; a missing states key throws and ends
                        // in onClientFailure.
                        JSONObject json = new JSONObject(content);

                        JSONArray statesJson = json.getJSONArray("states");

                        ObjectMapper mapper = MLObjectMapper.getInstance();

                        State[] states = mapper.readValue(statesJson.toString(), State[].class);

                        i.onStatesLoaderSuccess(states);
                    }
                } catch (Exception e) {
                    // Parse errors reuse the failure path with a null error, so listeners receive
                    // the raw body as the failure content.
                    onClientFailure(receiver, null, content);
                }
            }

            @Override
            public void onClientFailure(Object receiver, Throwable error, String content) {
                if (receiver instanceof CountryStatesServiceInterface) {
                    CountryStatesServiceInterface i = (CountryStatesServiceInterface) receiver;
                    i.onStatesLoaderFailure(content);
                }
            }

            // onStart lets the listener react before the response arrives, while onFinish does
            // nothing.
            @Override
            public void onStart(Object receiver) {
                if (receiver instanceof CountryStatesServiceInterface) {
                    CountryStatesServiceInterface i = (CountryStatesServiceInterface) receiver;
                    i.onStatesLoaderStart();
                }
            }

            @Override
            public void onFinish(Object receiver) {

            }
        };

        // Only queues the request; results arrive later through the callback, not as a return
        // value.
        ServiceManager.getInstance().get(url, null, caller, serviceCallback, false);

    }

    /**
     * Gets available cities from API.
     */
    public void getCities(Object caller, String state) {

        // The state argument alone fills the path; for example, state "S1" yields "/states/S1",
        // and the cities are read from that state's record.
        String url = MessageFormat.format(STATES_BASE_URL, state);

        client.changeBaseURL("https://api.marketplace.example");

        AbstractServiceCallback serviceCallback = new AbstractServiceCallback(this, client) {

            @Override
            public void onClientSuccess(Object receiver, String content, Header[] headers) {
                try {
                    if (receiver instanceof CountryCitiesServiceInterface) {
                        CountryCitiesServiceInterface i = (CountryCitiesServiceInterface) receiver;

                        JSONObject json = new JSONObject(content);

                        // The unwrap works as it does for states: the cities array is
                        // re-serialized and mapped into City[], and a missing key routes to
                        // onClientFailure.
                        JSONArray citiesJson = json.getJSONArray("cities");

                        ObjectMapper mapper = MLObjectMapper.getInstance();

                        City[] cities = mapper.readValue(citiesJson.toString(), City[].class);

                        i.onCitiesLoaderSuccess(cities);
                    }
                } catch (Exception e) {
                    onClientFailure(receiver, null, content);
                }
            }

            // Called both for transport failures and for parse errors from onClientSuccess, in
            // which case error is null; only content is forwarded.
            @Override
            public void onClientFailure(Object receiver, Throwable error, String content) {
                if (receiver instanceof CountryCitiesServiceInterface) {
                    CountryCitiesServiceInterface i = (CountryCitiesServiceInterface) receiver;
                    i.onCitiesLoaderFailure(content);
                }
            }

            @Override
            public void onStart(Object receiver) {
                if (receiver instanceof CountryCitiesServiceInterface) {
                    CountryCitiesServiceInterface i = (CountryCitiesServiceInterface) receiver;
                    i.onCitiesLoaderStart();
                }
            }

            @Override
            public void onFinish(Object receiver) {

            }
        };

        ServiceManager.getInstance().get(url, null, caller, serviceCallback, false);

    }

    /**
     * Gets zipcode info from API.
     */
    public void getZipCode(Object caller, String zipCode) {

        // Builds the country path first and then appends the zip segment; for example, country
        // "C1" and zip "1000" give "/countries/C1/zip_codes/1000".
        String url = MessageFormat.format(SERVICE_BASE_URL, CountryConfig.getInstance().getCountryId());

        String zipCodeUrl = MessageFormat.format(ZIP_CODE_BASE_URL, zipCode);

        url+=zipCodeUrl;

        // Zip lookups are served from a different host than states and cities, so the client is
        // repointed here.
        client.changeBaseURL("https://classifieds-mobile.marketplace.example/core");

        AbstractServiceCallback serviceCallback = new AbstractServiceCallback(this, client) {

            @Override
            public void onClientSuccess(Object receiver, String content, Header[] headers) {
                try {
                    if (receiver instanceof CountryZipCodeServiceInterface) {
                        CountryZipCodeServiceInterface i = (CountryZipCodeServiceInterface) receiver;

                        ObjectMapper mapper = MLObjectMapper.getInstance();

                        // Unlike states and cities, the whole body maps directly to one
                        // Destination with no wrapping key.
                        Destination zip = mapper.readValue(content, Destination.class);

                        i.onZipCodeLoaderSuccess(zip);
                    }
                } catch (Exception e) {
                    // Any mapping error becomes a failure notice that carries the raw body.
                    onClientFailure(receiver, null, content);
                }
            }

            @Override
            public void onClientFailure(Object receiver, Throwable error, String content) {
                if (receiver instanceof CountryZipCodeServiceInterface) {
                    CountryZipCodeServiceInterface i = (CountryZipCodeServiceInterface) receiver;
                    i.onZipCodeLoaderFailure(content);
                }
            }

            @Override
            public void onStart(Object receiver) {
                if (receiver instanceof CountryZipCodeServiceInterface) {
                    CountryZipCodeServiceInterface i = (CountryZipCodeServiceInterface) receiver;
                    i.onZipCodeLoaderStart();
                }
            }

            @Override
            public void onFinish(Object receiver) {

            }
        };

        ServiceManager.getInstance().get(url, null, caller, serviceCallback, false);

    }

}
