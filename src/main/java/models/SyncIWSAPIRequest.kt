/*
 * A serializable request body that pairs an externalUserId with a startDate to endDate range and
 * optional health data.
 */
package models

import kotlinx.datetime.LocalDate
import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

/**
 * The opt-in is needed because EncodeDefault is experimental API.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class SyncIWSAPIRequest(
    val externalUserId: String,
    val startDate: LocalDate,
    val endDate: LocalDate,
    // Written only when present
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val data: List<IWSHealthData>? = null
)
