package app.selrotec

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Intent
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.SignInActivity
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.data.DataPoint
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataSource
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Value
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import models.SetDataSourceRequest
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The host's part of a data source's set-up: the app's activity, the device's Google account, the
 * permission dialog, the sign-in screen and the browser's return.
 */
fun addDeviceGoogleAccount(name: String) {
    shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(Account(name, "com.google"))
}

/**
 * Sets [user]'s source to Google Fit from a new activity of the app, granting the permissions the
 * SDK asks for and answering its sign-in with the stand-in's screen.
 */
fun uploadGoogleFit(user: String): ComponentActivity {
    val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    val upload = inBackground { SdkFacade.upload(SetDataSourceRequest(user, "google_sdk")) }
    val asked = awaitOnMain { shadowOf(activity).lastRequestedPermission }
    activity.onRequestPermissionsResult(
        asked.requestCode,
        asked.requestedPermissions,
        IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED },
    )
    val signIn = awaitOnMain {
        shadowOf(activity).nextStartedActivityForResult?.takeIf { it.intent.component?.className == SignInActivity::class.java.name }
    }
    val screen = Robolectric.buildActivity(SignInActivity::class.java, signIn.intent).create().get()
    shadowOf(activity).receiveResult(signIn.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    upload.awaitOnMain()
    return activity
}

/**
 * Sets [user]'s source to Garmin; the browser comes back to the app with [returnIntent].
 */
fun uploadGarmin(user: String, returnIntent: Intent) {
    val application = RuntimeEnvironment.getApplication()
    val upload = inBackground { SdkFacade.upload(SetDataSourceRequest(user, "garmin")) }
    val browser = awaitOnMain { shadowOf(application).nextStartedActivity }
    assertEquals(Intent.ACTION_VIEW, browser.action)
    assertEquals(server.url.removeSuffix("/"), "${browser.data!!.scheme}://${browser.data!!.authority}")
    Robolectric.buildActivity(ComponentActivity::class.java, returnIntent).setup()
    upload.awaitOnMain()
}

fun garminCallback(): Intent =
    Intent(Intent.ACTION_VIEW, android.net.Uri.parse("healthsdk.${RuntimeEnvironment.getApplication().packageName}://auth"))

/**
 * Stores one Google Fit point of [type] from [start], [minutes] long, in the signed-in account's history.
 */
fun storeFitPoint(type: DataType, start: LocalDateTime, minutes: Int, value: Number, stream: String = "watch") {
    val application = RuntimeEnvironment.getApplication()
    val source = DataSource.Builder().setAppPackageName("com.example.watch").setDataType(type).setStreamName(stream).build()
    val from = start.toInstant(TimeZone.currentSystemDefault()).toEpochMilliseconds()
    val point = DataPoint(source, from, from + minutes * 60_000L, Value(value))
    Fitness.getHistoryClient(application, GoogleSignIn.getLastSignedInAccount(application)!!).insertData(DataSet(listOf(point)))
}
