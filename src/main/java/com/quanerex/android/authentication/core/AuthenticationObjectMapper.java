/*
 * Holds one shared Jackson ObjectMapper configured once in a static block: property names are
 * written in lower case with underscores, unknown JSON properties are ignored, annotations are not
 * consulted and null properties are left out when writing.
 */
package com.quanerex.android.authentication.core;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.PropertyNamingStrategy;
import org.codehaus.jackson.map.annotate.JsonSerialize;

class AuthenticationObjectMapper {

    private static ObjectMapper objectMapper =
            new ObjectMapper();

    static {
        // A property accessToken maps to the JSON name access_token in both directions.
        objectMapper.setPropertyNamingStrategy(new PropertyNamingStrategy.LowerCaseWithUnderscoresStrategy());
        objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        objectMapper.configure(DeserializationConfig.Feature.USE_ANNOTATIONS, false);
        objectMapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
    }


    /**
     * Private so the class serves only as a holder of the shared mapper.
     */
    private AuthenticationObjectMapper() {
    }

    /**
     * Every caller gets the same instance, so any setting changed on it affects all users of this
     * mapper.
     */
    public static ObjectMapper getInstance() {
        return objectMapper;
    }


}
