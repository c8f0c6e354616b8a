/*
 * Provides two process-wide RestTemplate instances, each built once in the static initializer on a
 * different request factory and handed out by getInstance. Every caller shares them, so converters
 * are added through addConverterOnce, which skips any converter whose class is already present.
 */
package com.quanerex.framework;

import org.springframework.http.client.HttpComponentsClientCacheableHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientCacheableHttpRequestFactory2;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

import java.util.List;

public class RestTemplateSingleton {

    private static RestTemplate cacheableInstance;
    private static RestTemplate regularInstance;

    static {
        cacheableInstance = new RestTemplate(new HttpComponentsClientCacheableHttpRequestFactory());

        regularInstance = new RestTemplate(new HttpComponentsClientCacheableHttpRequestFactory2());

    }

    public static RestTemplate getInstance(boolean cacheable) {
        // Returns the same object on every call, so a change to one template's settings reaches
        // every caller.
        return (cacheable ? cacheableInstance : regularInstance);
    }

    /**
     * Adds the converter unless the template already holds one of its class. The list is locked,
     * because requests on several threads share these templates.
     */
    public static void addConverterOnce(RestTemplate restTemplate, HttpMessageConverter<?> converter) {
        List<HttpMessageConverter<?>> converters = restTemplate.getMessageConverters();
        synchronized (converters) {
            for (HttpMessageConverter<?> existing : converters) {
                // isInstance also matches subclasses, so an existing subclass of the new
                // converter's class blocks the add.
                if (converter.getClass().isInstance(existing)) {
                    return;
                }
            }
            converters.add(converter);
        }
    }
}
