package app.health

import models.AbstractDataSource
import models.CommonHealthData
import models.HealthData
import models.IWSHealthData
import models.IwsRequest
import models.NativeHealthData
import models.SyncRequest
import app.health.util.DateIterator

class NativeDataFormatter(
    private val localDataSource: LocalHealthDataSource
) : HealthDataFormatter() {

    override suspend fun formatHealthData(syncRequest: SyncRequest): List<CommonHealthData> {
        val nativeData = populateNativeHealthInfo(syncRequest)
        return buildHealthData(syncRequest.manualSleep, nativeData)
    }

    override suspend fun formatIWSSyncHealthData(iwsRequest: IwsRequest): List<IWSHealthData> =
        toSyncRecords(populateNativeHealthInfo(iwsRequest))

    /**
     * A null nativeData gives an empty list. Manual sleep is matched to each entry by position, and an
     * index past the end of values gives a null manualSleep.
     */
    private fun buildHealthData(values: List<Double>?, nativeData: List<NativeHealthData>?) = (nativeData?: emptyList()).mapIndexed { index, nativeData ->
        HealthData(
            steps = nativeData.steps,
            kcal = nativeData.calories,
            rhr = nativeData.rhr,
            sleep = nativeData.sleep,
            pulse = nativeData.pulse,
            manualSleep = values?.getOrNull(index)
        )
    }

    /**
     * A null nativeData gives an empty list. Only rhr and sleep are carried over.
     */
    private fun toSyncRecords(nativeData: List<NativeHealthData>?) = (nativeData ?: emptyList()).map {
        IWSHealthData(
            rhr = it.rhr,
            sleep = it.sleep
        )
    }


    /**
     * Parses IWSRequest and fetches & rounds data accordingly.
     *
     * @param iwsRequest The iws request.
     * @return list of parsed data.
     */
    internal suspend fun populateNativeHealthInfo(
        iwsRequest: AbstractDataSource
    ): List<NativeHealthData> {
        val nativeData = mutableListOf<NativeHealthData>()
        // The DateIterator below uses the same start and end, so each date it yields can match a
        // key in the fetched maps.
        val response = localDataSource.fetchDailyRecords(iwsRequest.start(), iwsRequest.end())
        DateIterator(iwsRequest.start(), iwsRequest.end())
            .forEach { date ->
                val steps = roundToTwoDecimals(response.steps[date]?.value ?: 0.0)
                val calories = roundToTwoDecimals(response.calories[date]?.value ?: 0.0)
                val rhr = roundToTwoDecimals(response.rhr[date]?.value ?: 0.0)
                val sleep = roundToTwoDecimals(response.sleep[date]?.value ?: 0.0)

                // Pulse values are scaled by 100 before rounding.
                val pulse = roundToTwoDecimals((response.pulse?.get(date)?.value?: 0.0) * 100)

                nativeData.add(
                    NativeHealthData(
                        steps = steps,
                        calories = calories,
                        rhr = rhr,
                        sleep = sleep,
                        pulse = pulse
                    )
                )
            }
        return nativeData
    }

    // To round to two decimal places
    private fun roundToTwoDecimals(value: Double): Double {
        val factor = 100.0
        // kotlin.math.round sends halves to the even neighbour. For example, 1.2345 becomes 1.23,
        // and 0.125 becomes 12.5, then 12, then 0.12.
        return kotlin.math.round(value * factor) / factor
    }
}
