/*
 * Serializable sealed root for health data; each concrete variant must define a nullable
 * manualSleep.
 */
package models

import kotlinx.serialization.Serializable

@Serializable
sealed class CommonHealthData {
    abstract val manualSleep: Double?
}
