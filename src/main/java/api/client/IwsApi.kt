/*
 * Declares the three IWS server calls: a user's status, a sync that returns warnings, and
 * switching IWS on or off.
 */
package api.client

import models.BaseResponse
import models.IwsStatusResponse
import models.IwsSyncResult
import models.SyncIWSAPIRequest
import models.ToggleIWSRequest

interface IwsApi {
    suspend fun fetchUserIWSStatus(externalUserId: String): IwsStatusResponse

    suspend fun syncIWS(request: SyncIWSAPIRequest): IwsSyncResult

    suspend fun toggleIWS(request: ToggleIWSRequest): BaseResponse
}
