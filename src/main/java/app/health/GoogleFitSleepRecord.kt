package app.health

import fp.p_2

/**
 * The session spans startDate to endDate, and its value is kept as a String.
 */
data class GoogleFitSleepRecord(
    val startDate: p_2,
    val endDate: p_2,
    val value: String
)
