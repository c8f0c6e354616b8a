/*
 * Collects device attributes for a profile: model, OS version, screen size, RAM from
 * /proc/meminfo, total and free space on the data partition, vendor identifiers and a coarse
 * network location. Use the Context-taking constructor before calling any instance method that
 * needs the Context, the SaveMechanismHelper or the location manager. Those fields are set only
 * there and are transient, so a deserialized copy has them null. Locations pass through
 * SaveMechanismHelper: getLocation starts from the stored JSON and may replace it with the
 * provider's last known fix, and the listener saves a fresh fix and then unregisters itself. The
 * nested SecureRandomId keeps one random identifier in a static field, backed by preferences and
 * by a file on external storage.
 */
package com.quanerex.android.authentication.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.quanerex.android.logging.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileDeviceProfileSession implements Serializable {

    /**
     * Names the folder under external storage where SecureRandomId reads and writes its identifier
     * file.
     */
    private static final String DEFAULT_PACKAGE_NAME = "com.quanerex";
    private static final transient String TAG = MobileDeviceProfileSession.class.getSimpleName();

    /**
     * These four fields are transient, so they come back null after deserialization, and only the
     * two-argument constructor sets them.
     */
    private transient Context mContext;
    private transient SaveMechanismHelper saveMechanismHelper;
    private transient LocationManager mLocationManager;
    private transient LocationListener mLocationListener;

    /**
     * Leaves every field null, so any method that touches mContext, mLocationManager or
     * saveMechanismHelper throws NullPointerException on this instance.
     */
    public MobileDeviceProfileSession() {
    }

    public MobileDeviceProfileSession(Context context, SaveMechanismHelper saveMechanismHelper) {
        this.mContext = context;
        this.saveMechanismHelper = saveMechanismHelper;

        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // One listener instance serves every getLocation call, so the removeUpdates call in its
        // callback unregisters the same object that was registered.
        mLocationListener = new FingerprintLocationListener();
    }

    //--------------------------------------------------------------------------------------------
// Device Information
//--------------------------------------------------------------------------------------------
    static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;

        try {
            // Runs the getprop shell command and returns only the first line of its output. It
            // returns null if the process cannot start or reading fails, and readLine also yields
            // null when the output is empty.
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            Log.e(TAG, "Unable to read sysprop " + propName, ex);
            line = null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Log.e(TAG, "Exception while closing InputStream", e);
                }
            }
        }
        return line;
    }

    public ArrayList<VendorId> getVendorIds() {
        ArrayList<VendorId> vendorIds = new ArrayList<VendorId>();

        // ANDROID_ID is always added first, even when the settings lookup returns null.
        String androidId = android.provider.Settings.Secure.getString(mContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        vendorIds.add(new VendorId("android_id", androidId));

        // The serial number is added only above API 8, since Build.SERIAL first appears in API 9.
        // It is also skipped when it is empty or the placeholder "unknown".
        if (Build.VERSION.SDK_INT > 8 && !TextUtils.isEmpty(Build.SERIAL) && !"unknown".equals(Build.SERIAL)) {
            vendorIds.add(new VendorId("serial", Build.SERIAL));
        }

        // The fsuuid entry is skipped when SecureRandomId yields null or an empty string.
        String fsuuid = SecureRandomId.getValue(mContext);
        if (!TextUtils.isEmpty(fsuuid)) {
            vendorIds.add(new VendorId("fsuuid", fsuuid));
        }

        return vendorIds;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getOs() {
        return "android";
    }

    public String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    @SuppressWarnings("deprecation")
    public String getResolution() {
        StringBuilder resolution = new StringBuilder();

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Uses the deprecated pixel getters; for example, a width of 1080 and a height of 1920
        // produce "1080x1920".
        int width = display.getWidth();
        int height = display.getHeight();

        resolution.append(String.valueOf(width)).append("x").append(String.valueOf(height));

        return resolution.toString();
    }

    public Long getRam() {


        Long number = null;
        RandomAccessFile reader = null;

        try {
            reader = new RandomAccessFile(
                    "/proc/meminfo", "r");
            // Reads only the first line of /proc/meminfo, normally the MemTotal line in kB, and
            // keeps its first run of digits. Any failure, including a null line reaching the
            // matcher, is swallowed and leaves the result null.
            String load = reader.readLine();

            // Get the Number value from the string
            Pattern p = Pattern.compile("(\\d+)");
            Matcher m = p.matcher(load);
            if (m.find()) {
                number = Long.valueOf(m.group(0));
            }
        } catch (Exception e) {
            // Do nothing
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    //Do nothing
                }
            }
        }
        return number;
    }

    @SuppressWarnings("deprecation")
    public long getDiskSpace() {

        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        // Total bytes are divided by 1048576 (2^20) to give whole mebibytes. For example,
        // 4096-byte blocks times 2,621,440 blocks is 10,737,418,240 bytes, giving 10240. The int
        // getters widen to long before multiplying, so the product does not overflow int.
        return (blockSize * totalBlocks / 1048576);
    }

    @SuppressWarnings("deprecation")
    public long getFreeDiskSpace() {

        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Same conversion, but it counts only the blocks available to applications, so the result
        // can be lower than the raw free space.
        return (blockSize * availableBlocks / 1048576);

    }

    public VendorSpecificAttributes getVendorSpecificAttributes() {
        return new VendorSpecificAttributes(mContext);
    }

    /**
     * Starts from the stored location and does nothing more unless coarse permission is granted.
     * With permission, it registers the listener for network updates and, unless a stored location
     * has both coordinates nonzero, adopts the network provider's last known fix and saves it. The
     * result is the stored point, that last known fix, or an empty Location. A fix delivered later
     * to the listener is saved but not returned.
     */
    public Location getLocation(final Context context) {

        Location mobileDeviceLocation = new Location();

        //Check whether coarse location permission is granted
        int permissionCheck = ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION);

        if(permissionCheck == PackageManager.PERMISSION_GRANTED){
            if (mLocationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                // Time 0 and distance 0 request updates as often as the provider gives them, and
                // delivery happens on the main looper. The unused Criteria plays no part in this
                // request.
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0.0f, mLocationListener, Looper.getMainLooper());
            }

            android.location.Location currentLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            // A stored location with both coordinates set takes priority; the last known fix is
            // used only when there is none.
            if (currentLocation != null && !mobileDeviceLocation.hasLocation()) {
                mobileDeviceLocation = new Location(currentLocation.getLatitude(), currentLocation.getLongitude());
                setLocation(mobileDeviceLocation);
            }
        }
        return mobileDeviceLocation;
    }

    /**
     * Holds the identifier in a static field shared across the process. getValue is the entry
     * point and looks in memory, then preferences, then the external file, and finally generates a
     * new random value.
     */
    public static class SecureRandomId implements Serializable {

        private static final String FILENAME_FSUUID = "fsuuid";
        private static final Pattern pattern;

        static {
            // Accepts 1 to 32 letters, digits, underscores or hyphens. A 64-bit value written in
            // hex has at most 16 characters, so generated IDs always pass.
            pattern = Pattern.compile( "^[a-zA-Z0-9_-]{1,32}$" );
        }

        private static String mFSUUID = null;

        private static String readFile(File file) throws IOException {
            RandomAccessFile f = new RandomAccessFile(file, "r");
            // Reads the whole file into one string in the platform default charset, with the
            // length cast to int for the buffer.
            byte[] bytes = new byte[(int) f.length()];
            f.readFully(bytes);
            f.close();
            return new String(bytes);
        }

        private static void writeFile(File file) throws IOException {
            FileOutputStream out = new FileOutputStream(file);
            SecureRandom random = new SecureRandom();
            // new BigInteger(64, random) is uniform over 0 to 2^64-1, and toString(16) drops
            // leading zeros. The hex string is therefore 1 to 16 characters long.
            String value = new BigInteger(64, random).toString(16);
            out.write(value.getBytes());
            out.close();
        }

        /**
         * Loads the ID when the cached value is empty. If the value then fails the pattern, for
         * example because it is 33 characters long or contains a space, it calls cleanUpDeviceId
         * and loads again. The method is class-synchronized, so concurrent callers do not
         * interleave these steps.
         */
        public static synchronized String getValue(Context context){
            if (TextUtils.isEmpty(mFSUUID)) {
                retrieveDeviceId(context);
            }

            if (isCorruptedDeviceId()){
                cleanUpDeviceId(context);
                retrieveDeviceId(context);
            }

            return mFSUUID;
        }

        private static synchronized void retrieveDeviceId(Context context) {
            try{
                // Preferences take precedence over the file. A value read from the file is copied
                // into preferences, and a newly generated value goes to preferences inside
                // generateDeviceId and then to the file.
                mFSUUID = getValueFromPreferences();

                if (TextUtils.isEmpty(mFSUUID)) {
                    String state = Environment.getExternalStorageDirectory().getAbsolutePath();
                    File folder = new File(state + "/" + DEFAULT_PACKAGE_NAME, FILENAME_FSUUID);
                    if (folder.exists()) {
                        mFSUUID = readFile(folder);
                        saveValueToPreferences();
                    } else {
                        generateDeviceId();
                        if (!TextUtils.isEmpty(mFSUUID)) {
                            saveValueToFile(context);
                        }
                    }
                }
            } catch (Throwable ignored) {
                // Any exception or error in the steps above lands here, for instance a storage
                // access failure. A new ID is generated only if none was obtained before the
                // failure.
                if (TextUtils.isEmpty(mFSUUID)){
                    generateDeviceId();
                }
            }
        }

        private static void generateDeviceId() {
            try {
                SecureRandom random = new SecureRandom();
                mFSUUID = sanitize(new BigInteger(64, random).toString(16));
                if (!TextUtils.isEmpty(mFSUUID)) {
                    saveValueToPreferences();
                }
            } catch (Exception ignored) {

            }
        }

        private static boolean isCorruptedDeviceId(){
            return !pattern.matcher(mFSUUID).matches();
        }

        /**
         * Clears the cached ID, calls deleteDevicePreference and removes the external file; any
         * failure while deleting the file is swallowed.
         */
        public static synchronized void cleanUpDeviceId(Context ctx) {
            mFSUUID = null;
            deleteDevicePreference();

            try {
                String state = Environment.getExternalStorageDirectory().getAbsolutePath();
                File file = new File(state + "/" + DEFAULT_PACKAGE_NAME, FILENAME_FSUUID);
                if(file.exists()) {
                    file.delete();
                }
            } catch (Throwable ignored) {

            }
        }

        private static String sanitize(String value){
            // Removes newline characters only; null passes through unchanged.
            return value != null ? value.replaceAll("\n", "") : value;
        }

        /**
         * Writes only when the file is missing and its parent directory already exists or mkdirs()
         * created it.
         */
        private static synchronized void saveValueToFile(Context context)
                throws IOException {
            String state = Environment.getExternalStorageDirectory().getAbsolutePath();
            File folder = new File(state + "/" + DEFAULT_PACKAGE_NAME, FILENAME_FSUUID);
            if(!folder.exists()) {
                if (folder.getParentFile().isDirectory() || folder.getParentFile().mkdirs()){
                    FileOutputStream out = new FileOutputStream(folder);
                    try {
                        // Writes with the platform default charset, the same one readFile decodes
                        // with.
                        out.write(mFSUUID.getBytes());
                    } finally {
                        out.close();
                    }
                }
            }
        }

        private static synchronized String getValueFromPreferences(){
            return sanitize(SaveMechanismHelper.retrieveFSUUID());
        }

        private static synchronized void saveValueToPreferences(){
            SaveMechanismHelper.saveFSUUID(mFSUUID);
        }

        private static synchronized void deleteDevicePreference(){
            SaveMechanismHelper.saveFSUUID(mFSUUID);
        }
    }

    /**
     * Persists the location's JSON text through this instance's helper, which must be non-null.
     */
    private void setLocation(Location location) {
        this.saveMechanismHelper.saveLocation(location.toString());
    }

    /**
     * A location stored as JSON with timestamp, latitude and longitude.
     */
    private class Location implements Serializable {

        private static final String LOCATION_TIMESTAMP = "timestamp";
        private static final String LOCATION_LATITUDE = "latitude";
        private static final String LOCATION_LONGITUDE = "longitude";

        /**
         * The getters below tolerate a null here by returning default values.
         */
        private JSONObject mLocation;

        public Location() {
            this.mLocation = SaveMechanismUtils.getLocationJsonFromMechanismHelper(saveMechanismHelper);
        }

        public Location(double latitude, double longitude){
            mLocation = new JSONObject();

            try {
                // Stores the timestamp in whole seconds; for example, 1,700,000,123,456 ms becomes
                // 1,700,000,123.
                mLocation.put(LOCATION_TIMESTAMP, System.currentTimeMillis()/1000);
                // put rejects NaN or infinite doubles with JSONException, which is swallowed. Keys
                // that are not yet set then read back as defaults.
                mLocation.put(LOCATION_LATITUDE, latitude);
                mLocation.put(LOCATION_LONGITUDE, longitude);
            } catch (JSONException ignored) {
            }
        }

        @Override
        public String toString(){
            return mLocation.toString();
        }

        public boolean hasLocation(){
            // Missing keys read as 0, so this returns false when either coordinate is absent or
            // exactly 0.0.
            return getLatitude() != 0.0 && getLongitude() != 0.0;
        }

        public long getTimestamp(){
            if (mLocation != null) {
                try {
                    return mLocation.getLong(LOCATION_TIMESTAMP);
                } catch (JSONException ignored) {
                }
            }

            // Falls back to the current time in seconds when there is no object or its timestamp
            // cannot be read as a long.
            return System.currentTimeMillis() / 1000;
        }

        public double getLatitude(){
            if (mLocation != null) {
                try {
                    return mLocation.getDouble(LOCATION_LATITUDE);
                } catch (JSONException ignored) {
                }
            }

            return 0;
        }

        public double getLongitude(){
            if (mLocation != null) {
                try {
                    return mLocation.getDouble(LOCATION_LONGITUDE);
                } catch (JSONException ignored) {
                }
            }
            return 0;
        }
    }

    /**
     * Saves each fix through setLocation and then unregisters the shared listener so that updates
     * stop after this fix. The remaining callbacks do nothing.
     */
    private class FingerprintLocationListener implements LocationListener, Serializable {
        public void onLocationChanged(android.location.Location location) {

            setLocation(new Location(location.getLatitude(), location.getLongitude()));
            mLocationManager.removeUpdates(mLocationListener);
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String s) {
        }

        @Override
        public void onProviderDisabled(String s) {
        }
    }
}
