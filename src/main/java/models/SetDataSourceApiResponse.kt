/*
 * Serializable response holding a status text and an optional auth URL.
 */
package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When authUrl is missing from the input it decodes as an empty string, but an explicit null stays
 * null.
 */
@Serializable
@SerialName("app.valdetec.cyretra.models.SetDataSourceAPIResponse")
data class SetDataSourceApiResponse (
    val status: String,
    val authUrl: String? = ""
)
