package models

import kotlinx.datetime.LocalDate

/**
 * One sync of a user's days from [startDate] to [endDate]; [manualSleep] holds one value per day.
 */
data class SyncRequest(
    val externalUserId: String,
    val referenceString: String?,
    val bioData: SyncBioData,
    val startDate: LocalDate,
    val endDate: LocalDate,
    val products: List<Product>,
    val manualSleep: List<Double>?,
) : AbstractDataSource() {
    override fun end(): LocalDate = endDate

    override fun start(): LocalDate = startDate
}
