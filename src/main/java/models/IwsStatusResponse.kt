/*
 * Serializable status record; every field is nullable, so decoding accepts null for the enabled
 * flag, dates or source.
 */
package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("app.valdetec.cyretra.models.IWSStatusResponse")
data class IwsStatusResponse(
    val isEnabled: Boolean?,
    val startDate: String?,
    val endDate: String?,
    val dataSource: String?,
)
