package org.springframework.http.client;

import android.util.LruCache;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.util.FileCopyUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HttpComponents request factory that keeps successful GET responses in memory, keyed by URI, and
 * answers repeated GETs from there while they are fresh. Freshness comes from the response's
 * Cache-Control max-age, or a default when it has none; no-store and no-cache responses are not
 * kept. Other methods go straight to the network.
 */
public class HttpComponentsClientCacheableHttpRequestFactory extends HttpComponentsClientHttpRequestFactory {

    /** Lifetime of a response that gives no max-age. */
    private static final long DEFAULT_MAX_AGE_MILLIS = 5 * 60 * 1000;

    private static final int MAX_ENTRIES = 64;

    private static final Pattern MAX_AGE = Pattern.compile("max-age=(\\d+)");

    private final LruCache<URI, CachedResponse> cache = new LruCache<URI, CachedResponse>(MAX_ENTRIES);

    @Override
    public ClientHttpRequest createRequest(final URI uri, final HttpMethod httpMethod) throws IOException {
        if (httpMethod != HttpMethod.GET) {
            return super.createRequest(uri, httpMethod);
        }
        return new AbstractBufferingClientHttpRequest() {
            @Override
            public HttpMethod getMethod() {
                return httpMethod;
            }

            @Override
            public URI getURI() {
                return uri;
            }

            @Override
            protected ClientHttpResponse executeInternal(HttpHeaders headers, byte[] bufferedOutput) throws IOException {
                CachedResponse cached = cache.get(uri);
                if (cached != null && cached.expires > System.currentTimeMillis()) {
                    return cached;
                }
                ClientHttpRequest request = HttpComponentsClientCacheableHttpRequestFactory.super.createRequest(uri, httpMethod);
                request.getHeaders().putAll(headers);
                ClientHttpResponse response = request.execute();
                long maxAge = maxAge(response.getHeaders().getCacheControl());
                if (response.getRawStatusCode() / 100 != 2 || maxAge <= 0) {
                    return response;
                }
                try {
                    cached = new CachedResponse(response, System.currentTimeMillis() + maxAge);
                } finally {
                    response.close();
                }
                cache.put(uri, cached);
                return cached;
            }
        };
    }

    private static long maxAge(String cacheControl) {
        if (cacheControl == null) {
            return DEFAULT_MAX_AGE_MILLIS;
        }
        if (cacheControl.contains("no-store") || cacheControl.contains("no-cache")) {
            return 0;
        }
        Matcher matcher = MAX_AGE.matcher(cacheControl);
        return matcher.find() ? Long.parseLong(matcher.group(1)) * 1000 : DEFAULT_MAX_AGE_MILLIS;
    }

    /**
     * A response read fully into memory; every getBody() starts a new stream over the same bytes.
     * The body is stored already decoded, so the Content-Encoding header is dropped.
     */
    private static final class CachedResponse implements ClientHttpResponse {

        private final int statusCode;
        private final String statusText;
        private final HttpHeaders headers = new HttpHeaders();
        private final byte[] body;
        private final long expires;

        CachedResponse(ClientHttpResponse response, long expires) throws IOException {
            statusCode = response.getRawStatusCode();
            statusText = response.getStatusText();
            headers.putAll(response.getHeaders());
            headers.remove("Content-Encoding");
            body = FileCopyUtils.copyToByteArray(response.getBody());
            this.expires = expires;
        }

        @Override
        public HttpStatus getStatusCode() {
            return HttpStatus.valueOf(statusCode);
        }

        @Override
        public int getRawStatusCode() {
            return statusCode;
        }

        @Override
        public String getStatusText() {
            return statusText;
        }

        @Override
        public HttpHeaders getHeaders() {
            return HttpHeaders.readOnlyHttpHeaders(headers);
        }

        @Override
        public InputStream getBody() {
            return new ByteArrayInputStream(body);
        }

        @Override
        public void close() {
        }
    }
}
