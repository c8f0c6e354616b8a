package com.quanerex.framework.dejavu;

import com.quanerex.activities.Flow;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Convenience class to wrap the Dejavu API.
 */
public class MeliDejavuTracker {
    /**
     * The parameter name for flow ID.
     */
    private static final String FLOW_ID_KEY = "flow_id";
    /**
     * The parameter name for a flow identifier.
     */
    private static final String FLOW_NAME_KEY = "flow_name";

    /**
     * Tracks a page based on a given component class.
     * This method delegates to {@link #trackPage(Class, Flow, String, Map)} passing
     * {@code null} as its {@code suffix} and {@code parameters} parameters.
     * @param componentClass the UI component {@code Class}. This can be an {@code Activity} or
     *                       a {@code Fragment}.
     * @param flow the current flow or {@code null} if not flow is active.
     * @see #trackPage(Class, Flow, String, Map)
     */
    public static void trackPage(Class<?> componentClass, Flow flow) {
        // Passes a null suffix; the three-argument overload then adds null parameters.
        MeliDejavuTracker.trackPage(componentClass, flow, null);
    }

    /**
     * Tracks a page based on a given component class. This method
     * delegates to {@link #trackPage(Class, Flow, String, Map)} passing {@code null}
     * as its {@code parameters} parameter.
     * @param componentClass the UI component {@code Class}. This can be an {@code Activity} or
     *                       a {@code Fragment}.
     * @param flow the current flow or {@code null} if not flow is active.
     * @param suffix the optional suffix to append to the calculated Dejavu ID.
     * @see #trackPage(Class, Flow, String, Map)
     */
    public static void trackPage(Class<?> componentClass, Flow flow, String suffix) {
        // Null parameters: only flow data, if any, would be attached.
        MeliDejavuTracker.trackPage(componentClass, flow, suffix, null);
    }

    /**
     * Tracks a page based on a given component class. This method
     * will calculate a Dejavu ID based on the given component class. If a
     * valid {@code Flow} object is given (non null) it will also attach the corresponding Flow ID
     * and Name to the tracking information. If some parameters (key-value pairs) were provided they
     * will also be included.
     * @param componentClass the UI component {@code Class}. This can be an {@code Activity} or
     *                       a {@code Fragment}.
     * @param flow the current flow or {@code null} if not flow is active.
     * @param suffix the optional suffix to append to the calculated Dejavu ID.
     * @param parameters the custom parameters.
     */
    public static void trackPage(Class<?> componentClass, Flow flow, String suffix,
                                 Map<String, String> parameters) {
        // Checked here because the mapper would otherwise fail later with a less clear
        // NullPointerException.
        if (componentClass == null) {
            throw new IllegalArgumentException("'componentClass' argument cannot be null.");
        }

        // Process a Dejavu ID
        String pageId = DejavuMapper.getDejavuId(componentClass, suffix);
        // Null when the class maps to an empty ID or has no canonical name; nothing further
        // happens.
        if (pageId == null) {
            // The component should not be tracked
            return;
        }

        // Prepare parameters
        if (flow != null || parameters != null) {
            // A map is built only when a flow or parameters exist to fill it.
            Map<String, String> params = new HashMap<String, String>();

            // If there was a Flow, attach its information
            if (flow != null) {
                // Unlike trackEvent there is no null check, so flow.getParameters() must not
                // return null here or putAll throws.
                params.putAll(flow.getParameters());
                params.put(FLOW_ID_KEY, flow.getId());
                // flow.getName() must not be null; its toString() is stored.
                params.put(FLOW_NAME_KEY, flow.getName().toString());
            }

            // If there are other parameters add them to the main map
            if (parameters != null) {
                // Caller parameters go in last, so they override flow values, including flow_id
                // and flow_name.
                params.putAll(parameters);
            }
        }

    }

    public static void trackEvent(String eventName, String pageId, Map<String, String> parameters) {

    }

    public static void trackEvent(String eventName, Class<?> componentClass, Flow flow) {
        // Null suffix and parameters.
        MeliDejavuTracker.trackEvent(eventName, componentClass, flow, null, null);
    }

    /**
     * Tracks an event for a given component class. This method will calculate a page ID based on
     * the given {@code componentClass} and the optional {@code suffix} parameter provided.
     * @param eventName the tracking event name.
     * @param componentClass the UI component {@code Class}. This can be an {@code Activity} or
     *                       a {@code Fragment}.
     * @param flow the current flow or {@code null} if not flow is active.
     * @param suffix the optional suffix to append to the calculated Dejavu ID.
     * @param parameters the custom parameters.
     */
    public static void trackEvent(String eventName, Class<?> componentClass,
                                  Flow flow, String suffix, Map<String, String> parameters) {
        // Pre-process the source view ID
        String vid = null;
        // A null class is accepted here, unlike trackPage; the event then gets a null page ID.
        if (componentClass != null) {
            vid = DejavuMapper.getDejavuId(componentClass, suffix);
        }
        // vid is declared String, so this resolves to the String pageId overload rather than back
        // to this method.
        MeliDejavuTracker.trackEvent(eventName, vid, flow, suffix, parameters);
    }

    /**
     * Tracks an event for a given page ID.
     * @param eventName the tracking event name.
     * @param pageId the vid of the page where the event source component is placed on; this variable
     *               is usually obtained from {@link DejavuMapper#getDejavuId(Class)}.
     * @param flow the current flow or {@code null} if not flow is active.
     * @param suffix the optional suffix to append to the calculated Dejavu ID.
     * @param parameters the custom parameters.
     */
    public static void trackEvent(String eventName, String pageId,
                                  Flow flow, String suffix, Map<String, String> parameters) {
        // Ensure very basic params
        if (StringUtils.isEmpty(eventName)) {
            // isEmpty does not trim, so a whitespace-only name passes.
            throw new IllegalArgumentException("'eventName' argument cannot be null or empty.");
        }

        // A fresh map, so the caller's map is never modified.
        Map<String, String> evntParams = new HashMap<String, String>();

        // User parameters go in first; the reverse of trackPage's order.
        if (parameters != null) {
            // First add all user parameters, they might be overwritten by flow info
            evntParams.putAll(parameters);
        }

        // If there was a Flow, attach its information
        if (flow != null) {
            Map<String, String> flowParams = flow.getParameters();
            // A null flow parameter map is tolerated here.
            if (flowParams != null) {
                evntParams.putAll(flowParams);
            }
            // Set last, so flow_id and flow_name override the same keys from user or flow
            // parameters.
            evntParams.put(FLOW_ID_KEY, flow.getId());
            evntParams.put(FLOW_NAME_KEY, flow.getName().toString());
        }

    }
}
