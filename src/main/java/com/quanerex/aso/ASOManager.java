package com.quanerex.aso;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.codehaus.jackson.map.PropertyNamingStrategy.LowerCaseWithUnderscoresStrategy;
import com.quanerex.api.HttpUtils;
import com.quanerex.framework.json.JacksonConverter;
import com.quanerex.services.MeliRetrofitRequestInterceptor;
import com.quanerex.android.logging.Log;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

/**
 * ASO manager
 *
 * This class allows you to keep track of the user's interactions with the app.
 * Depending on these interactions, this class will decide whether the user can be prompted
 * for a rate or not. The configuration is obtained from the server.
 *
 */
public final class ASOManager {

    /**
     * Contains the callback that will be called when the {@link ASOManager#checkRateAllowed(com.quanerex.aso.ASOManager.ASOManagerCallback)}
     * method finishes.
     *
     */
    public interface ASOManagerCallback {
        /**
         * Called after the {@link ASOManager#checkRateAllowed(com.quanerex.aso.ASOManager.ASOManagerCallback)}
         * method finishes.
         * @param allowed Boolean value indicating whether you can prompt the user for the rate or not
         */
        public void checkFinished(boolean allowed);
    }

    // SharedPreferences constants
    private static final String STATUS_FILENAME = "aso_status";
    private static final String STATUS_LATEST_ACCEPTED_RATE_DATE_KEY = "latest_accepted_rate_date";
    private static final String STATUS_LATEST_DECLINED_RATE_DATE_KEY = "latest_declined_rate_date";
    private static final String STATUS_REMIND_ME_DATE_KEY = "remind_me_date";

    private static final String CONFIGURATION_FILENAME = "aso_config";

    // System event type identifiers
    private static final String CRASH_EVENT_TYPE = "CRASHED";

    /**
     * Timestamps are stored as text in this format. The fields are zero-padded and run from year
     * down to millisecond, so comparing two such strings gives the same order as comparing the
     * times, and the event pruning query relies on that.
     */
    static final String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    private static final ASOManager INSTANCE = new ASOManager();

    // Executes the manager's operations in a queue
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    // Used to notify through a callback on the main thread
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Context and configuration are written only inside tasks on the single-thread executor, so
     * each task sees the state left by the tasks submitted before it.
     */
    private Context context;
    private ASOConfiguration configuration;
    /**
     * This is the default base URL of the rules service. setEndPoint replaces it, and the change
     * affects only requests built afterwards.
     */
    private String endPoint = "https://classifieds-mobile.example";

    /**
     * Returns the unique instance of the {@link com.quanerex.aso.ASOManager} class
     * @return The unique instance of the {@link com.quanerex.aso.ASOManager} class
     */
    public static ASOManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the whole ASO mechanism
     *
     * @param appContext Context of your Application class. It cannot be null.
     */
    public void start(final Context appContext) {

        if (appContext == null) {
            throw new IllegalArgumentException("'appContext' argument cannot be null");
        }

        // This is only a warning. A second start still runs, replaces the context and reloads the
        // configuration from disk.
        if (context != null) {
            Log.i(getClass().getSimpleName(), "Trying to start the manager again. The configuration will be read from the new given context. Are you sure you want to do this?");
        }

        executorService.submit(new Runnable() {
            @Override
            public void run() {
                // The context is set inside the task rather than on the caller thread, so any call
                // submitted after start() already sees it when it runs.
                ASOManager.this.context = appContext;

                configuration = readConfigurationFromDisk();

                if (configuration != null) {
                    Log.i(ASOManager.class.getSimpleName(), "ASO configuration read successfully from disk.");
                } else {
                    Log.i(ASOManager.class.getSimpleName(), "Couldn't read ASO configuration from disk. A call to the updateConfigurationFromServer() method is needed.");
                }
            }
        });
    }

