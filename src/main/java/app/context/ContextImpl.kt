/*
 * Holds the client credentials and whether they were validated. initialize stores them,
 * markValidated confirms them, and appId reads them only once they are confirmed.
 */
package app.context

import errors.NotInitializedException

class ContextImpl : SdkContext, ContextInitializer {
    private var credentials: Triple<String, String, String>? = null
    private var validated = false

    override fun initialize(clientId: String, clientSecret: String, deviceId: String) {
        credentials = Triple(clientId, clientSecret, deviceId)
        // New credentials clear any earlier validation, so they must be validated again before
        // appId works.
        validated = false
    }

    override fun markValidated() {
        validated = true
    }

    override fun ensureInitialized() {
        if (!validated) throw NotInitializedException()
    }

    override fun hasCredentials(): Boolean = credentials != null

    override fun credentials(): Triple<String, String, String> = credentials ?: throw NotInitializedException()

    override val appId: String
        get() {
            ensureInitialized()
            return credentials().first
        }
}
