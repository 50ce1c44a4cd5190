/*
 * A kotlinx-serializable record of one day's metrics for one appUserId, where only date, appUserId
 * and stressDurationData are required.
 */
package models

import kotlinx.datetime.LocalDate
import kotlinx.serialization.Serializable

@Serializable
data class SyncDayRecordRemote(
    val date: LocalDate,
    val appUserId: Int,
    val steps: Int?,
    val rhr: Int?,
    val kcal: Int?,
    val sleep: Double?,
    val stress: Double?,
    val pulse: Double?,
    val stressDurationData: StressDurationData,
    val bioAgeReduction: Double?,
    val id: String?
)
