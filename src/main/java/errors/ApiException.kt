package errors

import api.client.ErrorDetails
import app.factory.PlatformFactory
import co.touchlab.kermit.Logger

/**
 * A failed API request, carrying the errors the server (or the client) gave for it.
 */
class ApiException(
    val errors: List<ErrorDetails>,
    cause: Throwable? = null,
) : Exception(errors.joinToString { "${it.code}: ${it.message}" }, cause) {

    constructor(error: ErrorDetails, cause: Throwable? = null) : this(listOf(error), cause)

    private var reported = false

    fun hasError(code: String): Boolean = errors.any { it.code == code }

    /**
     * Logs the error; a second report of the same exception logs nothing.
     */
    fun report() {
        if (reported) return
        reported = true
        Logger(PlatformFactory.instance.logConfig(), "AcmeSDK").e(this) { "API error: $message" }
    }
}
