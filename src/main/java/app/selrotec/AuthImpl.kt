package app.selrotec

import api.client.ApiClient
import app.context.ContextInitializer
import models.ValidateRequest
import app.platform.Platform
import p1.j_2
import p1.q_2

class AuthImpl(
    private val logger: j_2,
    private val platform: Platform,
    private val apiClient: ApiClient,
    private val contextInitializer: ContextInitializer,
) : Auth {

    override suspend fun validate(clientId: String, secret: String) {
        // Each log call runs only when the level from logger.a().b() is at or below its own level.
        if (logger.a().b() <= q_2.Debug) {
            logger.b(q_2.Debug, logger.c(), null, "Begin validating client credentials")
        }
        try {
            val deviceId = platform.deviceId()
            // The context is filled before the request is sent; ValidateRequest() is built with no
            // arguments.
            contextInitializer.initialize(
                clientId = clientId,
                clientSecret = secret,
                deviceId = deviceId,
            )
            apiClient.validate(ValidateRequest())
            // Reached only if validate returns normally, so a failed call never marks the context
            // validated.
            contextInitializer.markValidated()

            if (logger.a().b() <= q_2.Info) {
                logger.b(
                    q_2.Info,
                    logger.c(),
                    null,
                    "Client credentials validation completed.",
                )
            }
        } catch (throwable: Throwable) {
            if (logger.a().b() <= q_2.Error) {
                logger.b(
                    q_2.Error,
                    logger.c(),
                    throwable,
                    "Error while validating client credentials",
                )
            }
            // Rethrowing the same Throwable keeps the original failure and lets cancellation
            // propagate.
            throw throwable
        }
    }
}
