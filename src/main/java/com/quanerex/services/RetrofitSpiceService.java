package com.quanerex.services;

import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;
import com.quanerex.api.BaseSpiceRequest;
import com.quanerex.api.HttpUtils;
import com.quanerex.framework.json.JacksonConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.BasicHttpContext;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.PropertyNamingStrategy.LowerCaseWithUnderscoresStrategy;

import retrofit.RestAdapter;
import retrofit.client.ApacheClient;
import retrofit.client.Header;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.converter.Converter;

/**
 * RoboSpice service that hands every {@link BaseSpiceRequest} the Retrofit service of its
 * interface, built for the request's own base URL. All services share the Jackson converter
 * (snake_case names, unknown properties ignored), the app's request interceptor and
 * {@link MeliRetrofitClient}.
 */
public abstract class RetrofitSpiceService extends com.octo.android.robospice.retrofit.RetrofitSpiceService {

    /**
     * One adapter per base URL, created on first use.
     */
    private final Map<String, RestAdapter> mRestAdapters = new HashMap<String, RestAdapter>();

    /**
     * Base URL of the request being added. It starts as the requests' default base URL, which
     * the parent service uses for the adapter it builds on creation.
     */
    private String mBaseUrl = "https://classifieds-mobile.quanerex.com/core";

    @Override
    protected String getServerUrl() {
        return mBaseUrl;
    }

    @Override
    protected Converter createConverter() {
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.setPropertyNamingStrategy(new LowerCaseWithUnderscoresStrategy());
        objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return new JacksonConverter(objectMapper);
    }

    @Override
    protected RestAdapter.Builder createRestAdapterBuilder() {
        return super.createRestAdapterBuilder()
                .setRequestInterceptor(new MeliRetrofitRequestInterceptor(this))
                .setClient(new MeliRetrofitClient(new BasicHttpContext()));
    }

    /**
     * The parent sets the request's service from {@link #getRetrofitService(Class)} while the
     * request is added, so the base URL is noted first. Requests that are not Retrofit ones (for
     * example those made by addListenerIfPending) keep the last URL and get no service.
     */
    @Override
    public synchronized void addRequest(CachedSpiceRequest<?> request, Set<RequestListener<?>> listRequestListener) {
        if (request.getSpiceRequest() instanceof BaseSpiceRequest) {
            mBaseUrl = ((BaseSpiceRequest<?, ?>) request.getSpiceRequest()).getBaseURL();
        }
        super.addRequest(request, listRequestListener);
    }

    @Override
    protected synchronized <T> T getRetrofitService(Class<T> serviceClass) {
        RestAdapter restAdapter = mRestAdapters.get(mBaseUrl);
        if (restAdapter == null) {
            restAdapter = createRestAdapterBuilder().build();
            mRestAdapters.put(mBaseUrl, restAdapter);
        }
        return restAdapter.create(serviceClass);
    }

    /**
     * Retrofit client that performs the requests with Apache HttpClient in the given context. It
     * adds the app's User-Agent and Accept: application/json, and sends every url through
     * {@link HttpUtils#resolveUrl(String)}.
     */
    public static class MeliRetrofitClient extends ApacheClient {

        private final BasicHttpContext mHttpContext;

        public MeliRetrofitClient(BasicHttpContext httpContext) {
            mHttpContext = httpContext;
        }

        @Override
        public Response execute(Request request) throws IOException {
            List<Header> headers = new ArrayList<Header>(request.getHeaders());
            headers.add(new Header("User-Agent", HttpUtils.getDefaultUserAgent()));
            headers.add(new Header("Accept", "application/json"));
            return super.execute(new Request(request.getMethod(), HttpUtils.resolveUrl(request.getUrl()), headers,
                    request.getBody()));
        }

        @Override
        protected HttpResponse execute(HttpClient client, HttpUriRequest request) throws IOException {
            return client.execute(request, mHttpContext);
        }
    }
}
