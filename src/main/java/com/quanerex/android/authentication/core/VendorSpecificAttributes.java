package com.quanerex.android.authentication.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.Serializable;

class VendorSpecificAttributes implements Serializable {

    Context mContext;
    
    public VendorSpecificAttributes(final Context context) {
        super();
        mContext = context;

    }

    /**
     * Determines if cameras is set as a feature
     *
     * @return boolean
     */
    public boolean getFeatureCamera() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * * Determines if flash is set as a feature
     *
     * @return boolean
     */
    public boolean getFeatureFlash() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * Determines if front camera is set as a feature
     *
     * @return boolean
     */
    public boolean getFeatureFrontCamera() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    /**
     * Gets the product name-image
     *
     * @return String
     */
    public String getProduct() {
        return Build.PRODUCT;
    }

    
    /**
     * Gets the device name
     *
     * @return String
     */
    public String getDevice() {
        return Build.DEVICE;
    }
    
    /**
     * Gets the platform name
     *
     * @return String
     */
    public String getPlatform() {
        return MobileDeviceProfileSession.getSystemProperty("ro.product.cpu.abi");
    }

    /**
     * Gets the product brand name
     *
     * @return String
     */
    public String getBrand() {
        return Build.BRAND;
    }

    /**
     * Determines if accelerometer is set as a feature
     *
     * @return boolean
     */
    public boolean getFeatureAccelerometer() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);
    }

    /**
     * Determines if bluetooth is set as a feature
     *
     * @return boolean
     */
    public boolean getFeatureBluetooth() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
    }

    /**
     * Determines if compass is set as a feature
     *
     * @return boolean
     */
    public boolean getFeatureCompass() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);
    }

    /**
     * Determines if gps is set as a feature
     *
     * @return boolean
     */
    public boolean getFeatureGps() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
    }

    /**
     * Determines if gyroscope is set as a feature
     *
     * @return boolean
     */
    public boolean getFeatureGyroscope() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE);
    }

    /**
     * Determines if microphone is set as a feature
     *
     * @return boolean
     */
    public boolean getFeatureMicrophone() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }

    /**
     * Determines if nfc is set as a feature
     *
     * @return boolean
     */
    public boolean getFeatureNfc() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC);
    }

    /**
     * Determines if telephony is set as a feature
     *
     * @return boolean
     */
    public boolean getFeatureTelephony() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     *
     * Determines if touch screen is set as a feature
     *
     * @return boolean
     */
    public boolean getFeatureTouchScreen() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
    }

    /**
     * Gets the product manufacturer
     *
     * @return String
     */
    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * Gets the screen density
     *
     * @return float
     */
    public float getScreenDensity() {
        return mContext.getResources().getDisplayMetrics().density;
    }



}
