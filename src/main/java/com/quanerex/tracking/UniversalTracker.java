/*
 * Pairs a Google Analytics Tracker with its lookup key and the settings GAWrapper last applied to
 * it. GAWrapper creates one per flavor and site, caches it, and calls setTrackerConfigured after
 * each configuration pass; it configures again whenever a UniversalConfig with a newer timestamp
 * is held.
 */
package com.quanerex.tracking;

import com.google.android.gms.analytics.Tracker;

import java.util.Calendar;
import java.util.Date;

public class UniversalTracker {

    private Tracker tracker;
    private boolean isTrackerConfigured;
    private String trackerId;
    private boolean shouldTrackEvents;
    /**
     * Null until the first setTrackerConfigured; GAWrapper checks isTrackerConfigured first, so it
     * never compares this before it is set.
     */
    private Date configuredTime;
    private boolean serverSideTracking;

    public UniversalTracker(String flavor_siteId, Tracker t) {
        super();
        trackerId = flavor_siteId;
        tracker = t;
    }

    public Tracker getTracker() {
        return tracker;
    }

    public boolean isTrackerConfigured() {
        return isTrackerConfigured;
    }

    public void setTrackerConfigured(boolean isTrackerConfigured) {
        this.isTrackerConfigured = isTrackerConfigured;
        configuredTime = Calendar.getInstance().getTime();
    }

    public String getTrackerId() {
        return trackerId;
    }

    public boolean shouldTrackEvents() {
        return shouldTrackEvents;
    }

    public void setShouldTrackEvents(boolean shouldTrackEvents) {
        this.shouldTrackEvents = shouldTrackEvents;
    }

    public Date getConfiguredTime() {
        return configuredTime;
    }

    public boolean isServerSideTracking() {
        return serverSideTracking;
    }

    public void setServerSideTracking(boolean serverSideTracking) {
        this.serverSideTracking = serverSideTracking;
    }
}
