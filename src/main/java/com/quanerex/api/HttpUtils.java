/*
 * Static helpers for outgoing requests: a system property can redirect every url to another
 * server, a user agent is built from the app version and device build, and a set of common user,
 * site, device and app parameters is joined into one URL-encoded key=value string.
 */
package com.quanerex.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.quanerex.MainApplication;
import com.quanerex.R;
import com.quanerex.android.authentication.core.AuthenticationManager;
import com.quanerex.services.CountryConfig;
import com.quanerex.android.logging.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class HttpUtils {

  private static final String TAG = "HttpUtils";

  /**
   * System property naming a server (scheme, host and port) that takes every request the app
   * sends, whatever host its code names; the path and query are kept. Unset, urls stay as given.
   */
  public static final String API_URL_PROPERTY = "api.url";

  public static String resolveUrl(String url) {
    String server = System.getProperty(API_URL_PROPERTY);
    if (StringUtils.isEmpty(server) || url == null) {
      return url;
    }
    return url.replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://[^/?#]*", server);
  }

  /**
   * The version is appended only when package info is found. The model and build part is added
   * only when the fingerprint splits on / into exactly six fields, and the fourth field is used;
   * the release part is always present, so the parenthesized list is always appended.
   */
  public static String getDefaultUserAgent() {
    StringBuffer buffer = new StringBuffer("MercadoLibre-Android");
    Context ctx = MainApplication.getApplication().getApplicationContext();
    try {
      String version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
      buffer.append("/" + version);
    } catch (PackageManager.NameNotFoundException e) { }

    ArrayList<String> parts = new ArrayList<String>();
    parts.add("Android " + Build.VERSION.RELEASE);

    String[] buildInfo = String.valueOf(Build.FINGERPRINT).split("/");
    if (buildInfo != null && buildInfo.length == 6) {
      parts.add("Android " + Build.MODEL + " Build/" + buildInfo[3]);
    }

    if (parts.size() > 0) {
      buffer.append(" (" + StringUtils.join(parts, "; ") + ")");
    }

    return buffer.toString();
  }

  /**
   * user_id and site_id are added only when not empty and device_id only when a context exists;
   * the other keys are always set, some possibly with null values.
   */
  public static Map<String, String> getDejavuCommonParameters() {

    Map<String, String> parameters = new HashMap<>();
    String userId = AuthenticationManager.getInstance().getUserId();
    if(!StringUtils.isEmpty(userId)) {
      parameters.put("user_id", userId);
    }

    String siteId = CountryConfig.getInstance().getSiteId();
    if (!StringUtils.isEmpty(siteId)) {
      parameters.put("site_id", siteId);
    }

    parameters.put("platform", "android");

    Context ctx = MainApplication.getApplication().getApplicationContext();
    if (ctx != null) {
      String android_id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
      parameters.put("device_id", android_id);
    }

    parameters.put("device_name", Build.MODEL);
    parameters.put("app_version", getAppVersion());
    parameters.put("os_version", Build.VERSION.RELEASE);

    String app_id = ctx.getApplicationContext().getResources().getString(R.string.client_id);
    parameters.put("app_id", app_id);

    return parameters;
  }

  /**
   * The whole joined string is encoded once, so its = and & separators are percent-encoded too;
   * returns null if the encoding fails.
   */
  public static String getDejavuDesiredResponse() {
    String desiredResponse = null;
    try {
      desiredResponse = URLEncoder.encode(convertParametersToKeyValuePairs(getDejavuCommonParameters()),
              "UTF-8");
    } catch (UnsupportedEncodingException e) {
    }
    return desiredResponse;
  }

  /**
   * Returns null when the package is not found.
   */
  private static String getAppVersion() {
    String version = null;
    try {
      Context context = MainApplication.getApplication().getApplicationContext();
      PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      version = pi.versionName;
    } catch (PackageManager.NameNotFoundException nnfe) {
      Log.v(TAG, nnfe.getMessage());
    }
    return version;
  }

  /**
   * Each entry becomes key=value& and the last & is then removed; values are not encoded here.
   * Order follows HashMap iteration, not insertion. Example: a=1 and b=2 give a=1&b=2 or b=2&a=1.
   */
  private static String convertParametersToKeyValuePairs(Map<String, String> parameters) {
    if(parameters == null) {
      return "";
    }

    StringBuilder sb = new StringBuilder();
    Set<Map.Entry<String,String>> entrys = parameters.entrySet();

    for(Map.Entry<String,String> entry : entrys) {
      sb.append(String.format("%s=%s&", entry.getKey(), entry.getValue()));
    }
    sb.deleteCharAt(sb.length() - 1);

    return sb.toString();
  }

}
