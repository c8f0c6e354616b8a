/*
 * Singleton with fixed app settings: which raw navigation resource to load, a set of feature
 * flags, and the photo limits. No value depends on its input or on any state. getNavigation
 * returns the same resource for any country.
 */
package com.quanerex.components;

import com.quanerex.R;

public final class ApplicationController {
    private static ApplicationController instance = null;

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized ApplicationController getInstance() {
        if (instance == null)
            instance = new ApplicationController();
        return instance;
    }

    public int getNavigation(String country) {
        return R.raw.navigation;
    }

    public boolean useSourceInSearch() {
        return false;
    }

    public boolean useWebViewDescription() {
        return true;
    }

    public boolean usePrepublicationApply() {
        return false;
    }

    public boolean useFullSellMotorsFlow() {
        return true;
    }

    public boolean useExtraDescriptionPhotoGuide() {
        return false;
    }

    public boolean useCatalog() {
        return true;
    }

    /**
     * Example: with these limits a listing needs 1 to 14 photos.
     */
    public int getMaxPhoto() {
        return 14;
    }

    public int getMinPhoto() {
        return 1;
    }
}
