/*
 * Serializable request pairing an external user id with a data source name, both required and
 * non-null.
 */
package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("app.valdetec.cyretra.models.SetDataSourceRequest")
data class SetDataSourceRequest(val externalUserId: String, val dataSource: String)
