package org.springframework.http.client;

/**
 * HttpComponents request factory for the requests that must not be cached: every request goes to
 * the network.
 */
public class HttpComponentsClientCacheableHttpRequestFactory2 extends HttpComponentsClientHttpRequestFactory {
}
