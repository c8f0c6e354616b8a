/*
 * Runs both sides of single sign-on between apps. Started without a calling activity, it tries
 * each package from getSSOPackages() except its own in turn, moving on after a non-OK result or a
 * package that cannot be started, and passes the final result to AuthenticationManager. Started
 * for a result by another app, it returns the active Session only under these conditions: a user
 * is logged in, the caller's package has an access token envelope, and that envelope's signature
 * equals SignatureUtils.getSignatureHash for the package. Otherwise it returns RESULT_CANCELED.
 */
package com.quanerex.android.authentication.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.android.internal.util.Predicate;

import java.util.ArrayList;
import java.util.List;

public class SSOActivity extends AppCompatActivity {

    /**
     * Holds the packages still to try. fireSSOIntents removes them from the front, and
     * onActivityResult checks the size to decide whether to stop.
     */
    protected List<String> mPackageNameList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initCandidatePackages();

        View contentView = findViewById(android.R.id.content);
        if (contentView != null) {
            // No layout is ever set; hiding the root keeps this activity invisible while it
            // forwards or answers.
            contentView.setVisibility(View.INVISIBLE);
        }

        if (isSenderCall()) {
            fireSSOIntents(mPackageNameList);
        } else {
            handleSSOIntent();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from any app, or an empty candidate list, ends the chain and passes that
        // result on. With two candidates where the first cancels, the second is started; if it
        // also cancels, the list is empty and its cancel is passed on.
        if (resultCode == Activity.RESULT_OK || mPackageNameList.size() <= 0) {
            AuthenticationManager.getInstance().onActivityResult(resultCode, data);
            finish();
        } else {
            fireSSOIntents(mPackageNameList);
        }
    }

    private void initCandidatePackages() {
        mPackageNameList = new ArrayList<>(AuthenticationManager.getInstance().getSSOPackages().keySet());
        // Removes this app's own package so it never sends a request to itself.
        mPackageNameList.remove(getPackageName());
    }

    protected void fireSSOIntents(List<String> packageNameList) {
        if (packageNameList.size() > 0) {
            // remove(0) shrinks the list before the attempt, so a package is never tried twice.
            // Each package that cannot be started adds one recursion level, and an empty list ends
            // with RESULT_CANCELED.
            if (!tryFireSSOIntent(packageNameList.remove(0))) {
                fireSSOIntents(packageNameList);
            }
        } else {
            AuthenticationManager.getInstance().onActivityResult(Activity.RESULT_CANCELED, null);
            finish();
        }
    }

    protected Boolean tryFireSSOIntent(String packageName) {
        boolean packageFound;
        try {
            // Used only to confirm the package is installed; NameNotFoundException means it is
            // not.
            getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Intent ssoIntent = AuthenticationManager.getInstance().getSSOIntent(packageName,SSOActivity.class.getCanonicalName());
            startActivityForResult(ssoIntent, 0);
            // Zero enter and exit animations keep the hop to the other app invisible.
            overridePendingTransition(0, 0);
            // if no exceptions were caught, then we will assume that the package exists
            packageFound = true;
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            packageFound = false;
        } catch (ActivityNotFoundException activityNotFoundException) {
            // An installed package with no matching activity is skipped like a missing one.
            packageFound = false;
        }
        return packageFound;
    }

    private boolean isSenderCall() {
        // getCallingActivity is null unless the activity was started for a result, so a plain
        // start makes this app the requester.
        return getCallingActivity() == null;
    }

    protected void handleSSOIntent() {
        // Reached only when started for a result, so getCallingActivity is non-null here.
        final String creatorPackage = getCallingActivity().getPackageName();

        if (AuthenticationManager.getInstance().isUserLogged()) {
            retrieveSSOSession(this, creatorPackage);
        } else {
            returnSession(null);
        }
    }

    protected void returnSession(Session session) {
        // The session extra is attached even when null; the result code alone tells the caller
        // whether a session came back.
        setResult(session != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                new Intent().putExtra("session", session));
        finish();
    }

    protected void retrieveSSOSession(Context context, final String creatorPackage) {
        // Relies on an active session, which handleSSOIntent checked through isUserLogged just
        // before calling this. The lookup matches envelopes on the caller's package name.
        AccessTokenEnvelope accessTokenEnvelopeFound = ListUtils.find(AuthenticationManager.getInstance().getActiveSession().getAccessTokenEnvelopes(), new Predicate<AccessTokenEnvelope>() {
            @Override
            public boolean apply(AccessTokenEnvelope accessTokenEnvelope) {
                return creatorPackage.equals(accessTokenEnvelope.getApplicationPackage());
            }
        });

        String signature = SignatureUtils.getSignatureHash(context, creatorPackage);
        validateSignatureAndReturn(accessTokenEnvelopeFound, signature);
    }

    protected void validateSignatureAndReturn(AccessTokenEnvelope accessTokenEnvelope, String signature) {
        Session session = null;
        // Returns the session only when every check passes: an envelope for the caller exists, it
        // has a stored signature, and that signature equals the computed one. TextUtils.equals
        // fails a null computed signature. A user must also still be logged in.
        if (accessTokenEnvelope != null && accessTokenEnvelope.getApplicationSignature() != null
                && TextUtils.equals(signature, accessTokenEnvelope.getApplicationSignature())
                && AuthenticationManager.getInstance().isUserLogged()) {
            session = AuthenticationManager.getInstance().getActiveSession();
        }
        returnSession(session);
    }
}
