package com.quanerex.framework;

import org.springframework.http.client.HttpComponentsClientCacheableHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientCacheableHttpRequestFactory2;
import org.springframework.web.client.RestTemplate;

/**
 * Holds two shared RestTemplate instances built once at class load. Every caller passing the same
 * flag gets the same object.
 */
public class RestTemplateSingleton {

    private static RestTemplate cacheableInstance;
    private static RestTemplate regularInstance;

    static {
        cacheableInstance = new RestTemplate(new HttpComponentsClientCacheableHttpRequestFactory());

        regularInstance = new RestTemplate(new HttpComponentsClientCacheableHttpRequestFactory2());

    }

    public static RestTemplate getInstance(boolean cacheable) {
        return (cacheable ? cacheableInstance : regularInstance);
    }
}
