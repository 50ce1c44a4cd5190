package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Object model class that represents potential warnings for the user and what level of severity they should take.
 *
 * @property warningDate Date the warning is relevant to.
 * @property warningLevel This refers to what severity the warning is.
 */
@Serializable
@SerialName("app.valdetec.cyretra.models.WarningData")
data class WarningData(
    val warningDate: String,
    val warningLevel: String,
)
