/*
 * Serializable CommonHealthData subclass whose only field overrides manualSleep as a nullable
 * Double.
 */
package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("app.valdetec.cyretra.models.ManualHealthData")
data class ManualHealthData(
    override val manualSleep: Double?,
): CommonHealthData()
