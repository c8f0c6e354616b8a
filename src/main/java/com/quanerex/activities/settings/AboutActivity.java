/*
 * Fills the About screen. The installed version name is substituted into a string resource, one
 * button opens the store page for this package, and another opens a chooser to send a suggestion
 * email. The layout is set before the setup methods run, because each one finds its views by id.
 */
package com.quanerex.activities.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quanerex.R;
import com.quanerex.activities.AbstractActivity;

/**
 * <p>
 * This class shows app info like the version number and handles the "About" section.
 * </p>
 * 
 */
public class AboutActivity extends AbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        setTitle(getString(R.string.about_title));
        setSideNavigationStatus(false);
        
        setupVersionNumber();
        setupRateInMarketButton();
        setupSuggestButton();
    }
    
    private void setupVersionNumber() {
        // If the package lookup fails, the text stays empty rather than showing the raw template.
        String versionText = "";
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionText = getString(R.string.about_app_version);
            // This replaces the #VERSION_NUMBER# marker. For example, version name 2.1 turns a
            // template "Version #VERSION_NUMBER#" into "Version 2.1".
            versionText = versionText.replace("#VERSION_NUMBER#", version);
            
        } catch (PackageManager.NameNotFoundException e) {
        }
        
        TextView tv = (TextView) findViewById(R.id.about_app_version);
        tv.setText(versionText);
    }
    
    private void setupSuggestButton() {
        Button b = (Button) findViewById(R.id.about_suggest);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                // EXTRA_EMAIL takes an array of addresses, so the single configured address is
                // wrapped in one.
                String aEmailList[] = { getString(R.string.email) };
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.about_suggestion_subject));
                emailIntent.setType("plain/text");
                // The chooser lets the user pick any app that handles the send intent.
                startActivity(Intent.createChooser(emailIntent, "Send mail..."));
            }
        });
    }
    
    private void setupRateInMarketButton() {
        Button b = (Button) findViewById(R.id.about_rate_in_market);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try
                {
                    // The market scheme is tried first, which opens an installed store app on this
                    // package's page.
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + getPackageName())));
                }
                catch(ActivityNotFoundException e)
                {
                    // When no app handles the market scheme, the same package page is opened in a
                    // web browser instead.
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }

            }
        });
    }
    
}
