/*
 * Checks the account side of SdkFacade against server: log levels, authentication, user creation
 * and lookup. It also checks how the API client turns failed HTTP exchanges into ApiException
 * codes. Each test starts the SDK itself, with or without authentication, and reaches the client
 * and loggers through Koin's global context.
 */
package app.selrotec

import api.client.ApiClient
import co.touchlab.kermit.Logger
import co.touchlab.kermit.LoggerConfig
import co.touchlab.kermit.Severity
import com.sun.net.httpserver.HttpServer
import errors.ApiException
import errors.AuthException
import errors.NotInitializedException
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import model.AuthParams
import models.ToggleIWSRequest
import models.UserResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SdkFacadeAccountTest {

    @Test
    fun setLogLevelReachesEverySdkLogger() {
        startSdk()
        // The lower-case "error" still matches, because the level name is compared ignoring case.
        SdkFacade.setLogLevel("error")

        val koin = GlobalContext.get()
        assertEquals(Severity.Error, koin.get<Logger>().config.minSeverity)
        assertEquals(Severity.Error, koin.get<LoggerConfig>().minSeverity)
        // The shared logger config outlives this test, so the level is set back to Verbose for the
        // tests that follow.
        SdkFacade.setLogLevel("Verbose")
    }

    @Test
    fun authenticateValidatesTheClientAndGivesItsAppId() {
        startAuthenticatedSdk()

        assertEquals(CLIENT_ID, SdkFacade.getAppId())
    }

    @Test
    fun aWrongSecretIsAnAuthException() {
        startSdk()

        assertThrows(AuthException::class.java) {
            runBlocking { SdkFacade.authenticate(AuthParams(server.url, CLIENT_ID, "wrong")) }
        }
        // A refused secret leaves the SDK unvalidated, so getAppId still throws.
        assertThrows(NotInitializedException::class.java) { SdkFacade.getAppId() }
    }

    @Test
    fun createsFetchesAndTogglesAUser() = runBlocking {
        startAuthenticatedSdk()

        val created = SdkFacade.requestWithKey("ann") as UserResponse
        assertTrue(created.isNewlyCreated)
        // A second requestWithKey for the same key returns the existing user, not a new one.
        assertFalse((SdkFacade.requestWithKey("ann") as UserResponse).isNewlyCreated)

        SdkFacade.query(ToggleIWSRequest("ann", true))
        val fetched = SdkFacade.requestByKey("ann") as UserResponse
        assertEquals(created.id, fetched.id)
        assertTrue(fetched.isIWSEnabled)
    }

    @Test
    fun userCallsCheckInitializationThenInput() {
        startSdk()
        // Before authentication, even a blank key gives NotInitializedException, so the
        // initialisation check runs before the input check.
        assertThrows(NotInitializedException::class.java) { runBlocking { SdkFacade.requestWithKey(" ") } }

        startAuthenticatedSdk()
        assertThrows(IllegalArgumentException::class.java) { runBlocking { SdkFacade.requestByKey(" ") } }
        val unknown = assertThrows(ApiException::class.java) { runBlocking { SdkFacade.requestByKey("nobody") } }
        assertTrue(unknown.hasError("user_not_found"))
    }

    @Test
    fun serverErrorsAfterRetriesEnvelopesWithoutErrorsAndRefusedConnectionsBecomeApiErrors() {
        startSdk()
        val client = GlobalContext.get().get<ApiClient>()
        var attempts = 0
        val failing = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // The catch-all context answers 503 with no body and counts each attempt.
            createContext("/") { attempts++; it.sendResponseHeaders(503, -1); it.close() }
            // The JDK server picks the longest matching path, so only bob's lookup reaches this
            // 400 envelope, which has no errors list.
            createContext("/api/v1/users/bob") {
                val envelope = """{"success":false}""".toByteArray()
                it.responseHeaders.add("Content-Type", "application/json")
                it.sendResponseHeaders(400, envelope.size.toLong())
                it.responseBody.use { body -> body.write(envelope) }
            }
            start()
        }
        try {
            client.setApiUrl("http://127.0.0.1:${failing.address.port}")
            val serverError = assertThrows(ApiException::class.java) { runBlocking { client.fetchUser("ann") } }
            assertTrue(serverError.hasError("internal_server_error"))
            // Three attempts reach the server before the 503 answers become internal_server_error.
            assertEquals(3, attempts)
            assertThrows(ApiException::class.java) { runBlocking { client.fetchUser("bob") } }
        } finally {
            failing.stop(0)
        }

        // Opening and closing a socket on port 0 yields a local port with nothing listening, so
        // the connection is refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        client.setApiUrl("http://127.0.0.1:$closedPort")
        val refused = assertThrows(ApiException::class.java) { runBlocking { client.fetchUser("ann") } }
        assertTrue(refused.hasError("network_error"))
    }
}
