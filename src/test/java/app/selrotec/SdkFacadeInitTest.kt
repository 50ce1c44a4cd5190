/*
 * Checks that init starts the SDK only once and that calls made before a successful init throw
 * NotInitializedException.
 */
package app.selrotec

import errors.NotInitializedException
import kotlinx.coroutines.runBlocking
import model.InitSuccess
import models.InitParam
import models.ToggleIWSRequest
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SdkFacadeInitTest {

    @Test
    fun initStartsTheGraphAndIgnoresASecondInit() {
        assertTrue(startSdk() is InitSuccess)

        // The callback fails the test if it runs, so a second init must return without calling
        // back.
        SdkFacade.init(RuntimeEnvironment.getApplication(), InitParam { _, _ -> fail("second init called back") })
    }

    @Test
    fun callsBeforeASuccessfulInitThrowNotInitialized() {
        stopSdk()

        // Both an IWS toggle and fetchItem throw while the SDK is stopped.
        assertThrows(NotInitializedException::class.java) { runBlocking { SdkFacade.query(ToggleIWSRequest("ann", true)) } }
        assertThrows(NotInitializedException::class.java) { runBlocking { SdkFacade.fetchItem("ann") } }
    }
}
