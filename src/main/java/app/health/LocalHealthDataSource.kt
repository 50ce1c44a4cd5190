package app.health

import kotlinx.datetime.LocalDate

interface LocalHealthDataSource {
    /**
     * Fetches sync state from local source
     */
    suspend fun fetchSyncState()

    /**
     * Fetches daily records from the local source over a specified time period.
     *
     * @param start The start of the period.
     * @param end The end of the period.
     * @return data source result.
     */
    suspend fun fetchDailyRecords(start: LocalDate, end: LocalDate): DataSourceResult
}
