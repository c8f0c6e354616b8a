/*
 * Lists installed apps that can share plain text, limited to the fixed package names in packages,
 * and builds share intents aimed at one of them. getShareInfoList queries the package manager once
 * and wraps each match in a ShareInfo holding its label, icon and package. getShareIntent then
 * fills the subject and text from an Item.
 */
package com.quanerex.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.quanerex.MainApplication;
import com.quanerex.dto.item.Item;

import java.util.ArrayList;
import java.util.List;

public class ShareItemUtil {

    private static String[] packages = new String[]{
            "com.facebook.katana",
            "com.twitter.android",
            "com.whatsapp",
            "com.google.android.gm"
    };

    /**
     * The result follows the order of packages, not the order of the query results. Each package
     * appears at most once because the inner loop breaks on its first matching activity. Any
     * exception yields null rather than an empty list.
     */
    public static List<ShareInfo> getShareInfoList(){
        List<ShareInfo> shareInfoList;

        try {
            Context context = MainApplication.getApplication().getApplicationContext();
            shareInfoList =  new ArrayList<>();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            PackageManager pm = context.getPackageManager();

            // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, as
            // startActivity would require.
            List<ResolveInfo> appsList = pm.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (String pgkName : packages) {
                for (ResolveInfo app : appsList) {
                    ActivityInfo activity = app.activityInfo;
                    if (pgkName.equals(activity.packageName)) {
                        ShareInfo info = new ShareInfo(activity.applicationInfo, pm);
                        shareInfoList.add(info);
                        break;
                    }
                }
            }
        } catch (Exception e){
            shareInfoList = null;
        }

        return shareInfoList;
    }

    /**
     * Returns a suffix for three of the listed packages; any other name, including the remaining
     * entry of packages, gives an empty string.
     */
    public static String getAnalyticsTrackName(String pgkName) {
        String TRACK_NAME = "";
        if(pgkName.equals("com.facebook.katana"))
            TRACK_NAME = "_FACE";
        else if(pgkName.equals("com.twitter.android"))
            TRACK_NAME = "_TWITTER";
        else if(pgkName.equals("com.google.android.gm"))
            TRACK_NAME = "_GMAIL";

        return TRACK_NAME;
    }

    public static class ShareInfo {

        private String name;
        private Drawable icon;
        private String packageName;

        /**
         * Label and icon are loaded once here, so the getters do not query the package manager
         * again.
         */
        public ShareInfo(ApplicationInfo app, PackageManager pm){
            this.name = app.loadLabel(pm).toString();
            this.icon = app.loadIcon(pm);
            this.packageName = app.packageName;
        }

        public String getName() {
            return name;
        }

        public Drawable getIcon() {
            return icon;
        }

        /**
         * setPackage sends the intent only to this app, with the item's title as subject and its
         * permalink as body.
         */
        public Intent getShareIntent(Item item){
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.setPackage(packageName);
            i.putExtra(Intent.EXTRA_SUBJECT, item.getTitle());
            i.putExtra(Intent.EXTRA_TEXT, item.getPermalink());
            return i;
        }
    }
}
