/*
 * Validates client credentials by storing them with the device ID through the context initializer,
 * calling the API client's auth endpoint, then marking the context validated; any failure is
 * logged and rethrown.
 */
package app.selrotec

import api.client.ApiClient
import app.context.ContextInitializer
import models.ValidateRequest
import platform.Platform
import co.touchlab.kermit.Logger

class AuthImpl(
    private val logger: Logger,
    private val platform: Platform,
    private val apiClient: ApiClient,
    private val contextInitializer: ContextInitializer,
) : Auth {

    override suspend fun validate(clientId: String, secret: String) {
        // Each log call runs only when the configured minimum severity is at or below its own level.
        logger.d { "Begin validating client credentials" }
        try {
            val deviceId = platform.deviceId()
            contextInitializer.initialize(
                clientId = clientId,
                clientSecret = secret,
                deviceId = deviceId,
            )
            apiClient.auth(ValidateRequest())
            // Reached only when auth returns without throwing, so a failed call never marks the
            // context validated.
            contextInitializer.markValidated()

            logger.i { "Client credentials validation completed." }
        } catch (throwable: Throwable) {
            logger.e(throwable) { "Error while validating client credentials" }
            // Rethrowing the same Throwable passes cancellation through unchanged.
            throw throwable
        }
    }
}
