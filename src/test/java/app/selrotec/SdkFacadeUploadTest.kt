/*
 * Checks, for each upload path of the facade, whether the chosen data source ends up stored on the
 * API server for a new user, and which exception a failed sign-in, a missing callback or an
 * unsupported source raises.
 */
package app.selrotec

import android.content.Intent
import errors.AuthFailedException
import kotlinx.coroutines.runBlocking
import models.SetDataSourceRequest
import models.UserResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SdkFacadeUploadTest {
    /**
     * Built anew for each test, so every test starts the SDK, authenticates and registers its own
     * user.
     */
    private val user = startWithNewUser()

    private fun storedSource() = runBlocking { (SdkFacade.requestByKey(user) as UserResponse).dataSource }

    @Test
    fun googleFitSignsInWithTheDeviceAccount() {
        addDeviceGoogleAccount("ann@example.com")
        uploadGoogleFit(user)

        assertEquals("google_sdk", storedSource())
    }

    @Test
    fun aCancelledGoogleFitSignInFails() {
        assertThrows(AuthFailedException::class.java) { uploadGoogleFit(user) }
        assertNull(storedSource())
    }

    @Test
    fun garminIsAuthorisedInTheBrowser() {
        uploadGarmin(user, garminCallback())

        assertEquals("garmin", storedSource())
    }

    @Test
    fun garminFailsWhenTheAppComesBackWithoutTheCallback() {
        assertThrows(AuthFailedException::class.java) { uploadGarmin(user, Intent()) }
    }

    @Test
    fun appleAndUnknownSourcesAreRefusedBeforeAnyRequest() {
        for (source in listOf("apple", "strava")) {
            assertThrows(IllegalArgumentException::class.java) {
                runBlocking { SdkFacade.upload(SetDataSourceRequest(user, source)) }
            }
        }
        // The server stores any source name it is sent, so a null here shows neither name reached
        // it.
        assertNull(storedSource())
    }
}
