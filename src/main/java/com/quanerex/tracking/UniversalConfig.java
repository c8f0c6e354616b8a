/*
 * Holds per-tracker settings keyed by tracker id and converts them to and from JSON so GAWrapper
 * can keep them in shared preferences. Both conversions swallow every exception and return null
 * instead.
 */
package com.quanerex.tracking;

import com.quanerex.framework.json.MLObjectMapper;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.codehaus.jackson.annotate.JsonIgnore;

public class UniversalConfig {

    /**
     * Keys match UniversalTracker.getTrackerId(), the flavor and site joined by an underscore.
     */
    private HashMap<String, UniversalTrackerConfig> settings;

    /**
     * Not written to JSON, so a config rebuilt by deserialize carries the time the constructor
     * ran, not when it was first received.
     */
    @JsonIgnore
    private Date timestamp;

    public UniversalConfig() {
        timestamp = Calendar.getInstance().getTime();
    }

    public HashMap<String, UniversalTrackerConfig> getSettings() {
        return settings;
    }

    public void setSettings(HashMap<String, UniversalTrackerConfig> settings) {
        this.settings = settings;
    }

    public static UniversalConfig deserialize(String content) {

        UniversalConfig config = null;
        try {
            config = MLObjectMapper.getInstance().readValue(content, UniversalConfig.class);
        } catch (Exception e) {
        }

        return config;
    }

    public String serialize() {

        String s = null;
        try {
            s = MLObjectMapper.getInstance().writeValueAsString(this);
        } catch (Exception e) {

        }

        return s;
    }

    public Date getTimestamp() {
        return timestamp;
    }
}
