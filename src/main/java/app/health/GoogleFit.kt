package app.health

import co.touchlab.kermit.Logger
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.plus
import kotlinx.datetime.toInstant
import kotlin.math.round

/**
 * Handles getting/syncing data from Google Fit
 */
class GoogleFit(
    private val logger: Logger,
    private val googleFitRetriever: RemoteHealthDataSource,
) : LocalHealthDataSource {

    override suspend fun fetchSyncState() {
        googleFitRetriever.fetchPermissions()
    }

    override suspend fun fetchDailyRecords(start: LocalDate, end: LocalDate): DataSourceResult {
        fetchSyncState()
        logger.i { "GoogleFit: Getting data from $start to $end" }

        return DataSourceResult(
                steps = getStepData(start, end),
                calories = getCaloriesData(start, end),
                rhr = getRestingHeartRateData(start, end),
                sleep = getSleepData(start, end),
                null
            )
    }

    private suspend fun getCaloriesData(start: LocalDate, end: LocalDate): Map<LocalDate, DataSourceRow> {
        val records = googleFitRetriever.fetchRecords(start, end)
            .filterNot { it.isManualValue }
        // maxBy below throws on an empty collection, so empty input must return early.
        if (records.isEmpty()) {
            return mapOf()
        }

        // The resting calories per day are the most commonly recorded value,
        // or the first record's value when no value occurs more than once
        val mostCommonValue = records.groupBy { it.value }.asIterable().maxBy { it.value.size }.value[0].value
        // With ties, maxBy keeps the first group in encounter order. Example: values 5, 5, 8 give
        // a resting value of 5, so the 8 record adds 3. Records less than 0.01 above the resting
        // value, or below it, add nothing.
        val oneRestingDay = records.groupBy { it.value }.any { it.value.size > 1 }
        val restingCaloriesPerDay = if (oneRestingDay) mostCommonValue else records.first().value
        return records
            // Report only parts of the day that were above the resting value as active calories
            .filter { it.value - restingCaloriesPerDay >= 0.01 }
            // group records by date
            .groupBy { it.startDate.date }
            // map each record to the sum
            .map {
                DataSourceRow(
                    date = it.key,
                    value = it.value.sumOf { record -> record.value - restingCaloriesPerDay }
                )
            }
            .associateBy { it.date }
    }

    private suspend fun getRestingHeartRateData(start: LocalDate, end: LocalDate): Map<LocalDate, DataSourceRow> {
        return googleFitRetriever.fetchHeartRateRecords(start, end)
            // group records by date
            .groupBy { it.startDate.date }
            // average the 3 lowest heart rate readings of the day, if there are more than 3
            .map {
                // With 3 or fewer readings the empty list gives 0.0 / 0 = NaN, which the > 0
                // filter drops, so that day is left out.
                val values = if (it.value.size > 3) {
                    // Ascending order, so take(3) keeps the lowest readings.
                    it.value.sortedWith(ValueComparator()).take(3)
                } else {
                    listOf()
                }
                DataSourceRow(
                    date = it.key,
                    value = values.sumOf { it.value } / values.size,
                )
            }.filter {
                // ignore 0 values
                it.value > 0
            }.associateBy { it.date }
    }

    /**
     * Gets the amount of sleep someone has had each night.
     * Only the Light, Deep and REM sleep stages are counted.
     */
    private suspend fun getSleepData(start: LocalDate, end: LocalDate): Map<LocalDate, DataSourceRow> {
        // Query from noon the day before start to noon on end, so a night that begins the evening
        // before start is fetched and matches the day rule below.
        val queryStart = LocalDateTime(start.plus(-1, DateTimeUnit.DAY), LocalTime(12, 0, 0, 0))
        val queryEnd = LocalDateTime(end, LocalTime(12, 0, 0, 0))

        val sortedRecords = googleFitRetriever.fetchSleepSessions(queryStart, queryEnd)
            .filter {
                // Matching is exact and case-sensitive, and any other stage value is dropped.
                it.value == "Light" || it.value == "Deep" || it.value == "REM"
            }
            .sortedWith(StartTimeComparator())

        return sortedRecords
            // calculate duration in seconds + attach the day it belongs to
            .mapIndexed { index, record ->
                // if the previous record overlaps this one, start counting where the previous one ended
                val safeStart = when {
                    // This relies on the list being sorted by start time and only trims against
                    // the immediately previous record. A record that lies wholly inside the
                    // previous one yields a negative span, which coerceAtLeast(0) turns into 0
                    // seconds.
                    index > 0 && sortedRecords[index - 1].endDate > record.startDate -> {
                        sortedRecords[index - 1].endDate
                    }
                    else -> record.startDate
                }

                // calculate the duration
                val duration = (record.endDate.toInstant(TimeZone.UTC) - safeStart.toInstant(TimeZone.UTC))
                    .inWholeSeconds
                    .coerceAtLeast(0)


                // sleep that starts at or after noon belongs to the next day
                val day = when (safeStart.hour >= 12) {
                    true -> safeStart.date.plus(1, DateTimeUnit.DAY)
                    false -> safeStart.date
                }

                DataSourceRow(
                    date = day,
                    value = duration.toDouble()
                )
            }
            // sum by date
            .groupBy { it.date }
            .map {
                // Example: 27500 s / 3600 = 7.638 h, times 10 is 76.38, which rounds to 76 and
                // gives 7.6 h.
                DataSourceRow(
                    date = it.key,
                    // sum seconds slept (calculated above)
                    // convert to hours, rounded to one decimal place
                    value = round(it.value.sumOf { record ->
                        record.value
                    } / 60 / 60 * 10) / 10
                )
            }.associateBy { it.date }
    }

    private suspend fun getStepData(start: LocalDate, end: LocalDate): Map<LocalDate, DataSourceRow> {
        return googleFitRetriever.fetchStepRecords(start, end)
            .filterNot { it.isManualValue }
            // group by day
            .groupBy { it.startDate.date }
            // sum records
            .map {
                DataSourceRow(
                date = it.key,
                value = it.value.sumOf { it.value }
            )
        }.associateBy { it.date }
    }

    /**
     * [Comparator] for a [GoogleFitRecord] that compares on the [GoogleFitRecord.value]
     */
    class ValueComparator : Comparator<GoogleFitRecord> {
        override fun compare(a: GoogleFitRecord, b: GoogleFitRecord): Int {
            return a.value.compareTo(b.value)
        }
    }

    /**
     * [Comparator] that compares on [SleepRecord.startDate]
     */
    class StartTimeComparator : Comparator<SleepRecord> {
        override fun compare(a: SleepRecord, b: SleepRecord): Int {
            return a.startDate.compareTo(b.startDate)
        }
    }
}
