/*
 * An IWS request over one user's date range, exposing its bounds as start and end.
 */
package models

import kotlinx.datetime.LocalDate

data class IwsRequest(
    val externalUserId: String,
    val startDate: LocalDate,
    val endDate: LocalDate,
) : AbstractDataSource() {
    override fun end(): LocalDate = endDate

    override fun start(): LocalDate = startDate
}
