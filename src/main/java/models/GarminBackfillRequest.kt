package models

import kotlinx.datetime.LocalDate
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Object model class that contains the date range for subscription backfilling of Garmin health sources for a user.
 *
 * @property externalUserId The id of the user to backfill data for.
 * @property startDate The start date to backfill data for.
 * @property endDate The end date to backfill data for.
 */
@Serializable
@SerialName("app.valdetec.cyretra.models.GarminBackfillRequest")
data class GarminBackfillRequest(
    val externalUserId: String,
    val startDate: LocalDate,
    val endDate: LocalDate,
)
