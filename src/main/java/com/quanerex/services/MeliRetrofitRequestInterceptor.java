/*
 * Adds headers to each Retrofit request: a session id when the active session has a device profile
 * id, the application id, a response preference from HttpUtils, the site-specific locale, and case
 * headers when MockedRequestHeaders provides a case id.
 */
package com.quanerex.services;

import android.content.Context;

import com.quanerex.R;
import com.quanerex.android.authentication.core.AuthenticationManager;
import com.quanerex.android.authentication.core.Session;
import com.quanerex.api.HttpUtils;
import com.quanerex.api.MockedRequestHeaders;

import org.apache.commons.lang3.StringUtils;

import retrofit.RequestInterceptor;

/**
 * This interceptor will add all needed headers to every request done in retrofit.
 */
public class MeliRetrofitRequestInterceptor implements RequestInterceptor {

    private Context mContext;

    public MeliRetrofitRequestInterceptor(Context context) {
        mContext = context;
    }

    @Override
    public void intercept(RequestFacade request) {
        Session userData = AuthenticationManager.getInstance().getActiveSession();
        if (userData != null) {
            if (!StringUtils.isEmpty(userData.getDeviceProfileId())) {
                request.addHeader("X-Meli-Session-Id", userData.getDeviceProfileId());
            }
        }

        request.addHeader("X-Application-Id", mContext.getResources().getString(R.string.source));
        request.addHeader("X-Dejavu-Desired-Response", HttpUtils.getDejavuDesiredResponse());
        // Resolved per site through getStringByCountry, so the resource may hold key##value
        // entries joined by @@.
        request.addHeader("locale", CountryConfig.getInstance().getStringByCountry(R.string.api_locale, mContext));
        String caseId = MockedRequestHeaders.getCaseId();
        if (StringUtils.isNotEmpty(caseId)) {
            // X-Is_Mobile is sent only together with a non-empty case id.
            request.addHeader("X-Case-Id", caseId);
            request.addHeader("X-Is_Mobile", MockedRequestHeaders.isMobile());
        }
    }
}
