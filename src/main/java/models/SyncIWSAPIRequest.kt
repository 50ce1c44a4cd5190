package models

import fp.m_2
import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

/**
 * EncodeDefault is experimental API; NEVER omits a null data even when the format encodes
 * defaults.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class SyncIWSAPIRequest(
    val externalUserId: String,
    val startDate: m_2,
    val endDate: m_2,
    // Written only when present
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val data: List<IWSHealthData>? = null
)
