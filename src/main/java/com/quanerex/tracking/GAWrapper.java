package com.quanerex.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quanerex.MainApplication;
import com.quanerex.framework.AnalyticsMapper;
import com.quanerex.services.CountryConfig;
import com.splunk.mint.Mint;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;

public class GAWrapper extends AbstractGAWrapper {

    /**
     * Percentage of hits sampled; 100 keeps every hit. Used when no remote settings exist for a
     * tracker.
     */
    static final double UNIVERSAL_DEFAULT_SAMPLE_RATE = 100d;
    static final String GA_ATTRIBUTE_CLIENT_ID = "&cid";
    /**
     * SharedPreferences key holding the last UniversalConfig, serialized, so settings survive a
     * restart.
     */
    static final String GA_SHARED_PREFS_KEY = "gaconfig";
    static final String EMPTY_STRING = "";
    static final String DEFAULT_APP_VERSION = "0.0.0";

    /**
     * Static state shared by all callers. The synchronized methods hold the class lock while they
     * read or change it.
     */
    static Map<String, UniversalTracker> mUniversalTrackers;
    static String mUserIdentifier;
    static Map<CustomDimension, String> mGlobalCustomDimensions;
    static UniversalConfig mUniversalTrackersConfig;

    static {
        // Keyed by "<flavor>_<siteId>". The same string is the tracker id used to look up settings
        // in UniversalConfig.
        mUniversalTrackers = new HashMap<>();
    }

    /**
     * Creates at most one tracker per flavor/site key and caches it for the life of the process.
     * The site comes from CountryConfig on every call, so a site change picks a different tracker.
     * For example, site "ABC" gives the key "autoplaza_abc" and the XML resource
     * "analytics_autoplaza_abc". The resource lookup runs before the cache check, so a site with
     * no resource throws even on repeat calls.
     */
    private static synchronized UniversalTracker getTrackerBySite() throws TrackerNotFoundException {

        Context ctx = MainApplication.getApplication().getApplicationContext();
        String siteId = CountryConfig.getInstance().getSiteId().toLowerCase();
        String flavor = "autoplaza";

        int trackerId = getTrackerResourceId(siteId, flavor, ctx);
        String key = flavor + "_" + siteId;

        if (!mUniversalTrackers.containsKey(key)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(ctx);
            Tracker t = createUniversalTracker(trackerId, analytics,ctx);
            Log.i("GAV4", "[Tracker] trackingId loaded: " + key);

            UniversalTracker gat = new UniversalTracker(key, t);
            mUniversalTrackers.put(key, gat); // keep in memory
        }

        UniversalTracker t = mUniversalTrackers.get(key);
        // Runs on every fetch, not just on creation, so the user id and global dimensions are
        // re-applied before each hit.
        configureTracker(t);
        return t;
    }

    /**
     * A null config is ignored. A new config has a newer timestamp, so each cached tracker is
     * reconfigured the next time it is fetched.
     */
    public static synchronized void onNewUniversalConfig(UniversalConfig config) {
        if (config != null) {
            Log.i("GAV4", "[Tracker] new config received.");
            mUniversalTrackersConfig = config;
            persistUniversalConfig(config);
        }
    }

