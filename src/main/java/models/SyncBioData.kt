/*
 * Serializable gender, weight, height and birth date, nested in SyncAPIRequest as bioData.
 */
package models

import kotlinx.datetime.LocalDate
import kotlinx.serialization.Serializable

@Serializable
data class SyncBioData(
	val gender: String,
	val weight: Double,
	val height: Double,
	val dateOfBirth: LocalDate,
)
