/*
 * Declares a suspending check of a client ID and secret.
 */
package app.selrotec

interface Auth {
    suspend fun validate(clientId: String, secret: String)
}
