package models

import kotlinx.serialization.Serializable

@Serializable
data class SyncResponseRemote(
    val data: List<SyncDayRecordRemote>
) {

    /**
     * Maps each remote record in order, turning the numeric appUserId into its toString text.
     */
    fun toSyncResponse(): SyncResponse {
        return SyncResponse(
            data.map {
            // A null bioAgeReduction becomes 0.0, so missing and zero reductions look identical.
            SyncDayRecord(it.date,
                it.appUserId.toString(),it.steps, it.rhr, it.kcal,
                    it.sleep,it.stress,it.pulse,it.stressDurationData,
                it.bioAgeReduction ?: 0.0, it.id)
            }
        )
    }
}
