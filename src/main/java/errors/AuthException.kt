/*
 * An authentication failure; the one-argument form takes its message from the cause.
 */
package errors

class AuthException(message: String?, cause: Throwable? = null) : Exception(message, cause) {
    constructor(cause: Throwable) : this(cause.message, cause)
}
