/*
 * Declares the two suspend formatting steps that each formatter supplies.
 */
package app.health

import models.CommonHealthData
import models.IWSHealthData
import models.IwsRequest
import models.SyncRequest

sealed class HealthDataFormatter {
    abstract suspend fun formatHealthData(syncRequest: SyncRequest): List<CommonHealthData>
    /**
     * A nullable result lets a formatter report no IWS data.
     */
    abstract suspend fun formatIWSSyncHealthData(iwsRequest: IwsRequest): List<IWSHealthData>?
}
