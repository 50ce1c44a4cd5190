/*
 * Checks that PermissionsRationaleActivity, once created, opens the privacy page as a white Custom
 * Tab and finishes, and still finishes when nothing can open the page.
 */
package com.eltano

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionsRationaleActivityTest {

    @Test
    fun opensThePrivacyPageInAWhiteCustomTabAndFinishes() {
        val activity = Robolectric.buildActivity(PermissionsRationaleActivity::class.java).create().get()

        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        // The whole Uri is compared, locale included, so any change to the page's path or query
        // fails here.
        assertEquals(Uri.parse("https://privacy.example/tenants/1/privacies/locations/1?locale=zh-HK"), opened.data)
        assertEquals(Color.WHITE, opened.getIntExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, 0))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun finishesWhenNoBrowserCanOpenThePage() {
        // Robolectric then throws when a started intent resolves to no activity, which stands for
        // a device without a browser.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)

        val activity = Robolectric.buildActivity(PermissionsRationaleActivity::class.java).create().get()

        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(activity.isFinishing)
    }
}
