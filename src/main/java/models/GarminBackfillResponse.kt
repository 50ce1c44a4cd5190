package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Object model class for the response to a Garmin backfill request. It carries no fields.
 */
@Serializable
@SerialName("app.valdetec.cyretra.models.GarminBackfillResponse")
class GarminBackfillResponse
