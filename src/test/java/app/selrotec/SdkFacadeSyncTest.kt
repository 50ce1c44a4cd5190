/*
 * Checks sendBatch, fetchItem and submit end to end for Google Fit and Garmin users. Points are
 * stored in the Robolectric Fit history, and the data source is set up through the host helpers.
 * Calls that read Google Fit run in inBackground and are awaited with awaitOnMain.
 */
package app.selrotec

import com.google.android.gms.fitness.data.DataType
import errors.BamException
import errors.IllegalDataSourceException
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atTime
import kotlinx.datetime.minus
import kotlinx.datetime.plus
import kotlinx.datetime.todayIn
import models.GarminBackfillRequest
import models.GarminBackfillResponse
import models.IwsSyncResult
import models.SyncBioData
import models.SyncRequest
import models.SyncResponse
import models.ToggleIWSRequest
import models.WarningData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SdkFacadeSyncTest {
    /**
     * JUnit builds a new instance for each test, so each test gets a fresh user.
     */
    private val user = startWithNewUser()

    private fun syncRequest(start: LocalDate, end: LocalDate, manualSleep: List<Double>?) =
        SyncRequest(user, null, SyncBioData("female", 60.0, 170.0, LocalDate(1990, 1, 1)), start, end, emptyList(), manualSleep)

    /**
     * Runs the sync off the main thread, waits for it from the main thread and casts the result to
     * SyncResponse.
     */
    private fun sendBatch(request: SyncRequest) = inBackground { SdkFacade.sendBatch(request) }.awaitOnMain() as SyncResponse

    @Test
    fun sendBatchSendsEachGoogleFitDay() {
        addDeviceGoogleAccount("ann@example.com")
        uploadGoogleFit(user)
        val day = LocalDate(2026, 3, 2)
        storeFitPoint(DataType.TYPE_STEP_COUNT_DELTA, day.atTime(9, 0), 60, 1200)
        // The 300 steps from the user_input stream are left out of the expected 1200.
        storeFitPoint(DataType.TYPE_STEP_COUNT_DELTA, day.atTime(10, 0), 60, 300, stream = "user_input")
        // The readings 58, 60 and 62 are the three lowest of four, giving the expected resting
        // rate of 60.
        listOf(58, 60, 62, 90).forEachIndexed { hour, bpm -> storeFitPoint(DataType.TYPE_HEART_RATE_BPM, day.atTime(8 + hour, 0), 1, bpm) }
        // 90.5 is 20.5 above the twice-seen 70, and the record holds 20.
        listOf(70.0, 70.0, 90.5).forEachIndexed { hour, kcal -> storeFitPoint(DataType.TYPE_CALORIES_EXPENDED, day.atTime(8 + hour, 0), 60, kcal) }
        // A 450-minute segment from 23:00 the evening before gives day its 7.5 hours of sleep.
        storeFitPoint(DataType.TYPE_SLEEP_SEGMENT, day.minus(1, DateTimeUnit.DAY).atTime(23, 0), 450, 4)

        val records = sendBatch(syncRequest(day, day.plus(1, DateTimeUnit.DAY), listOf(6.0, 7.0))).data

        assertEquals(listOf(day, day.plus(1, DateTimeUnit.DAY)), records.map { it.date })
        assertEquals(listOf(1200, 0), records.map { it.steps })
        assertEquals(listOf(60, 0), records.map { it.rhr })
        assertEquals(listOf(20, 0), records.map { it.kcal })
        // Google Fit sleep is sent rather than the manual 6.0 and 7.0. The second day, with no
        // points, is all zeros.
        assertEquals(listOf(7.5, 0.0), records.map { it.sleep })
    }

    @Test
    fun sendBatchSendsTheManualSleepOfAGarminUser() {
        uploadGarmin(user, garminCallback())
        val day = LocalDate(2026, 3, 2)

        val records = sendBatch(syncRequest(day, day.plus(1, DateTimeUnit.DAY), listOf(6.5, 7.25))).data

        assertEquals(listOf(6.5, 7.25), records.map { it.sleep })
        // A Garmin user's records carry the manual sleep values and no steps.
        assertEquals(listOf(null, null), records.map { it.steps })
    }

    @Test
    fun sendBatchChecksItsInput() {
        val day = LocalDate(2026, 3, 2)
        val valid = syncRequest(day, day.plus(1, DateTimeUnit.DAY), null)
        // Each variant changes one field of valid. The one-value manualSleep for two days is
        // refused here, though NativeDataFormatter on its own accepts it.
        val invalid = listOf(
            valid.copy(externalUserId = " "),
            valid.copy(startDate = day.plus(2, DateTimeUnit.DAY)),
            valid.copy(bioData = valid.bioData.copy(gender = "other")),
            valid.copy(bioData = valid.bioData.copy(weight = 0.0)),
            valid.copy(bioData = valid.bioData.copy(height = 0.0)),
            valid.copy(manualSleep = listOf(7.0)),
        )
        for (request in invalid) {
            assertThrows(IllegalArgumentException::class.java) { sendBatch(request) }
        }
    }

    @Test
    fun fetchItemSyncsTheIwsWindowFromGoogleFit() {
        addDeviceGoogleAccount("ann@example.com")
        uploadGoogleFit(user)
        runBlocking { SdkFacade.query(ToggleIWSRequest(user, true)) }
        // today uses the system zone, as storeFitPoint does, so the points land on the intended
        // dates.
        val today = Clock.System.todayIn(TimeZone.currentSystemDefault())
        for (daysAgo in 0..3) {
            // Each day gets four readings, so its resting rate is the repeated value: 60 on the
            // three earlier days and 80 today.
            val rate = if (daysAgo == 0) 80 else 60
            listOf(rate, rate, rate, rate + 10).forEachIndexed { hour, bpm ->
                storeFitPoint(DataType.TYPE_HEART_RATE_BPM, today.minus(daysAgo, DateTimeUnit.DAY).atTime(hour, 30), 1, bpm)
            }
        }

        val result = inBackground { SdkFacade.fetchItem(user) }.awaitOnMain() as IwsSyncResult

        // The one expected warning is for today, at medium.
        assertEquals(listOf(WarningData(today.toString(), "medium")), result.data)
    }

    @Test
    fun submitBackfillsAGarminUser() {
        uploadGarmin(user, garminCallback())

        val response = runBlocking { SdkFacade.submit(GarminBackfillRequest(user, LocalDate(2026, 1, 1), LocalDate(2026, 1, 31))) }

        assertTrue(response is GarminBackfillResponse)
    }

    @Test
    fun submitMapsItsRefusals() {
        val month = GarminBackfillRequest(user, LocalDate(2026, 1, 1), LocalDate(2026, 1, 31))
        // With no data source set, submit is refused as an illegal source.
        assertThrows(IllegalDataSourceException::class.java) { runBlocking { SdkFacade.submit(month) } }

        uploadGarmin(user, garminCallback())
        assertThrows(BamException::class.java) {
            // A range from January 1 to June 1 makes the data source refuse with BamException.
            runBlocking { SdkFacade.submit(month.copy(endDate = LocalDate(2026, 6, 1))) }
        }
        runBlocking { SdkFacade.submit(month) }
        // Repeating the month that just succeeded is refused, so the successful submit must come
        // first.
        assertThrows(IllegalDataSourceException::class.java) { runBlocking { SdkFacade.submit(month) } }
    }
}
