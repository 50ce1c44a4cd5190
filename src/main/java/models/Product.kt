/*
 * Serializable pairing of a date string with a list of ProductData entries.
 */
package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("app.valdetec.cyretra.models.Product")
data class Product(
    val date: String,
    val data: List<ProductData>,
)
