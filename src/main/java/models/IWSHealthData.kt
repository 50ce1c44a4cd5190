package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Object model class that represents IWS health data.
 *
 * @property rhr Value that refers to the Resting Heart Rate.
 * @property sleep Value that refers to the user's sleep data.
 */
@Serializable
@SerialName("app.valdetec.cyretra.models.IWSHealthData")
data class IWSHealthData(
    val rhr: Double,
    val sleep: Double
)
