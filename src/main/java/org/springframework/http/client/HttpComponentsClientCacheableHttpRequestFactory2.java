// Stand-in for an app class kept in Spring's package (org.springframework.http.client), absent from spring-android 1.0.1.
package org.springframework.http.client;

/**
 * HttpComponents request factory for the requests that must not be cached: every request goes to
 * the network.
 */
public class HttpComponentsClientCacheableHttpRequestFactory2 extends HttpComponentsClientHttpRequestFactory {
}
