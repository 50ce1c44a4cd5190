/*
 * Turns a sync request's manual sleep values into health data and gives no IWS data.
 */
package app.health

import models.ManualHealthData
import models.IWSHealthData
import models.IwsRequest
import models.SyncRequest

class DoubleHealthDataFormatter : HealthDataFormatter() {
    /**
     * A null manualSleep list yields an empty list.
     */
    override suspend fun formatHealthData(syncRequest: SyncRequest) =
        syncRequest.manualSleep?.map { ManualHealthData(it) } ?: emptyList()

    override suspend fun formatIWSSyncHealthData(iwsRequest: IwsRequest): List<IWSHealthData>? {
        return null
    }
}
