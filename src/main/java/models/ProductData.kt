/*
 * Serializable product record in which id, sum assured and inception date are required, while
 * policy id, premium and warehouse flag may be null.
 */
package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("app.valdetec.cyretra.models.ProductData")
data class ProductData(
    val id: Int,
    val sumAssured: Double,
    val policyInceptionDate: String,
    val policyId: String?,
    val premiumAmount: Double?,
    val saveInWarehouse: Boolean?
)
