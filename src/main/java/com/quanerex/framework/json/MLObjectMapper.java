/*
 * Holds one Jackson ObjectMapper, set up once in the static block and returned by getInstance, so
 * every caller shares it and any setting changed on it affects all callers.
 */
package com.quanerex.framework.json;

import org.codehaus.jackson.map.PropertyNamingStrategy.LowerCaseWithUnderscoresStrategy;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

public class MLObjectMapper {
  private static ObjectMapper objectMapper = new ObjectMapper();

    static {
        // Property names go through LowerCaseWithUnderscoresStrategy instead of being used as
        // written.
        objectMapper.setPropertyNamingStrategy(new LowerCaseWithUnderscoresStrategy());
        // Unknown JSON properties are skipped instead of failing deserialization.
        objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
      // Annotations on model classes are ignored when deserializing.
      objectMapper.configure(DeserializationConfig.Feature.USE_ANNOTATIONS, false);
    }

  /**
   * Get MLObjectMapper singleton instance
   */
  public static ObjectMapper getInstance() {
      return objectMapper;
  }
}
