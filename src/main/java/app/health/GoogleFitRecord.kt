package app.health

import kotlinx.datetime.LocalDateTime

/**
 * Wrapper for the data read out of a [RemoteHealthDataSource]
 */
data class GoogleFitRecord(
    val startDate: LocalDateTime,
    private val endDate: LocalDateTime,
    val value: Double,
    val isManualValue: Boolean,
)
