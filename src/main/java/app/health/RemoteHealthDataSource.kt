package app.health

import fp.m_2
import fp.p_2

/**
 * Sleep sessions take p_2 bounds and return their own record type, while the other fetches take
 * m_2 bounds and return GoogleFitRecord lists.
 */
interface RemoteHealthDataSource {

    suspend fun fetchPermissions()

    /**
     * Fetches records from the remote source over a specified time period.
     *
     * @param start The start of the period.
     * @param end The end of the period.
     * @return A list of records.
     */
    suspend fun fetchRecords(start: m_2, end: m_2): List<GoogleFitRecord>

    /**
     * Fetches sleep data from the remote source over a specified time period.
     *
     * @param start The start of the period.
     * @param end The end of the period.
     * @return A list of sleep records.
     */
    suspend fun fetchSleepSessions(start: p_2, end: p_2): List<GoogleFitSleepRecord>

    /**
     * Fetches steps data from the remote source over a specified time period.
     *
     * @param start The start of the period.
     * @param end The end of the period.
     * @return A list of steps records.
     */
    suspend fun fetchStepRecords(start: m_2, end: m_2): List<GoogleFitRecord>

    /**
     * Fetches heart rate data from the remote source over a specified time period.
     *
     * @param start The start of the period.
     * @param end The end of the period.
     * @return A list of heart rates records.
     */
    suspend fun fetchHeartRateRecords(start: m_2, end: m_2): List<GoogleFitRecord>

}