    /**
     * Notifies the ASO core that you want to be reminded in a while
     *
     * The number of days is taken from the ASO configuration.
     */
    public void remindMeLater() {

        executorService.submit(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    Log.w(ASOManager.class.getSimpleName(), "Cannot remind me later. The manager is not started.");
                } else {
                    final SharedPreferences statusPreferences =
                            context.getSharedPreferences(STATUS_FILENAME, Context.MODE_PRIVATE);

                    SharedPreferences.Editor statusPreferencesEditor = statusPreferences.edit();
                    // Each call overwrites the previous reminder time, so the waiting period
                    // restarts from the latest request.
                    final String nowStr = new SimpleDateFormat(TIMESTAMP_FORMAT).format(new Date());
                    statusPreferencesEditor.putString(STATUS_REMIND_ME_DATE_KEY, nowStr);
                    statusPreferencesEditor.commit();
                }
            }
        });
    }

    /**
     * Notifies the ASO core that the user has accepted to rate your app if you prompt him
     */
    public void acceptRate() {

        executorService.submit(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    Log.w(ASOManager.class.getSimpleName(), "Cannot accept rate. The manager is not started.");
                } else {
                    final SharedPreferences statusPreferences =
                            context.getSharedPreferences(STATUS_FILENAME, Context.MODE_PRIVATE);

                    SharedPreferences.Editor statusPreferencesEditor = statusPreferences.edit();
                    final String nowStr = new SimpleDateFormat(TIMESTAMP_FORMAT).format(new Date());
                    // Any stored value here blocks prompting until reset() clears the preferences,
                    // whatever its date.
                    statusPreferencesEditor.putString(STATUS_LATEST_ACCEPTED_RATE_DATE_KEY, nowStr);
                    statusPreferencesEditor.commit();
                }
            }
        });
    }

    /**
     * Notifies the ASO core that the user has declined to rate your app if you prompt him
     */
    public void declineRate() {

        executorService.submit(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    Log.w(ASOManager.class.getSimpleName(), "Cannot decline rate. The manager is not started.");
                } else {
                    final SharedPreferences statusPreferences =
                            context.getSharedPreferences(STATUS_FILENAME, Context.MODE_PRIVATE);

                    SharedPreferences.Editor statusPreferencesEditor = statusPreferences.edit();
                    final String nowStr = new SimpleDateFormat(TIMESTAMP_FORMAT).format(new Date());
                    statusPreferencesEditor.putString(STATUS_LATEST_DECLINED_RATE_DATE_KEY, nowStr);
                    statusPreferencesEditor.commit();
                }
            }
        });
    }

    /**
     * Adds an event of the given type to the local ASO events database
     *
     * @param eventType Type of the event
     */
    public void addEvent(ASOEventType eventType) {
        addEvent(eventType.toString(), true);
    }

    /**
     * Adds an event corresponding to the app crash to the local ASO events database
     *
     * A 'CRASHED' event is stored, so it can be used as a disabler or enabler.
     * This call waits until the event has been stored.
     */
    public void addCrashEvent() {
        addEvent(CRASH_EVENT_TYPE, false);
    }

    /**
     * Evaluates whether the app can be rated or not by the user
     * @param callback Callback that will be called when the evaluation finishes. It cannot be null.
     */
    public void checkRateAllowed(final ASOManagerCallback callback) {

        if (callback == null) {
            throw new IllegalArgumentException("'callback' argument cannot be null");
        }

        executorService.submit(new Runnable() {
            @Override
            public void run() {

                // The callback is held weakly so the manager does not keep the caller's object
                // alive. If nothing else references it, it is silently never called.
                final WeakReference<ASOManagerCallback> weakCallback = new WeakReference<ASOManagerCallback>(callback);

                // Every exit path posts exactly one result, so the callback always gets an answer
                // unless it has been collected.
                if (context == null) {
                    Log.w(ASOManager.class.getSimpleName(), "Cannot evaluate whether the rate prompt should be displayed or not because the manager has not been started yet. Returning false.");
                    notifyCheckRateAllowedFinishedInMainThread(weakCallback, false);
                    return;
                }

                if (configuration == null) {
                    Log.w(ASOManager.class.getSimpleName(), "The ASO configuration has not been loaded (either from the server nor the default one). Returning false.");
                    notifyCheckRateAllowedFinishedInMainThread(weakCallback, false);
                    return;
                }

                // 1. Check if the rate has been accepted or declined.
                if (isRateAlreadyAcceptedOrDeclined()) {
                    notifyCheckRateAllowedFinishedInMainThread(weakCallback, false);
                    return;
                }

                // 2. Check if we should remind the user later
                if (isWithinRemindMeLaterTimeframe()) {
                    notifyCheckRateAllowedFinishedInMainThread(weakCallback, false);
                    return;
                }

                // 3. Obtain the event identifiers and its occurrences
                boolean result;
                // This is reached only after both preference checks pass, so a recorded answer or
                // an active reminder returns without touching the database.
                if (!DatabaseManager.getInstance().openConnection(context)) {
                    Log.w(ASOManager.class.getSimpleName(), "Cannot open ASO database connection. Impossible to determine if we can rate the app. Returning false.");
                    notifyCheckRateAllowedFinishedInMainThread(weakCallback, false);
                    return;
                }

                // This call also deletes stored events older than getEventMaxDays() days, so each
                // check permanently discards expired history. The connection is closed before any
                // evaluation.
                final Map<String, Integer> eventIdentifierOccurrences =
                        DatabaseManager.getInstance().getEventIdentifierOccurrences(configuration.getEventMaxDays());
                DatabaseManager.getInstance().closeConnection();

                // 4. Evaluate the disabler events. In case one is present we return false.
                if (hasAnyDisablerEvent(eventIdentifierOccurrences)) {
                    // A single disabler event wins over both the weight threshold and the custom
                    // rule.
                    notifyCheckRateAllowedFinishedInMainThread(weakCallback, false);
                    return;
                }

                // 5. Check if the weight sum threshold has been reached
                final Expression customRuleExpression = configuration.getCustomRuleExpression();

                // The threshold and the custom rule combine as OR. The rule is evaluated only when
                // the weighted sum falls short, and a null rule leaves the result false.
                result = isWeightSumThresholdReached(eventIdentifierOccurrences);

                if (!result) {
                    // 6. In case we didn't reach the enabler event threshold, we check for the custom rule
                    if (customRuleExpression != null) {
                        result = customRuleExpression.evaluate(eventIdentifierOccurrences, configuration);
                    }
                }

                notifyCheckRateAllowedFinishedInMainThread(weakCallback, result);
            }
        });
    }

    /**
     * Updates the ASO configuration from the server in a background thread and saves it to disk
     *
     * The ASO configuration will only be updated if needed, that is, if you don't have an
     * updated configuration.
     * @param configurationServerVersion Version of the configuration on the server
     */
    public void updateConfigurationFromServer(final int configurationServerVersion) {

        executorService.submit(new Runnable() {
            @Override
            public void run() {

                if (context == null) {
                    Log.w(ASOManager.class.getSimpleName(), "Cannot update ASO configuration from the server. The manager is not started.");
                    return;
                }

                // An equal version counts as up to date. With no configuration loaded, the server
                // is always queried.
                if (configuration != null && configuration.getVersion() >= configurationServerVersion) {
                    Log.i(ASOManager.class.getSimpleName(), "The ASO configuration is up-to-date. There is no need to update it from the server.");
                    return;
                }

                // The adapter is built on each update, so a value set through setEndPoint applies
                // to the next update.
                final RestAdapter restAdapter = new RestAdapter
                        .Builder()
                        .setEndpoint(HttpUtils.resolveUrl(endPoint))
                        .setConverter(new JacksonConverter(createObjectMapper()))
                        .setRequestInterceptor(new MeliRetrofitRequestInterceptor(context))
                        .build();

                ASOService offerService = restAdapter.create(ASOService.class);

                try {
                    PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    // The request is keyed by the app's versionName, so each app version can
                    // receive its own rules.
                    configuration = offerService.fetchConfiguration(pInfo.versionName, "android");
                    // The new configuration is used in memory even if writing it to disk fails. In
                    // that case the next start() reloads the older file, or none.
                    saveConfigurationToDisk(configuration);
                    Log.i(ASOManager.class.getSimpleName(), "The ASO configuration was updated from the server. Version: " + configuration.getVersion());
                } catch (RetrofitError retrofitError) {
                    // On failure the previous configuration, possibly null, stays in use and
                    // nothing is written to disk.
                    if (retrofitError.getResponse() != null) {
                        Log.w(ASOManager.class.getSimpleName(), "Cannot update ASO configuration from the server. Status code: " + retrofitError.getResponse().getStatus());
                    } else if (retrofitError.getCause() != null) {
                        Log.w(ASOManager.class.getSimpleName(), "Cannot update ASO configuration from the server. Cause:", retrofitError.getCause());
                    } else {
                        Log.w(ASOManager.class.getSimpleName(), "Cannot update ASO configuration from the server. Unknown error.");
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Log.w(ASOManager.class.getSimpleName(), "NameNotFoundException when reading versionName");
                }
            }
        });
    }

    /**
     * Resets the manager's current status and deletes the ASO configuration from the disk
     */
    public void reset() {

        executorService.submit(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    Log.w(ASOManager.class.getSimpleName(), "Cannot reset. The manager is not started.");
                } else {
                    // Preferences and the configuration file are cleared only if the database
                    // opens, so a failed reset changes nothing on disk. The configuration already
                    // in memory stays loaded until the next start().
                    if (DatabaseManager.getInstance().openConnection(context)) {
                        DatabaseManager.getInstance().reset();
                        DatabaseManager.getInstance().closeConnection();
                        final SharedPreferences statusPreferences =
                                context.getSharedPreferences(STATUS_FILENAME, Context.MODE_PRIVATE);
                        statusPreferences.edit().clear().commit();
                        deleteConfigurationFromDisk();
                    } else {
                        Log.w(ASOManager.class.getSimpleName(), "Cannot open ASO database connection. Impossible to reset the manager.");
                    }
                }
            }
        });
    }

    /**
     * Sets the ASO base end-point
     * @param endPoint End-point that contains the ASO service. If not set, the default is used
     */
    void setEndPoint(String endPoint) {

        if (endPoint == null) {
            throw new IllegalArgumentException("'endPoint' argument cannot be null");
        }

        this.endPoint = endPoint;
    }

    private ASOManager() {}

    /**
     * Underscore naming maps snake_case JSON keys onto the configuration fields. Ignoring unknown
     * properties lets the server send fields this class lacks without failing the parse.
     */
    private ObjectMapper createObjectMapper () {
        final ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.setPropertyNamingStrategy(new LowerCaseWithUnderscoresStrategy());
        objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return objectMapper;
    }

    private void addEvent(final String eventIdentifier, boolean async) {
        final Future<?> future = executorService.submit(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    Log.w(ASOManager.class.getSimpleName(), "Cannot add ASO event because the manager has not been started yet.");
                } else {
                    if (DatabaseManager.getInstance().openConnection(context)) {
                        DatabaseManager.getInstance().addEventIdentifier(eventIdentifier);
                        DatabaseManager.getInstance().closeConnection();
                        Log.i(ASOManager.class.getSimpleName(), "Added ASO event with identifier: " + eventIdentifier);
                    } else {
                        Log.w(ASOManager.class.getSimpleName(), "Cannot open ASO database connection. Impossible to add ASO event with identifier: " + eventIdentifier);
                    }
                }
            }
        });

        // This blocks the caller until the insert and every task queued before it have run. It
        // must not be called from a task on executorService, since the single thread would wait on
        // its own queue forever. Exceptions are ignored, so a failed wait returns silently.
        if (!async) {
            try {
                future.get();
            } catch (Exception e) {
                // Don't care
            }
        }
    }

    private void notifyCheckRateAllowedFinishedInMainThread(final WeakReference<ASOManagerCallback> weakCallback,
                                                               final boolean rateAllowed) {
        // The result is posted to the main looper, so callers always receive it on the UI thread,
        // even for early refusals.
        handler.post(new Runnable() {
            @Override
            public void run() {
                final ASOManagerCallback callback = weakCallback.get();
                if (callback != null) {
                    callback.checkFinished(rateAllowed);
                }
            }
        });
    }

    /**
     * Returns null if the file is absent or cannot be deserialized, for example after
     * ASOConfiguration changes its serialized form.
     */
    private ASOConfiguration readConfigurationFromDisk() {
        ASOConfiguration configuration = null;
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(context.openFileInput(CONFIGURATION_FILENAME));
            configuration = (ASOConfiguration) ois.readObject();
        } catch (Exception e) {
            Log.w(getClass().getSimpleName(), "Cannot read ASO configuration from disk.", e);
        } finally {
            try {
                if (ois != null) {
                    ois.close();
                }
            } catch (IOException e) {
                // Not much we can do...
            }
        }

        // A bad file is deleted so later starts do not keep failing on it. With configuration
        // null, the next updateConfigurationFromServer always fetches.
        if (configuration == null) {
            deleteConfigurationFromDisk();
        }

        return configuration;
    }

    private void deleteConfigurationFromDisk() {
        context.deleteFile(CONFIGURATION_FILENAME);
    }

    private boolean saveConfigurationToDisk(ASOConfiguration configurationToSave) {
        boolean result = true;
        ObjectOutputStream ois = null;
        try {
            ois = new ObjectOutputStream(context.openFileOutput(CONFIGURATION_FILENAME, Context.MODE_PRIVATE));
            ois.writeObject(configurationToSave);
        } catch (Exception e) {
            result = false;
            Log.w(getClass().getSimpleName(), "Cannot save ASO configuration to disk.", e);
        } finally {
            try {
                if (ois != null) {
                    ois.close();
                }
            } catch (IOException e) {
                // Not much we can do...
            }
        }

        return result;
    }

    /**
     * A negative threshold disables this check, and a threshold of 0 is reached even with no
     * events. Events without a configured weight add nothing. Example: 3 occurrences of weight 2
     * plus 1 of weight 5 give 11, which reaches a threshold of 10.
     */
    private boolean isWeightSumThresholdReached(Map<String, Integer> eventIdentifierOccurrences) {
        boolean result = false;

        if (configuration.getWeightSumThreshold() >= 0) {
            int weightSum = 0;

            for (Map.Entry<String, Integer> entry : eventIdentifierOccurrences.entrySet()) {
                Integer weight = configuration.getEventWeight(entry.getKey());
                if (weight != null) {
                    weightSum += entry.getValue() * weight;
                }
            }

            result = weightSum >= configuration.getWeightSumThreshold();
        }

        return result;
    }

    /**
     * True means do not prompt yet. With no stored reminder the result is false. A negative
     * getDaysBeforeReminding() keeps it true until reset().
     */
    private boolean isWithinRemindMeLaterTimeframe() {
        final SharedPreferences statusPreferences =
                context.getSharedPreferences(STATUS_FILENAME, Context.MODE_PRIVATE);
        String remindMeDateStr = statusPreferences.getString(STATUS_REMIND_ME_DATE_KEY, null);

        if (remindMeDateStr != null) {

            if (configuration.getDaysBeforeReminding() < 0) {
                // A negative value means the user is never reminded again
                return true;
            } else {
                Date remindMeDate;
                try {
                    remindMeDate = new SimpleDateFormat(TIMESTAMP_FORMAT).parse(remindMeDateStr);
                } catch (ParseException pe) {
                    // An unparsable stored date ends the waiting period and allows the prompt.
                    Log.e(getClass().getSimpleName(), "Cannot determine whether we are within a 'Remind Me Later' timeframe or not.", pe);
                    return false;
                }
                // This gives fractional days since the reminder. For example, 36 hours gives 1.5,
                // so with 2 days before reminding the user is still inside the timeframe.
                final float differenceDays = (float) (new Date().getTime() - remindMeDate.getTime()) / 1000 / 60 / 60 / 24;

                return differenceDays < configuration.getDaysBeforeReminding();
            }
        }
        return false;
    }

    /**
     * Either answer counts once and for all; the stored dates are never compared.
     */
    private boolean isRateAlreadyAcceptedOrDeclined() {
        final SharedPreferences statusPreferences =
                context.getSharedPreferences(STATUS_FILENAME, Context.MODE_PRIVATE);
        final String latestAcceptedRateDateStr = statusPreferences.getString(STATUS_LATEST_ACCEPTED_RATE_DATE_KEY, null);
        final String latestDeclinedRateDateStr = statusPreferences.getString(STATUS_LATEST_DECLINED_RATE_DATE_KEY, null);

        return latestAcceptedRateDateStr != null || latestDeclinedRateDateStr != null;
    }

    /**
     * Only the keys matter. Any identifier present in the map counts as a disabler hit, and a null
     * disabler list means there are none.
     */
    private boolean hasAnyDisablerEvent(Map<String, Integer> eventIdentifierOccurrences) {
        boolean result = false;
        if (configuration.getDisablerEvents() != null) {
            for (String eventIdentifier : eventIdentifierOccurrences.keySet()) {
                if (configuration.getDisablerEvents().contains(eventIdentifier)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }
}
