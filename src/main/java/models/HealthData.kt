package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Object model class that represents health data needed for the app.
 */
@Serializable
@SerialName("app.valdetec.cyretra.models.HealthData")
data class HealthData(
    val steps: Double,
    val kcal: Double,
    val rhr: Double,
    val sleep: Double,
    val pulse: Double,
    override val manualSleep: Double?,
) : CommonHealthData()
