/*
 * Serializable request body carrying only the external user id string.
 */
package models

import kotlinx.serialization.Serializable

@Serializable
data class CreateUserRequest(val externalUserId: String)
