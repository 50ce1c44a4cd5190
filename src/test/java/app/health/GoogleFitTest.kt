/*
 * Checks the daily figures GoogleFit derives from a faked history: active calories, resting heart
 * rate and sleep. Each test builds a History whose fetch methods return fixed lists whatever dates
 * are asked for. It then runs fetchDailyRecords for day and next and compares only the values per
 * date.
 */
package app.health

import co.touchlab.kermit.Logger
import co.touchlab.kermit.loggerConfigInit
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.atTime
import org.junit.Assert.assertEquals
import org.junit.Test

class GoogleFitTest {
    private val day = LocalDate(2026, 3, 2)
    private val next = LocalDate(2026, 3, 3)

    /**
     * Every range query returns the same list and steps are always empty, so any split by date
     * comes from GoogleFit.
     */
    private class History(
        val calories: List<GoogleFitRecord> = emptyList(),
        val heartRates: List<GoogleFitRecord> = emptyList(),
        val sleep: List<SleepRecord> = emptyList(),
    ) : RemoteHealthDataSource {
        override suspend fun fetchPermissions() {}
        override suspend fun fetchRecords(start: LocalDate, end: LocalDate) = calories
        override suspend fun fetchSleepSessions(start: LocalDateTime, end: LocalDateTime) = sleep
        override suspend fun fetchStepRecords(start: LocalDate, end: LocalDate) = emptyList<GoogleFitRecord>()
        override suspend fun fetchHeartRateRecords(start: LocalDate, end: LocalDate) = heartRates
    }

    private fun daily(history: History) =
        runBlocking { GoogleFit(Logger(loggerConfigInit()), history).fetchDailyRecords(day, next) }

    /**
     * A record spans the hour from :00 to :59 on the given date.
     */
    private fun record(date: LocalDate, hour: Int, value: Double, manual: Boolean = false) =
        GoogleFitRecord(date.atTime(hour, 0), date.atTime(hour, 59), value, manual)

    private fun values(rows: Map<LocalDate, DataSourceRow>) = rows.mapValues { it.value.value }

    @Test
    fun activeCaloriesAreTheAmountsAboveTheRestingValue() {
        // The manual 30 is left out: the expected 3.0 is 8 less the twice-seen 5.
        val mostCommon = History(calories = listOf(5.0, 8.0, 5.0, 30.0).mapIndexed { hour, kcal -> record(day, hour, kcal, manual = kcal == 30.0) })
        assertEquals(mapOf(day to 3.0), values(daily(mostCommon).calories))

        // With no value repeated, the expected 2.5 is 12.5 less the lowest reading, 10, and 10.005
        // adds nothing.
        val allDifferent = History(calories = listOf(10.0, 12.5, 10.005).mapIndexed { hour, kcal -> record(next, hour, kcal) })
        assertEquals(mapOf(next to 2.5), values(daily(allDifferent).calories))
    }

    @Test
    fun restingHeartRateIsTheMeanOfTheThreeLowestOnDaysWithMoreThanThree() {
        val history = History(
            heartRates = listOf(70.0, 50.0, 60.0, 55.0, 90.0).mapIndexed { hour, bpm -> record(day, hour, bpm) } +
                listOf(40.0, 41.0, 42.0).mapIndexed { hour, bpm -> record(next, hour, bpm) },
        )

        // On day, the three lowest readings, 50, 55 and 60, average 55. Next has only three
        // readings and gets no entry.
        assertEquals(mapOf(day to 55.0), values(daily(history).rhr))
    }

    @Test
    fun sleepCountsLightDeepAndRemOnceAndGivesAfternoonNightsToTheNextDay() {
        val eve = LocalDate(2026, 3, 1)
        val history = History(
            sleep = listOf(
                SleepRecord(eve.atTime(22, 0), day.atTime(2, 0), "Light"),
                SleepRecord(day.atTime(1, 0), day.atTime(3, 0), "Deep"),
                SleepRecord(day.atTime(3, 0), day.atTime(4, 0), "Awake"),
                SleepRecord(day.atTime(4, 0), day.atTime(5, 10), "REM"),
                SleepRecord(day.atTime(13, 0), day.atTime(14, 0), "Light"),
            ),
        )

        // Light, deep and REM merge into 22:00 to 03:00 plus 04:00 to 05:10, which is 370 minutes
        // or 6.17 hours, shown as 6.2. The awake hour is dropped, and the 13:00 light session
        // counts 1.0 for next.
        assertEquals(mapOf(day to 6.2, next to 1.0), values(daily(history).sleep))
    }
}
