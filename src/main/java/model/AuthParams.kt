package model

/**
 * [apiUrl] is the API server's base URL; [userId] and [userToken] are the client id and secret.
 */
data class AuthParams(
    val apiUrl: String,
    val userId: String,
    val userToken: String,
)