    /**
     * Returns null when nothing is stored or when deserialization fails. Callers then fall back to
     * the defaults.
     */
    private static UniversalConfig retrieveLastKnownUniversalConfig() {
        Log.i("GAV4", "[Tracker] retrieving last known config.");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainApplication.getApplication()
                .getApplicationContext());
        String content = prefs.getString(GA_SHARED_PREFS_KEY, EMPTY_STRING);
        return UniversalConfig.deserialize(content);
    }

    private static void persistUniversalConfig(UniversalConfig config) {

        Log.i("GAV4", "[Tracker] persisting config.");
        String content = config.serialize();
        if (content != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainApplication.getApplication()
                    .getApplicationContext());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(GA_SHARED_PREFS_KEY, content);
            // commit() writes synchronously on the calling thread.
            editor.commit();
        } else {
            Log.i("GAV4", "[Tracker] could not persist config.");
        }
    }

    /**
     * The user id and dimensions are applied unconditionally. Sample rate, event tracking and
     * server-side tracking are applied only when shouldConfigureTracker allows it.
     */
    private static void configureTracker(UniversalTracker t) {

        applyUserIdentifierToTracker(t);
        clearAndApplyCustomDimensionsToTracker(t);

        if (shouldConfigureTracker(t)) {

            // The stored config is read only while no config is in memory. If the read returns
            // null, it is tried again on the next configuration.
            if (mUniversalTrackersConfig == null) {
                mUniversalTrackersConfig = retrieveLastKnownUniversalConfig();
            }

            // Defaults: sample every hit, send events, server-side tracking off.
            double sampleRate = UNIVERSAL_DEFAULT_SAMPLE_RATE;
            boolean shouldTrackEvents = true;
            boolean serverSideTracking = false;

            if (mUniversalTrackersConfig != null) {

                UniversalTrackerConfig config = mUniversalTrackersConfig.getSettings().get(t.getTrackerId());

                if (config != null) {

                    sampleRate = config.getSampleRate();
                    shouldTrackEvents = config.isEventTracking();
                    serverSideTracking = config.isServerSideTracking();

                    Log.i("GAV4", "[Tracker] " + t.getTrackerId() + " sample frequency loaded: " + config.getSampleRate());
                } else {
                    Log.i("GAV4", "[Tracker] " + t.getTrackerId() + " no tracker config, using defaults.");
                }
            } else {
                Log.i("GAV4", "[Tracker] " + t.getTrackerId() + " no config, using defaults.");
            }

            t.getTracker().setSampleRate(sampleRate);
            t.setShouldTrackEvents(shouldTrackEvents);
            // Also stamps configuredTime, which shouldConfigureTracker compares against the config
            // timestamp.
            t.setTrackerConfigured(true);
            t.setServerSideTracking(serverSideTracking);
        }
    }

    private static boolean shouldConfigureTracker(UniversalTracker t) {
        // Reconfigure when the tracker was never configured, or when it was configured before the
        // current config was created. Example: a tracker configured at 10:00 and a config built at
        // 10:05 cause a reconfiguration on the next fetch.
        return !t.isTrackerConfigured() || (mUniversalTrackersConfig != null && t.getConfiguredTime().before(mUniversalTrackersConfig.getTimestamp()));
    }

    /**
     * Sets the userId to all trackers.
     *
     * @param id The user identifier value that will identify the user.
     */
    public static synchronized void setUserIdentifier(String id) {
        mUserIdentifier = id;
        applyUserIdentifierToAllTrackers();
    }

    /**
     * Sets the passed custom dimensions values to all trackers. They will keep the value until clearGlobalCustomDimensions() is explicitly called.
     * This values will be sent in all hits.
     *
     * @param customDimensions the custom dimensions to apply, must not be null or empty
     */
    public static synchronized void setGlobalCustomDimensions(Map<CustomDimension, String> customDimensions) {
        // A null or empty map is rejected. Use clearGlobalCustomDimensions() to remove the
        // dimensions.
        if (CollectionUtils.isEmpty(customDimensions)) {
            throw new RuntimeException("CustomDimensions list must not be null or empty");
        }
        // The map is copied, not kept by reference.
        mGlobalCustomDimensions = new HashMap<>(customDimensions);

        clearAndApplyGlobalCustomDimensions();
    }

    public static synchronized void clearGlobalCustomDimensions() {
        if (mGlobalCustomDimensions != null) {
            // The map is a copy, so the map the caller originally passed in stays untouched.
            mGlobalCustomDimensions.clear();
        }
        mGlobalCustomDimensions = null;
        // Iteration and clearing all universal trackers
        for (String key : mUniversalTrackers.keySet()) {
            UniversalTracker t = mUniversalTrackers.get(key);
            clearCustomDimensionsForTracker(t);
        }
    }

    private static void clearAndApplyGlobalCustomDimensions() {
        Set<String> keys = mUniversalTrackers.keySet();
        for (String key : keys) {
            UniversalTracker t = mUniversalTrackers.get(key);
            clearAndApplyCustomDimensionsToTracker(t);
        }
    }

    private static void clearAndApplyCustomDimensionsToTracker(UniversalTracker t) {
        // Clearing first makes sure dimensions dropped from the global map do not stay on the
        // tracker.
        clearCustomDimensionsForTracker(t);
        applyGlobalCustomDimensionsToTracker(t);
    }

    private static void applyGlobalCustomDimensionsToTracker(UniversalTracker t) {
        if (t == null) {
            throw new RuntimeException("GATracker cannot be null");
        }
        if (t.getTracker() == null) {
            throw new RuntimeException("GATracker must have a Tracker");
        }
        Tracker tr = t.getTracker();
        if (!CollectionUtils.isEmpty(mGlobalCustomDimensions)) {
            for (Map.Entry<CustomDimension, String> entry : mGlobalCustomDimensions.entrySet()) {
                // Builds the tracker field name from the resolved index; index 5 gives "&cd5".
                String dimenParam = "&cd" + String.valueOf(resolveCustomDimension(entry.getKey()));
                tr.set(dimenParam, entry.getValue());
            }
        }
    }

    private static void clearCustomDimensionsForTracker(UniversalTracker t) {
        if (t == null) {
            throw new RuntimeException("GATracker cannot be null");
        }
        if (t.getTracker() == null) {
            throw new RuntimeException("GATracker must have a Tracker");
        }
        Tracker tr = t.getTracker();
        // Covers every CustomDimension value, not only the ones currently set, so no earlier value
        // survives.
        CustomDimension[] dimens = CustomDimension.values();
        for (CustomDimension dimen : dimens) {
            String dimenParam = "&cd" + String.valueOf(resolveCustomDimension(dimen));
            tr.set(dimenParam, null);
        }
    }

    private static void applyUserIdentifierToAllTrackers() {
        Set<String> keys = mUniversalTrackers.keySet();
        for (String key : keys) {
            UniversalTracker t = mUniversalTrackers.get(key);
            applyUserIdentifierToTracker(t);
        }
    }

    private static void applyUserIdentifierToTracker(UniversalTracker t) {
        if (t == null) {
            throw new RuntimeException("GATracker cannot be null");
        }
        if (t.getTracker() == null) {
            throw new RuntimeException("GATracker must have a Tracker");
        }
        if (t != null) {
            if (t.getTracker() != null) {
                // "&uid" is the Google Analytics user-id field. A null identifier is passed
                // through unchanged.
                t.getTracker().set("&uid", mUserIdentifier);
                Log.i("GAV4", "[Tracker] " + t.getTrackerId() + " setting identifier: " + mUserIdentifier);
            }
        }
    }

    private static int getTrackerResourceId(String siteId, String flavor, Context ctx) throws TrackerNotFoundException {

        if (StringUtils.isEmpty(siteId)) {
            Log.i("GAV4", "[Tracker] no site configured.");
            throw new TrackerNotFoundException("No site configured yet.");
        }
        // Example: flavor "autoplaza" and site "abc" give "analytics_autoplaza_abc", looked up as
        // an XML resource.
        final String resourceName = "analytics" + "_" + flavor + "_" + siteId.toLowerCase();
        final int resId = ctx.getResources().getIdentifier(resourceName, "xml", ctx.getPackageName());

        // getIdentifier returns 0 when no resource with that name exists.
        if (resId == 0) {
            Log.i("GAV4", "[Tracker] no tracker for : " + flavor + " - " + siteId);
            throw new TrackerNotFoundException("No tracker config for specific Site");
        }
        return resId;
    }

    private static final Tracker createUniversalTracker(int analyticsTrackerConfig, GoogleAnalytics analytics, Context ctx) {
        Tracker tracker = analytics.newTracker(analyticsTrackerConfig);
        tracker.setAppVersion(getAppVersion(ctx));
        return tracker;
    }

    private static String getAppVersion(Context ctx) {
        String appVersion = DEFAULT_APP_VERSION;
        try {
            // "0.0.0" is kept if the package lookup throws.
            appVersion = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        return appVersion;
    }

    private static synchronized UniversalTracker getUniversalTracker() throws TrackerNotFoundException {
        return getTrackerBySite();
    }

    /**
     * Sends a Google Analytics Event, no custom dimensions and a null label.
     *
     * @param action   is the Event Action, The action you want to send to GA
     * @param category is the Event Category, An string that contains the View id (usually a human readable fragment or activity label)
     */
    public static void sendEventHit(String action, String category) {
        sendEventHit(action, category, null, null);
    }

    /**
     * Sends a Google Analytics Event, with the given custom dimensions and a null label.
     *
     * @param action           is the Event Action, The action you want to send to GA
     * @param category         is the Event Category, An string that contains the View id (usually a human readable fragment or activity label)
     * @param customDimensions is a Map of CustomDimension and String values used to override the global custom dimensions for this hit, it can be null
     */
    public static void sendEventHit(String action, String category, Map<CustomDimension, String> customDimensions) {
        sendEventHit(action, category, null, customDimensions);
    }

    /**
     * Sends a Google Analytics Event, no custom dimensions and the given label.
     *
     * @param action   is the Event Action, The action you want to send to GA
     * @param category is the Event Category, An string that contains the View id (usually a human readable fragment or activity label)
     * @param label    is the Event Label, a category sub-level for the returned GA reports, it might be null
     */
    public static void sendEventHit(String action, String category, String label) {
        sendEventHit(action, category, label, null);
    }

    /**
     * Sends a Google Analytics Event, with the given custom dimensions and label.
     *
     * @param action           is the Event Action, The action you want to send to GA
     * @param category         is the Event Category, An string that contains the View id (usually a human readable fragment or activity label)
     * @param label            is the Event Label, a category sub-level for the returned GA reports, it might be null
     * @param customDimensions is a Map of CustomDimension and String values used to override the global custom dimensions for this hit, it can be null
     */
    public static void sendEventHit(String action, String category, String label, Map<CustomDimension, String> customDimensions) {

        // Validation happens before the tracker lookup, so bad arguments throw even when no
        // tracker exists.
        if (StringUtils.isEmpty(action)) {
            throw new RuntimeException("Action cannot be null or empty");
        }
        if (StringUtils.isEmpty(category)) {
            throw new RuntimeException("Category cannot be null or empty");
        }
        UniversalTracker t;
        try {
            t = getUniversalTracker();
            // Only events are gated by this flag; screen hits are sent regardless.
            if (!t.shouldTrackEvents()) {
                Log.i("GAV4", "[Tracker] " + t.getTrackerId() + " ignoring event.");
            } else {
                Tracker gaTracker = t.getTracker();
                HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();

                /* Custom Dimensions */
                if (!CollectionUtils.isEmpty(customDimensions)) {
                    for (Map.Entry<CustomDimension, String> entry : customDimensions.entrySet()) {
                        // These values go on the hit only, not on the tracker, so they apply to
                        // this event alone.
                        builder.setCustomDimension(resolveCustomDimension(entry.getKey()), entry.getValue());
                    }
                }
                // Runs after the caller's dimensions, so index 13 always carries the connection
                // type.
                setConnectionToHit(builder);
                Map<String, String> mapEvent = builder
                        .setCategory(category).setAction(action).setLabel(label)
                        .build();
                gaTracker.send(mapEvent);

                //Breadcrumb added
                Mint.leaveBreadcrumb(action);
            }
        } catch (TrackerNotFoundException e) {
            // If there is no tracker for the site, the event is dropped and nothing is thrown to
            // the caller.
            e.printStackTrace();
        }
    }

    /**
     * Sends a Google Analytics Screen View Hit with the given custom dimensions.
     *
     * @param path             is a String representing the screen name.
     * @param customDimensions is a Map of CustomDimension and String values used to override the global custom dimensions for this hit, it can be null
     */
    public static void sendScreenHit(String path, Map<CustomDimension, String> customDimensions) {
        sendInternalScreenHit(path, customDimensions);
    }

    /**
     * Sends a Google Analytics Screen View Hit with no custom dimensions.
     * Components without an analytics id are ignored.
     *
     * @param componentClasz is the component Class whose analytics id is used as screen name
     */
    public static void sendScreenHit(Class<?> componentClasz) {
        sendScreenHit(componentClasz, null);
    }


    /**
     * Sends a Google Analytics Screen View Hit with the given custom dimensions.
     * Components without an analytics id are ignored.
     *
     * @param componentClasz   is the component Class whose analytics id is used as screen name
     * @param customDimensions is a Map of CustomDimension and String values used to override the global custom dimensions for this hit, it can be null
     */
    public static void sendScreenHit(Class<?> componentClasz, Map<CustomDimension, String> customDimensions) {
        if (componentClasz == null) {
            throw new RuntimeException("Component class cannot be null");
        }

        String path = resolveComponentPath(componentClasz);
        if (path != null) {
            sendInternalScreenHit(path, customDimensions);
        } else {
            Log.i("GAV4", "[Tracker] ignoring screen view for " + componentClasz.getCanonicalName() + ".");
        }

    }

    private static void sendInternalScreenHit(String path, Map<CustomDimension, String> customDimensions) {

        // Checked before the tracker lookup, so an empty path throws even when no tracker exists.
        if (path == null || "".equals(path)) {
            throw new RuntimeException("Path cannot be null or empty");
        }

        Tracker gaUniversalTracker;
        try {
            gaUniversalTracker = getUniversalTracker().getTracker();
            sendScreenHit(gaUniversalTracker, path, customDimensions);
        } catch (TrackerNotFoundException tnf) {
        }
        // Left even when no tracker was found and no hit was sent.
        Mint.leaveBreadcrumb(path);
    }

    private static void sendScreenHit(Tracker trackerToUse, String path, Map<CustomDimension, String> customDimensions) {
        // Set screen name.
        trackerToUse.setScreenName(path);
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();

        /* Custom Dimensions */
        if (!CollectionUtils.isEmpty(customDimensions)) {
            for (Map.Entry<CustomDimension, String> entry : customDimensions.entrySet()) {
                builder.setCustomDimension(resolveCustomDimension(entry.getKey()), entry.getValue());
            }
        }
        // Set last, so it overrides any caller value at index 13.
        setConnectionToHit(builder);
        trackerToUse.send(builder.build());
    }

    private static String resolveComponentPath(Class<?> componentClasz) {
        return AnalyticsMapper.getAnalyticsId(componentClasz);
    }

    private static void setConnectionToHit(HitBuilders.ScreenViewBuilder builder) {
        builder.setCustomDimension(13, ConnectivityInfo.getConnectivityTypeName(MainApplication.getApplication().getApplicationContext()));
    }

    private static void setConnectionToHit(HitBuilders.EventBuilder builder) {
        builder.setCustomDimension(13, ConnectivityInfo.getConnectivityTypeName(MainApplication.getApplication().getApplicationContext()));
    }

    /**
     * Checked and private, so it never leaves this class. The public send methods catch it and
     * drop the hit.
     */
    private static class TrackerNotFoundException extends Exception {

        public TrackerNotFoundException(String msg) {
            super(msg);
        }
    }
}
