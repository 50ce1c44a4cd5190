package app.health

import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime

/**
 * Sleep sessions take LocalDateTime bounds and return their own record type, while the other fetches take
 * LocalDate bounds and return GoogleFitRecord lists.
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
    suspend fun fetchRecords(start: LocalDate, end: LocalDate): List<GoogleFitRecord>

    /**
     * Fetches sleep data from the remote source over a specified time period.
     *
     * @param start The start of the period.
     * @param end The end of the period.
     * @return A list of sleep records.
     */
    suspend fun fetchSleepSessions(start: LocalDateTime, end: LocalDateTime): List<SleepRecord>

    /**
     * Fetches steps data from the remote source over a specified time period.
     *
     * @param start The start of the period.
     * @param end The end of the period.
     * @return A list of steps records.
     */
    suspend fun fetchStepRecords(start: LocalDate, end: LocalDate): List<GoogleFitRecord>

    /**
     * Fetches heart rate data from the remote source over a specified time period.
     *
     * @param start The start of the period.
     * @param end The end of the period.
     * @return A list of heart rates records.
     */
    suspend fun fetchHeartRateRecords(start: LocalDate, end: LocalDate): List<GoogleFitRecord>

}
