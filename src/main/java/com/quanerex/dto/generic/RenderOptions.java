/*
 * Rendering options for a listing screen: whether to apply a theme and a title, which list layout
 * to use, and an applied search filter. The layout arrives as a lowercase string and is mapped to
 * ListMode. The user's chosen layout is also stored in and read from the default shared
 * preferences by the enum name.
 */
package com.quanerex.dto.generic;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.Serializable;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Jackson leaves out null fields when serializing, for example a galleryMode or
 * appliedSearchFilter that was never set.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class RenderOptions implements Serializable {

    private static final String USER_GALLERY_MODE = "user_gallery_mode";

    /**
     * Lowercase strings that setGalleryMode accepts; they differ from the uppercase enum names
     * used in preferences.
     */
    private static final String NONE = "none";
    private static final String LIST = "list";
    private static final String GALLERY = "gallery";
    private static final String MOSAIC = "mosaic";

    private boolean applyTheme;
    private boolean applyTitle;
    private ListMode galleryMode;
    private String appliedSearchFilter;

    public static enum ListMode {

        NONE, LIST, MOSAIC, GALLERY;

    };

    public boolean isApplyTheme() {
        return applyTheme;
    }

    public void setApplyTheme(boolean applyTheme) {
        this.applyTheme = applyTheme;
    }

    public boolean isApplyTitle() {
        return applyTitle;
    }

    public void setApplyTitle(boolean applyTitle) {
        this.applyTitle = applyTitle;
    }

    public ListMode getGalleryMode() {
        return galleryMode;
    }

    /**
     * Starts at LIST and switches only on an exact lowercase match, so "mosaic" gives MOSAIC but
     * "MOSAIC" or any unknown text leaves LIST. A null argument throws.
     */
    public void  setGalleryMode(String galleryMode) {

        this.galleryMode = RenderOptions.ListMode.LIST;

        if (galleryMode.equals(NONE)) {
            this.galleryMode = RenderOptions.ListMode.NONE;
        } else if (galleryMode.equals(LIST)) {
            this.galleryMode = RenderOptions.ListMode.LIST;
        } else if (galleryMode.equals(MOSAIC)) {
            this.galleryMode = RenderOptions.ListMode.MOSAIC;
        } else if (galleryMode.equals(GALLERY)) {
            this.galleryMode = RenderOptions.ListMode.GALLERY;
        }
    }

    /**
     * Stores mode.name(), such as "MOSAIC", under USER_GALLERY_MODE; commit writes synchronously
     * before returning.
     */
    public static void saveUserGalleryModeInPrefs (ListMode mode, Context ctx) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        prefsEditor.putString(USER_GALLERY_MODE, mode.name());
        prefsEditor.commit();
    }

    /**
     * Falls back to LIST when nothing is stored. The stored text must be an exact enum name, so a
     * value such as "mosaic" makes valueOf throw.
     */
    public static ListMode getUserGalleryModeFromPrefs (Context ctx) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        return ListMode.valueOf(sharedPreferences.getString(USER_GALLERY_MODE, ListMode.LIST.name()));
    }

    public String getAppliedSearchFilter() {
        return appliedSearchFilter;
    }

    public void setAppliedSearchFilter(String appliedSearchFilter) {
        this.appliedSearchFilter = appliedSearchFilter;
    }
}
