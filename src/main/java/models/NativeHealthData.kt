/*
 * Serializable health metrics where all five values are non-null Doubles without defaults, so
 * decoding requires each one.
 */
package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("app.valdetec.cyretra.models.NativeHealthData")
data class NativeHealthData(
    val steps: Double,
    val calories: Double,
    val rhr: Double,
    val sleep: Double,
    val pulse: Double,
)
