package app.selrotec

import android.os.Looper
import apiserver.ApiServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import model.AuthParams
import models.InitParam
import models.InitResult
import org.junit.Assert.assertNull
import org.koin.core.context.stopKoin
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Leaves the facade as it is before a successful init.
 */
fun stopSdk() {
    SdkFacade::class.java.getDeclaredField("initialized").apply { isAccessible = true }.set(SdkFacade, false)
    stopKoin()
}

/**
 * Robolectric keeps static state across tests but gives each one a new Application: every facade
 * test starts the SDK anew on its own Application.
 */
fun startSdk(): InitResult? {
    stopSdk()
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

/**
 * A started, authenticated SDK and the id of a new user on the server.
 */
fun startWithNewUser(): String {
    startAuthenticatedSdk()
    return "user-${System.nanoTime()}".also { runBlocking { SdkFacade.requestWithKey(it) } }
}

/**
 * Runs [block] off the main thread, as an app's coroutine would, while the test plays the screens
 * on the main thread.
 */
fun <T> inBackground(block: suspend () -> T): Deferred<T> = CoroutineScope(Dispatchers.IO).async { block() }

/**
 * Idles the main looper until [condition] gives a value.
 */
fun <T : Any> awaitOnMain(condition: () -> T?): T {
    val deadline = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()?.let { return it }
        Thread.sleep(10)
    }
    throw AssertionError("timed out")
}

fun <T> Deferred<T>.awaitOnMain(): T {
    awaitOnMain { if (isCompleted) true else null }
    return runBlocking { await() }
}
