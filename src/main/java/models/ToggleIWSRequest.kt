/*
 * Serializable request body naming an external user and the isEnabled flag.
 */
package models

import kotlinx.serialization.Serializable

@Serializable
data class ToggleIWSRequest(val externalUserId: String,
                            val isEnabled: Boolean)
