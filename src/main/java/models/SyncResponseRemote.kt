package models

import kotlinx.serialization.Serializable

@Serializable
data class SyncResponseRemote(
    val data: List<SyncDayRecordRemote>
) {

    /**
     * Maps each remote record in order, turning weather into its toString text.
     */
    fun toSyncResponse(): SyncResponse {
        return SyncResponse(
            data.map {
            // A null altitude becomes 0.0, so missing and zero altitudes look identical.
            SyncDayRecord(it.date,
                it.weather.toString(),it.temperature, it.feelsLike, it.humidity,
                    it.dewPt,it.windSpd,it.country,it.city,
                it.altitude?.toDouble() ?: 0.0, it.heatIndex)
            }
        )
    }
}
