package app.context

interface SdkContext {
    /**
     * Throws [errors.NotInitializedException] until the client credentials have been validated.
     */
    fun ensureInitialized()

    fun hasCredentials(): Boolean

    /**
     * Client id, client secret and device id.
     */
    fun credentials(): Triple<String, String, String>

    /**
     * The validated client id.
     */
    val appId: String
}
