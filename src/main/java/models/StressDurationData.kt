/*
 * Serializable stress durations for the low, medium, high and rest levels, each of which may be
 * null on its own.
 */
package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("app.valdetec.cyretra.models.StressDurationData")
data class StressDurationData(
    val low: Double?,
    val high: Double?,
    val rest: Double?,
    val medium: Double?
)
