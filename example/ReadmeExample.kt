/*
 * Walks the SDK once from start to sync against a local API server. It authenticates with the
 * server's one client pair, creates jane and switches on IWS, makes Google Fit her source, stores
 * Fit points for one day and sends that day. Each step needs the ones before it.
 */
package example

import apiserver.ApiServer
import app.selrotec.SdkFacade
import app.selrotec.addDeviceGoogleAccount
import app.selrotec.awaitOnMain
import app.selrotec.inBackground
import app.selrotec.storeFitPoint
import app.selrotec.uploadGoogleFit
import com.google.android.gms.fitness.data.DataType
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.LocalDate
import kotlinx.datetime.atTime
import model.AuthParams
import models.InitParam
import models.SyncBioData
import models.SyncRequest
import models.SyncResponse
import models.ToggleIWSRequest
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The README's example: Robolectric's application plays the app, with its activity, the device's
 * Google account and the sign-in screen's answer, and the API server replacement runs on loopback.
 */
@RunWith(RobolectricTestRunner::class)
class ReadmeExample {

    @Test
    fun run() = runBlocking {
        // The client id and secret in this map are the pair that authenticate uses below.
        val server = ApiServer(mapOf("example-client" to "example-secret")).start()
        SdkFacade.setLogLevel("Warn")

        SdkFacade.init(RuntimeEnvironment.getApplication(), InitParam { result, error ->
            println("init: ${result ?: error}")
        })
        SdkFacade.authenticate(AuthParams(server.url, "example-client", "example-secret"))
        println("authenticated as: ${SdkFacade.getAppId()}")
        println("created: ${SdkFacade.requestWithKey("jane")}")
        println("toggled IWS: ${SdkFacade.query(ToggleIWSRequest("jane", true))}")

        addDeviceGoogleAccount("jane@example.com")
        uploadGoogleFit("jane")
        println("fetched: ${SdkFacade.requestByKey("jane")}")

        val day = LocalDate(2026, 3, 2)
        // storeFitPoint reads the account signed in by uploadGoogleFit, so points can be stored
        // only after that call.
        storeFitPoint(DataType.TYPE_STEP_COUNT_DELTA, day.atTime(9, 0), 60, 4200)
        // The list index is the hour, so the four readings fall at 00:00 to 03:00, one minute
        // each.
        listOf(64, 58, 61, 75).forEachIndexed { hour, bpm -> storeFitPoint(DataType.TYPE_HEART_RATE_BPM, day.atTime(hour, 0), 1, bpm) }
        storeFitPoint(DataType.TYPE_SLEEP_SEGMENT, LocalDate(2026, 3, 1).atTime(23, 30), 400, 5)
        // Google Fit answers on the main thread: the app syncs from a coroutine off it.
        val synced = inBackground {
            // Start and end are both day, so the one manualSleep value covers that single day.
            SdkFacade.sendBatch(
                SyncRequest("jane", null, SyncBioData("female", 61.0, 168.0, LocalDate(1990, 5, 1)), day, day, emptyList(), listOf(6.5)),
            )
        }.awaitOnMain() as SyncResponse
        synced.data.forEach { println("synced: $it") }
        server.stop()
    }
}
