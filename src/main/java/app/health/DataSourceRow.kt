/*
 * One metric reading for a single date, held as a Double.
 */
package app.health

import kotlinx.datetime.LocalDate

data class DataSourceRow(
    val date: LocalDate,
    val value: Double
)
