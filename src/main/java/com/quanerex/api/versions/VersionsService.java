/*
 * Asks the server for the status of one Android app version. getVersionSatus formats the version
 * into a path and hands the GET to ServiceManager with a private ServiceCallback. That callback
 * parses the JSON reply, applies any analytics settings through GAWrapper, maps the status text to
 * a VersionStatus and reports it with the review rules version. If parsing fails, it calls the
 * handler's failure method instead.
 */
package com.quanerex.api.versions;

import com.quanerex.api.AbstractServiceCallback;
import com.quanerex.api.BaseService;
import com.quanerex.api.MLAPIClient;
import com.quanerex.api.ServiceManager;
import com.quanerex.tracking.GAWrapper;
import com.quanerex.tracking.UniversalConfig;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionsService extends BaseService {

    private final static String SERVICE_BASE_URL = "/platforms/android/versions/%s";
    protected static final String TAG = "UpdateService";

    private static final String ANALYTICS_SETTINGS = "analytics";

    public VersionsService() {
        super("https://classifieds-mobile.marketplace.example");
    }

    /**
     * Both callbacks cast the handler, so any handler that does not implement
     * VersionsServiceInterface throws ClassCastException before a request is made. A versionName
     * of "3.2" requests /platforms/android/versions/3.2.
     */
    public void getVersionSatus(Object mHandler, final String versionName) {
        if (mHandler instanceof VersionsServiceInterface) {
            VersionsService.ServiceCallback serviceCallback = new VersionsService.ServiceCallback(this, client);
            String urlString = String.format(SERVICE_BASE_URL, versionName);
            ServiceManager.getInstance().get(urlString, null, mHandler, serviceCallback, false);
        } else {
            throw new ClassCastException("it should implement VersionsServiceInterface");
        }
    }

    private final class ServiceCallback extends AbstractServiceCallback {

        public ServiceCallback(BaseService service, MLAPIClient client) {
            super(service, client);
        }

        @Override
        public void onClientSuccess(Object mHandler, String response, Header[] headers) {

            VersionsServiceInterface handler = (VersionsServiceInterface) mHandler;

            // The status starts as ACTIVE, so any text other than "inactive" or "updatable" is
            // reported as active.
            VersionsServiceInterface.VersionStatus status = VersionsServiceInterface.VersionStatus.ACTIVE;
            int rulesVersion;

            // A missing status or review_rules_version throws JSONException and goes to the
            // failure path. Analytics is read after both, so it is applied only when they parse.
            try {
                JSONObject responseObject = new JSONObject(response);
                String stringStatus = responseObject.getString("status");
                rulesVersion = responseObject.getInt("review_rules_version");

                if (responseObject.has(ANALYTICS_SETTINGS)) {
                    String universalConfigJsonAsString = responseObject.getString(ANALYTICS_SETTINGS);
                    GAWrapper.onNewUniversalConfig(UniversalConfig.deserialize(universalConfigJsonAsString));
                }

                if (stringStatus.equals("inactive")) {
                    status = VersionsServiceInterface.VersionStatus.INACTIVE;
                } else if (stringStatus.equals("updatable")) {
                    status = VersionsServiceInterface.VersionStatus.UPDATABLE;
                }
                handler.onVersionsServiceSuccess(status, rulesVersion);
            } catch (JSONException e) {
                onClientFailure(mHandler, e.getCause(), response);
            }
        }

        @Override
        public void onClientFailure(Object mHandler, Throwable error, String content) {
            VersionsServiceInterface handler = (VersionsServiceInterface) mHandler;
            handler.onVersionsServiceFailure();
        }
    }
}
