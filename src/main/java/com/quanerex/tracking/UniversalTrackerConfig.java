/*
 * One tracker's settings, bound from JSON inside UniversalConfig's map; GAWrapper copies them onto
 * the matching UniversalTracker.
 */
package com.quanerex.tracking;

public class UniversalTrackerConfig {

    private boolean eventTracking;
    /**
     * Passed as is to Tracker.setSampleRate; GAWrapper's default of 100 applies only when no entry
     * exists for the tracker.
     */
    private double sampleRate;
    private boolean serverSideTracking;

    public UniversalTrackerConfig() {

    }

    public boolean isEventTracking() {
        return eventTracking;
    }

    public void setEventTracking(boolean eventTracking) {
        this.eventTracking = eventTracking;
    }

    public double getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(double sampleRate) {
        this.sampleRate = sampleRate;
    }

    public boolean isServerSideTracking() {
        return serverSideTracking;
    }

    public void setServerSideTracking(boolean serverSideTracking) {
        this.serverSideTracking = serverSideTracking;
    }

}
