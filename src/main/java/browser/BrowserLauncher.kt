/*
 * Opens a URL in a browser from a given Android context.
 */
package browser

import android.content.Context

interface BrowserLauncher {
    fun launch(context: Context, url: String)
}
