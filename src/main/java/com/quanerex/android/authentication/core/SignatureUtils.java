package com.quanerex.android.authentication.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.quanerex.android.logging.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class SignatureUtils {

    private static final String TAG = "SignatureUtils";

    private SignatureUtils() {
        //Private constructor
    }

    /**
     * Get the base64 encoded hash of the installed app's signature, for the
     * package with the specified name (if the existing app has more signatures
     * we get all hashes)
     *
     * @param context     application context
     * @param packageName package name of the existing app
     * @return signature hash of installed app, or null if error or package not
     * installed
     */
    public static String getSignatureHash(final Context context, final String packageName) {
        Signature[] signatures = null;
        try {
            StringBuffer signatureBuffer = new StringBuffer();
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (packageInfo.signatures != null) {
                signatures = packageInfo.signatures;
                for (final Signature sign : signatures) {
                    final MessageDigest sha1 = MessageDigest.getInstance("SHA");
                    sha1.update(sign.toByteArray());
                    signatureBuffer.append(Base64.encodeToString(sha1.digest(), 0));
                }

                return signatureBuffer.toString();
            }
        } catch (final PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            Log.e(TAG, "Exception get signature hash", e);
        }
        return null;
    }

}
