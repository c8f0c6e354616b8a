/*
 * Loads the app's Navigation DTO from a raw JSON resource and keeps it as a singleton.
 * initInstance must run before getInstance, or getInstance throws. The constructor reads the site
 * id from CountryConfig, asks ApplicationController for the resource, and parses it with the
 * shared MLObjectMapper. getApplicationNavigation compares the stored site id with the current one
 * and parses the file again when they differ.
 */
package com.quanerex.components;

import android.content.Context;

import com.quanerex.dto.navigation.Navigation;
import com.quanerex.framework.json.MLObjectMapper;
import com.quanerex.services.CountryConfig;
import com.quanerex.util.FileUtils;

import org.codehaus.jackson.map.ObjectMapper;

public final class NavigationController {

    private static NavigationController mNavController = null;
    private Navigation mAppNavigation;
    /**
     * Kept so the JSON can be read again when the site changes.
     */
    private Context mContext;
    /**
     * Site id used for the last parse, compared on each getApplicationNavigation call.
     */
    private String mCountry;

    /**
     * Creates the instance only once. Later calls ignore their context.
     */
    public static void initInstance(Context context) {
        if (mNavController == null) {
            mNavController = new NavigationController(context);
        }
    }

    /**
     * @return the @{@link NavigationController} singleton instance
     */
    public static NavigationController getInstance() {
        if (mNavController == null) {
            throw new RuntimeException(
                    "NavigationController singleton not initialized yet!");
        }
        return mNavController;
    }

    public NavigationController(Context context) {
        mContext = context;
        initializeNavigationDTO();
    }

    private void initializeNavigationDTO() {
        mCountry = CountryConfig.getInstance().getSiteId();
        String content = FileUtils.getRawContent(mContext, ApplicationController.getInstance().getNavigation(mCountry));
        ObjectMapper mapper = MLObjectMapper.getInstance();

        // Any failure in parsing becomes a RuntimeException, so construction or a reload fails
        // instead of leaving a null navigation.
        try {
            mAppNavigation = mapper.readValue(content, Navigation.class);
        } catch (Exception e) {
            throw new RuntimeException(
                    "Navigation JSON parse was not succesfully, check the JSON because is invalid and the application cant work without it");
        }
    }
    /**
     * Reloads the navigation when the site changed since it was last read.
     *
     * @return the @{@link Navigation} DTO containing all the app navigation
     *         master content
     */
    public Navigation getApplicationNavigation() {
        // A null stored site id skips the check, so a reload happens only after a site id was read
        // and then changed.
        if (mCountry !=null && !mCountry.equals(CountryConfig.getInstance().getSiteId())) {
            initializeNavigationDTO();
        }
        return mAppNavigation;
    }
}
