/*
 * Lets the set-up path store credentials and then confirm them as validated.
 */
package app.context

interface ContextInitializer {
    fun initialize(clientId: String, clientSecret: String, deviceId: String)

    fun markValidated()
}
