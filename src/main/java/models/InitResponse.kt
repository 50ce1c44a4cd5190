/*
 * Serializable class with no properties, registered under an explicit serial name.
 */
package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("app.valdetec.cyretra.models.InitResponse")
class InitResponse
