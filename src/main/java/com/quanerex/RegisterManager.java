/*
 * Process-wide holder of boolean feature flags, plus fixed and random switches for registration.
 * Flags from addFeatures are copied into a read-only snapshot the first time featureIsOn asks for
 * them, and stay frozen there until syncFeature copies them again.
 */
package com.quanerex;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class RegisterManager {

    private static RegisterManager instance;
    private Map<String, Boolean> features;
    private Map<String, Boolean> readOnlyFeatures;
    private final Context mContext;
    private SharedPreferences mPreferences;

    private RegisterManager() {
        features = new HashMap<String, Boolean>();
        readOnlyFeatures = new HashMap<String, Boolean>();
        // Needs MainApplication to have been constructed, since it reads the static application
        // instance.
        mContext = MainApplication.getApplication().getApplicationContext();
        mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    public static synchronized RegisterManager getInstance() {
        if (instance == null) {
            instance = new RegisterManager();
        }
        return instance;
    }

    /**
     * Example: with features {"a"=true}, featureIsOn("a") copies and returns true;
     * featureIsOn("b") stores false, and a later addFeatures with "b"=true still gives false until
     * syncFeature("b") runs.
     */
    public boolean featureIsOn(String key) {
        if (readOnlyFeatures.containsKey(key) == false &&
                features.containsKey(key) == true){
            syncFeature(key);
        } else if (readOnlyFeatures.containsKey(key) == false){
            readOnlyFeatures.put(key, false);
        }
        return readOnlyFeatures.get(key);
    }

    public void syncFeature(String key) {
        if (features.containsKey(key)) {
            readOnlyFeatures.put(key, features.get(key));
        }
    }

    public void addFeatures(Map<String, Boolean> features){
        this.features.putAll(features);
    }

    /**
     * Devuelve un valor para realizar el A/B testing random.
     */
    public static boolean getRandomABTesting() {
        // Creates a new Random on each call, so every call is an independent coin flip and
        // repeated calls may disagree.
        Random random = new Random();
        return random.nextBoolean();
    }

    public static boolean shouldUseOldRegistration() {
        return true;
    }

    public static boolean shouldUseFBRegistration() {
        return false;
    }

}
