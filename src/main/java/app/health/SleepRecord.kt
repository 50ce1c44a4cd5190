/*
 * Holds one sleep session's start, end and text value.
 */
package app.health

import kotlinx.datetime.LocalDateTime

data class SleepRecord(
    val startDate: LocalDateTime,
    val endDate: LocalDateTime,
    val value: String
)
