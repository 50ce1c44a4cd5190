package app.selrotec

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.ComponentActivity
import com.google.android.gms.auth.api.signin.SignInActivity
import errors.AuthFailedException
import kotlinx.coroutines.runBlocking
import models.SetDataSourceRequest
import models.UserResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SdkFacadeUploadTest {
    private val application = RuntimeEnvironment.getApplication()
    private val user = "user-${System.nanoTime()}"

    @Before
    fun createUser() {
        startAuthenticatedSdk()
        runBlocking { SdkFacade.requestWithKey(user) }
    }

    private fun storedSource() = runBlocking { (SdkFacade.requestByKey(user) as UserResponse).dataSource }

    /**
     * Grants the permissions the SDK asks for, then answers its sign-in with the stand-in's screen.
     */
    private fun playGoogleFitSignIn(activity: ComponentActivity) {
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
    }

    @Test
    fun googleFitSignsInWithTheDeviceAccount() {
        shadowOf(AccountManager.get(application)).addAccount(Account("ann@example.com", "com.google"))
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

        val upload = inBackground { SdkFacade.upload(SetDataSourceRequest(user, "google_sdk")) }
        playGoogleFitSignIn(activity)
        upload.awaitOnMain()

        assertEquals("google_sdk", storedSource())
    }

    @Test
    fun aCancelledGoogleFitSignInFails() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

        val upload = inBackground { SdkFacade.upload(SetDataSourceRequest(user, "google_sdk")) }
        playGoogleFitSignIn(activity)

        assertThrows(AuthFailedException::class.java) { upload.awaitOnMain() }
        assertNull(storedSource())
    }

    private fun uploadGarminAndReturn(returnIntent: Intent) {
        val upload = inBackground { SdkFacade.upload(SetDataSourceRequest(user, "garmin")) }
        val browser = awaitOnMain { shadowOf(application).nextStartedActivity }
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(server.url.removeSuffix("/"), "${browser.data!!.scheme}://${browser.data!!.authority}")
        Robolectric.buildActivity(ComponentActivity::class.java, returnIntent).setup()
        upload.awaitOnMain()
    }

    @Test
    fun garminIsAuthorisedInTheBrowser() {
        uploadGarminAndReturn(Intent(Intent.ACTION_VIEW, Uri.parse("healthsdk.${application.packageName}://auth")))

        assertEquals("garmin", storedSource())
    }

    @Test
    fun garminFailsWhenTheAppComesBackWithoutTheCallback() {
        assertThrows(AuthFailedException::class.java) { uploadGarminAndReturn(Intent()) }
    }

    @Test
    fun appleAndUnknownSourcesAreRefusedBeforeAnyRequest() {
        for (source in listOf("apple", "strava")) {
            assertThrows(IllegalArgumentException::class.java) {
                runBlocking { SdkFacade.upload(SetDataSourceRequest(user, source)) }
            }
        }
        assertNull(storedSource())
    }
}
