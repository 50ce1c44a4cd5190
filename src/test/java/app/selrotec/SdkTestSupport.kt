package app.selrotec

import apiserver.ApiServer
import kotlinx.coroutines.runBlocking
import model.AuthParams
import models.InitParam
import models.InitResult
import org.junit.Assert.assertNull
import org.koin.core.context.stopKoin
import org.robolectric.RuntimeEnvironment

/**
 * Robolectric keeps static state across tests but gives each one a new Application: every facade
 * test starts the SDK anew on its own Application.
 */
fun startSdk(): InitResult? {
    SdkFacade::class.java.getDeclaredField("initialized").apply { isAccessible = true }.set(SdkFacade, false)
    stopKoin()
    var result: InitResult? = null
    SdkFacade.init(RuntimeEnvironment.getApplication(), InitParam { initResult, error ->
        assertNull(error)
        result = initResult
    })
    return result
}

const val CLIENT_ID = "client-1"
const val CLIENT_SECRET = "secret-1"

val server: ApiServer by lazy { ApiServer(mapOf(CLIENT_ID to CLIENT_SECRET)).start() }

/**
 * A started SDK, authenticated against the API server replacement.
 */
fun startAuthenticatedSdk() {
    startSdk()
    runBlocking { SdkFacade.authenticate(AuthParams(server.url, CLIENT_ID, CLIENT_SECRET)) }
}
