package models

import kotlinx.datetime.LocalDate

data class IwsRequest(
    val externalUserId: String,
    val startDate: LocalDate,
    val endDate: LocalDate,
) : AbstractDataSource() {
    override fun first(): LocalDate = endDate

    override fun second(): LocalDate = startDate
}
