/*
 * Turns the browser round trip into one suspending call by watching the application's activity
 * lifecycle, while a launcher opens the page.
 */
package browser

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import co.touchlab.kermit.Logger
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Waits, after opening the browser, for the next activity of the app to resume: the flow succeeded
 * when that activity was opened on the callback scheme, and failed when the user came back without it.
 */
class DefaultBrowserAuthenticator(
    private val logger: Logger,
    private val context: Context,
    private val launcher: BrowserLauncher,
) : BrowserAuthenticator {

    override suspend fun authenticate(url: String, callbackScheme: String): Boolean {
        // The context's application context must be an Application, or this cast throws.
        val application = context.applicationContext as Application
        return suspendCancellableCoroutine { cont ->
            val callbacks = object : Application.ActivityLifecycleCallbacks {
                override fun onActivityResumed(activity: Activity) {
                    // Unregistering first means only the first resumed activity answers, so the
                    // continuation is resumed just once.
                    application.unregisterActivityLifecycleCallbacks(this)
                    // A missing intent, data or scheme gives null, which never equals
                    // callbackScheme, so the call returns false.
                    val scheme = activity.intent?.data?.scheme
                    logger.i { "Browser: returned to $activity on scheme $scheme" }
                    cont.resume(scheme == callbackScheme)
                }

                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
                override fun onActivityStarted(activity: Activity) {}
                override fun onActivityPaused(activity: Activity) {}
                override fun onActivityStopped(activity: Activity) {}
                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
                override fun onActivityDestroyed(activity: Activity) {}
            }
            // The listener is registered before the browser opens, so an early return to the app
            // is still caught. Cancelling the call removes it.
            application.registerActivityLifecycleCallbacks(callbacks)
            cont.invokeOnCancellation { application.unregisterActivityLifecycleCallbacks(callbacks) }
            logger.i { "Browser: opening $url" }
            launcher.launch(context, url)
        }
    }
}
