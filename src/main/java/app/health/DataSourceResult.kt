/*
 * Groups per-day readings for each metric, keyed by date; only pulse may be null.
 */
package app.health

import kotlinx.datetime.LocalDate

data class DataSourceResult(
    val steps: Map<LocalDate, DataSourceRow>,
    val calories: Map<LocalDate, DataSourceRow>,
    val rhr: Map<LocalDate, DataSourceRow>,
    val sleep: Map<LocalDate, DataSourceRow>,
    val pulse: Map<LocalDate, DataSourceRow>?
)
