/*
 * Turns the location string kept by the save mechanism back into a JSON object. Callers get null
 * when there is nothing to parse.
 */
package com.quanerex.android.authentication.core;

import android.text.TextUtils;

import com.quanerex.android.logging.Log;

import org.json.JSONException;
import org.json.JSONObject;

class SaveMechanismUtils {

    private SaveMechanismUtils() {
        //Private constructor
    }

    /**
     * Retrieves location from SaveMechanismHelper
     *
     * @param saveMechanismHelper SaveMechanismHelper
     * @return JSONObject Location
     */
    public static JSONObject getLocationJsonFromMechanismHelper(final SaveMechanismHelper saveMechanismHelper) {
        JSONObject locationJSON = null;
        final String location = saveMechanismHelper.retrieveLocation();
        // A null or empty stored location skips parsing. Malformed JSON is only logged at debug
        // level, so both cases return null and callers must check for it.
        if (!TextUtils.isEmpty(location)) {
            try {
                locationJSON = new JSONObject(location);
            } catch (final JSONException e) {
                Log.d("Authentication Library - SaveMechanismUtils", "Could not parse location.");
            }
        }
        return locationJSON;
    }
}
