/*
 * Serializable wrapper that holds the sync day records as a list under data.
 */
package models

import kotlinx.serialization.Serializable

@Serializable
data class SyncResponse(
    val data: List<SyncDayRecord>
)
