package com.quanerex.tracking;

import com.quanerex.activities.AbstractActivity;
import com.quanerex.android.logging.Log;

/**
 * Session analytics per activity. The analytics SDK is not part of this build, so sessions are
 * only logged.
 */
public class FlurryWrapper {

    private static final String TAG = "FlurryWrapper";

    public static void activityStart(AbstractActivity activity) {
        Log.d(TAG, "Session started for %s", activity.getClass().getSimpleName());
    }

    public static void activityStop(AbstractActivity activity) {
        Log.d(TAG, "Session ended for %s", activity.getClass().getSimpleName());
    }
}
