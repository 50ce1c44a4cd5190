/*
 * Declares the calls the SDK makes to its API server. It adds user, data-source, authentication,
 * Garmin backfill and sync requests to the IWS calls it inherits.
 */
package api.client

import models.CreateUserRequest
import models.GarminBackfillRequest
import models.GarminBackfillResponse
import models.InitResponse
import models.SetDataSourceApiResponse
import models.SetDataSourceRequest
import models.SyncAPIRequest
import models.SyncResponseRemote
import models.UserResponse
import models.ValidateRequest

/**
 * The SDK's API server. Every call throws [errors.ApiException] when the request fails.
 */
interface ApiClient : IwsApi {
    /**
     * Changes the base URL that later calls go to; the account test points it at local servers.
     */
    fun setApiUrl(apiUrl: String)

    suspend fun createUser(request: CreateUserRequest): UserResponse

    suspend fun setDataSource(request: SetDataSourceRequest): SetDataSourceApiResponse

    suspend fun fetchUser(externalUserId: String): UserResponse

    suspend fun auth(request: ValidateRequest): InitResponse

    suspend fun requestGarminBackfill(request: GarminBackfillRequest): GarminBackfillResponse

    suspend fun sync(request: SyncAPIRequest): SyncResponseRemote
}
