/*
 * Models the JSON envelope of API answers. When a field is absent, data defaults to JsonNull and
 * errors to null.
 */
package api.client

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull

/**
 * The envelope of every API answer.
 */
@Serializable
data class APIResponse(
    val success: Boolean,
    val data: JsonElement = JsonNull,
    val errors: List<ErrorDetails>? = null,
)

@Serializable
data class ErrorDetails(
    val code: String,
    val message: String,
)
