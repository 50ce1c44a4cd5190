/*
 * Checks that NativeDataFormatter turns a local source's daily rows into one HealthData per
 * requested day.
 */
package app.health

import kotlinx.coroutines.runBlocking
import kotlinx.datetime.LocalDate
import models.HealthData
import models.SyncBioData
import models.SyncRequest
import org.junit.Assert.assertEquals
import org.junit.Test

class NativeDataFormatterTest {

    @Test
    fun roundsEachDayScalesPulseAndFillsMissingDaysWithZero() {
        val day = LocalDate(2026, 3, 2)
        fun row(value: Double) = mapOf(day to DataSourceRow(day, value))
        val local = object : LocalHealthDataSource {
            override suspend fun fetchSyncState() {}
            // Rows exist only for day; the five values map in order to steps, kcal, rhr, sleep and
            // pulse.
            override suspend fun fetchDailyRecords(start: LocalDate, end: LocalDate) =
                DataSourceResult(row(1234.567), row(20.125), row(61.333), row(7.0), row(0.01234))
        }
        val request = SyncRequest(
            "ann", null, SyncBioData("female", 60.0, 170.0, LocalDate(1990, 1, 1)),
            day, LocalDate(2026, 3, 3), emptyList(), listOf(6.5),
        )

        val data = runBlocking { NativeDataFormatter(local).formatHealthData(request) }

        // Values round to two decimals, and pulse 0.01234 becomes 1.23. The one manualSleep value
        // goes to the first day, while the second day gets zeros and null.
        assertEquals(
            listOf(
                HealthData(steps = 1234.57, kcal = 20.12, rhr = 61.33, sleep = 7.0, pulse = 1.23, manualSleep = 6.5),
                HealthData(steps = 0.0, kcal = 0.0, rhr = 0.0, sleep = 0.0, pulse = 0.0, manualSleep = null),
            ),
            data,
        )
    }
}
