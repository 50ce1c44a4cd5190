package app.health

import fp.m_2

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
    suspend fun fetchDailyRecords(start: m_2, end: m_2): DataSourceResult
}
