package example

import apiserver.ApiServer
import app.selrotec.SdkFacade
import kotlinx.coroutines.runBlocking
import model.AuthParams
import models.InitParam
import models.ToggleIWSRequest
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The README's example: Robolectric's application plays the app, and the API server replacement
 * runs on loopback.
 */
@RunWith(RobolectricTestRunner::class)
class ReadmeExample {

    @Test
    fun run() = runBlocking {
        val server = ApiServer(mapOf("example-client" to "example-secret")).start()
        SdkFacade.setLogLevel("Warn")

        SdkFacade.init(RuntimeEnvironment.getApplication(), InitParam { result, error ->
            println("init: ${result ?: error}")
        })
        SdkFacade.authenticate(AuthParams(server.url, "example-client", "example-secret"))
        println("authenticated as: ${SdkFacade.getAppId()}")
        println("created: ${SdkFacade.requestWithKey("jane")}")
        println("toggled IWS: ${SdkFacade.query(ToggleIWSRequest("jane", true))}")
        println("fetched: ${SdkFacade.requestByKey("jane")}")
        server.stop()
    }
}
