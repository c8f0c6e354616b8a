package com.quanerex.tracking;

import com.quanerex.activities.Flow;
import com.quanerex.framework.dejavu.DejavuMapper;
import com.quanerex.framework.dejavu.MeliDejavuTracker;

import java.util.Map;
import java.util.TreeMap;

/**
 * Tracks an event both in Dejavu and as a Google Analytics event. The GA event has the event name
 * as action, the page ID as category and the parameters, sorted by key, as label.
 */
public class DejavuGATracker {

    /**
     * GA category of the events that have no page.
     */
    private static final String EVENT_CATEGORY = "EVENT";

    /**
     * Tracks an event of the page the component class maps to. Components that map to no page
     * are tracked in Dejavu only.
     */
    public static void trackEvent(String eventName, Class<?> componentClass, Flow flow, Map<String, String> parameters) {
        trackEvent(eventName, componentClass == null ? null : DejavuMapper.getDejavuId(componentClass), flow, parameters);
    }

    /**
     * Tracks an event of the given page. A null page is tracked in Dejavu only.
     */
    public static void trackEvent(String eventName, String pageId, Flow flow, Map<String, String> parameters) {
        MeliDejavuTracker.trackEvent(eventName, pageId, flow, null, parameters);
        if (pageId != null) {
            GAWrapper.sendEventHit(eventName, pageId, getLabel(parameters));
        }
    }

    /**
     * Sends the event to Google Analytics only.
     */
    public static void trackGAEvent(String eventName, Map<String, String> parameters) {
        GAWrapper.sendEventHit(eventName, EVENT_CATEGORY, getLabel(parameters));
    }

    /**
     * For example {b=2, a=1} gives "{a=1, b=2}"; null parameters give a null label.
     */
    private static String getLabel(Map<String, String> parameters) {
        return parameters == null ? null : new TreeMap<String, String>(parameters).toString();
    }
}
