package com.quanerex.activities;

import android.content.Context;
import android.content.SharedPreferences;

import com.quanerex.MainApplication;
import com.quanerex.android.logging.Log;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Named state stored as JSON in the "Flows" preferences. It is keyed by name plus extras and
 * expires 30 minutes after its last change.
 */
public class Flow implements Serializable {

    /**
     * 30 * 60 * 1000 = 1,800,000 ms.
     */
    private static final long FLOW_MAX_AGE = 30 * 60 * 1000; // Maximum age in ms for a flow.
    private String id;
    private FlowName name;
    private Map<String, String> parameters;
    private String[] identificationExtras;
    private Date modifiedDate;

    /**
     * Used by Jackson when a stored flow is read back.
     */
    private Flow() {
    }

    private Flow(FlowName name, String... identificationExtras) {
        this();
        id = UUID.randomUUID().toString();
        parameters = new HashMap<String, String>();
        this.name = name;
        this.identificationExtras = identificationExtras;
        this.modifiedDate = new Date();
    }

    public enum FlowName {
        FEEDBACK_NEW, CHECKOUT_NEW, CHECKOUT_RECOVERY, HELP_MENU, HELP_CONTEXT;
    }

    /**
     * Gets (or create -if it doesn't exist- and returns) a flow with the specified name and
     * identification extras at the tail of the key (if any).
     * @param name The flow's name.
     * @param identificationExtras The identification keys that will be added at the tail of
     * the flow's key.
     * @return A flow instance.
     */
    public static Flow get(FlowName name, String... identificationExtras) {
        if (name == null) {
            throw new IllegalArgumentException("'name' argument cannot be null");
        }

        // Missing, expired or unreadable entries come back null. A fresh flow with a new id then
        // replaces them under the same key.
        Flow result = read(buildKey(name, identificationExtras), true);
        if (result == null) {
            result = new Flow(name, identificationExtras);
            result.save();
        }
        return result;
    }

    /**
     * Returns a flow identified by the specified key or null if such flow doens't exist. The key
     * is built from a Flow name using {@link #getKey()}.
     * This method is here for internal use. User {@link #get(FlowName, String...)}.
     * @param key The key to identify the flow.
     * @return A flow instance or null if the flow couldn't be found.
     */
    public static Flow get(String key) {
        if (StringUtils.isEmpty(key)) {
            throw new IllegalArgumentException("'key' argument cannot be null");
        }
        // No age check here, so an expired flow is still returned.
        return read(key, false);
    }

    /**
     * The unique key for the current flow.<br/>
     * It will be: [flowName]#[id0]#[id1]#[id-n]
     * @return The key.
     */
    public String getKey() {
        // Example: CHECKOUT_NEW with extras "12" and "ab" gives "CHECKOUT_NEW#12#ab". With no
        // extras the key is just "CHECKOUT_NEW".
        return buildKey(name, identificationExtras);
    }

    public String getId() {
        return id;
    }

    public FlowName getName() {
        return name;
    }

    public Map<String, String> getParameters() {
        // This is a read-only view; use setParameter so the change is also saved.
        return Collections.unmodifiableMap(parameters);
    }

    /**
     * Sets a custom parameters for the flow. This will be persisted.
     * @param parameterKey The key of the parameter.
     * @param parametersValue The parameter value.
     */
    public void setParameter(String parameterKey, String parametersValue) {
        this.parameters.put(parameterKey, parametersValue);
        // Refreshing the date restarts the 30-minute window.
        this.modifiedDate = new Date();
        save();
    }

    /**
     * Invalidates the current flow by marking it as expired, so a new flow will be created
     * the next time it is requested by name.
     */
    public void invalidate() {
        // If the modified date is at least MAX_AGE in the past, the flow is inevitably expired.
        this.modifiedDate.setTime(new Date().getTime() - 2 * FLOW_MAX_AGE);
        // Saved so that the next get by name sees it as expired and creates a new flow.
        save();
    }

    private static ObjectMapper getConfiguredMapper() {
        ObjectMapper mapper = new ObjectMapper();
        // Only fields are read and written, so getters such as getKey and getParameters add no
        // properties to the JSON.
        mapper.setVisibility(JsonMethod.ALL, JsonAutoDetect.Visibility.NONE);
        mapper.setVisibility(JsonMethod.FIELD, JsonAutoDetect.Visibility.ANY);
        return mapper;
    }

    private void save() {
        String serializableFlow = null;
        ObjectMapper mapper = getConfiguredMapper();
        try {
            serializableFlow = mapper.writeValueAsString(this);
        } catch (Exception e) {
            // On failure nothing is written, and any stored copy stays as it was.
            Log.e(Flow.class.getSimpleName(), "An error ocurred when trying to serialize a flow.", e);
        }
        if (serializableFlow != null) {
            SharedPreferences flowsPreference = getPreferences();
            String flowKey = buildKey(name, identificationExtras);
            // commit writes synchronously on the calling thread.
            flowsPreference.edit().putString(flowKey, serializableFlow)
                .commit();
        }
    }

    private static Flow read(String key, boolean checkMaxAge) {
        Flow result = null;
        SharedPreferences flowsPreference = getPreferences();

        String serializedFlow = flowsPreference.getString(key, null);
        if (serializedFlow != null) {
            ObjectMapper mapper = getConfiguredMapper();
            try {
                result = mapper.readValue(serializedFlow, Flow.class);
                if (result != null) {
                    // If we got a flow but it's expired, we return null
                    if (checkMaxAge && new Date().getTime() - result.modifiedDate.getTime() > FLOW_MAX_AGE) {
                        result = null;
                    }
                }
            } catch (Exception e) {
                // A corrupt entry is logged and treated as absent.
                Log.e(Flow.class.getSimpleName(), "An error ocurred when trying to deserialize a flow.", e);
            }

        }

        return result;
    }

    private static String buildKey(FlowName name, String... identificationExtras) {
        StringBuilder result = new StringBuilder(name.toString());
        if (identificationExtras != null && identificationExtras.length > 0) {
            for (String nextKey : identificationExtras) {
                // A null extra is appended as the text "null".
                result.append("#").append(nextKey);
            }
        }
        return result.toString();
    }

    private static SharedPreferences getPreferences() {
        return MainApplication.getApplication().getSharedPreferences("Flows", Context.MODE_PRIVATE);
    }

    /**
     * Removes all the flows from the store. A new flow has to be created again after this.
     */
    public static void invalidateAll() {
        // Clears every stored flow, expired or not.
        getPreferences().edit().clear().commit();
    }
}
