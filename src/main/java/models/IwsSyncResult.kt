/*
 * A serialisable list of the warnings returned by an IWS sync.
 */
package models

import kotlinx.serialization.Serializable

@Serializable
data class IwsSyncResult(
    val data: List<WarningData>,
)
