/*
 * Serializable request body holding an external user id, an optional reference, bio data, a
 * start/end date range, optional health data and products.
 */
package models

import kotlinx.datetime.LocalDate
import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

/**
 * The opt-in is needed because EncodeDefault is an experimental kotlinx.serialization API.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class SyncAPIRequest(
	val externalUserId: String,
	val referenceString: String?,
	val bioData: SyncBioData,
	val startDate: LocalDate,
	val endDate: LocalDate,
	// only written when present
	@EncodeDefault(EncodeDefault.Mode.NEVER)
	val data: List<CommonHealthData>? = null,
	val products: List<Product>,
)
