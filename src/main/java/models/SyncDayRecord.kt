/*
 * Serializable record of one user's metrics for one date; step, heart, calorie, sleep, stress and
 * pulse values accept null, while stressDurationData and bioAgeReduction cannot be null.
 */
package models

import kotlinx.datetime.LocalDate
import kotlinx.serialization.Serializable

@Serializable
data class SyncDayRecord(
	val date: LocalDate,
	val appUserId: String,
	val steps: Int?,
	val rhr: Int?,
	val kcal: Int?,
	val sleep: Double?,
	val stress: Double?,
	val pulse: Double?,
	val stressDurationData: StressDurationData,
	val bioAgeReduction: Double,
	val id: String?,
)
