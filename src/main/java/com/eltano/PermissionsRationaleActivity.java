/*
 * Displays a fixed web address in a Custom Tab as soon as the activity is created, with the title
 * shown, the URL bar hidden on scroll, sharing off and a white toolbar. Whether the launch
 * succeeds or throws, the activity finishes itself, so it never stays on screen.
 */
package com.eltano;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import java.util.logging.Logger;

public class PermissionsRationaleActivity extends Activity {

    private static final Logger logger = Logger.getLogger(PermissionsRationaleActivity.class.getName());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Opens the privacy page in a browser tab, then closes this activity
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                    .setShowTitle(true)
                    .setUrlBarHidingEnabled(true)
                    .setShareState(CustomTabsIntent.SHARE_STATE_OFF)
                    .setDefaultColorSchemeParams(new CustomTabColorSchemeParams.Builder()
                            .setToolbarColor(ContextCompat.getColor(this, android.R.color.white))
                            .build())
                    .build();

            customTabsIntent.launchUrl(this, Uri.parse("https://privacy.example/tenants/1/privacies/locations/1?locale=zh-HK"));

            // No content view is ever set, so finishing right after the launch leaves only the
            // browser tab open.
            finish();
        } catch (Exception e) {
            // Any failure while building or launching the tab is only logged, never rethrown.
            logger.warning("HealthConnect: com.eltano.PermissionsRationaleActivity exception. Cannot request permissions: " + e);

            finish();
        }
    }
}
