package h1

import models.BaseResponse
import models.IwsStatusResponse
import models.ToggleIWSRequest
import models.UserResponse

/**
 * Contract for user operations against the remote API. All methods suspend and must be called from
 * a coroutine. Each documents IllegalArgumentException for a blank user ID and ApiException for a
 * failed request, so callers should handle both. An ApiException reaching the caller has already
 * been handled by the implementation and is passed on unchanged, not wrapped.
 */
interface UserManager {
    /**
     * Fetches the IWS status for a specific user.
     *
     * @param userId The unique identifier of the user for whom the IWS status is to be fetched.
     * This parameter is required and cannot be empty or blank.
     * @return An instance of [IwsStatusResponse] containing the IWS status for the specified user.
     *
     * @throws IllegalArgumentException If the userId is blank.
     * @throws ApiException If the request fails.
     */
    suspend fun fetchUserIWSStatus(userId: String): IwsStatusResponse

    /**
     * Fetches details for a specific user.
     *
     * @param userId The unique identifier of the user whose details are to be fetched.
     * This parameter is required and cannot be empty or blank.
     * @return A [UserResponse] object containing the details of the specified user.
     *
     * @throws IllegalArgumentException If the userId is blank.
     * @throws ApiException If the request fails.
     */
    suspend fun fetchUserDetails(userId: String): UserResponse

    /**
     * Creates a new user with the provided user ID.
     *
     * @param userId The unique identifier of the user to be created.
     * This parameter is required and cannot be empty or blank.
     * @return A [UserResponse] object containing details of the created user.
     *
     * @throws IllegalArgumentException If the userId is blank.
     * @throws ApiException If the request fails.
     */
    suspend fun createUser(userId: String): UserResponse

    /**
     * Toggles the IWS setting for a specified user.
     *
     * @param request A [ToggleIWSRequest] containing:
     *  - externalUserId: The unique identifier of the user for whom the IWS setting is to be toggled.
     *  - isEnabled: Whether to enable or disable IWS for the user.
     * @return The [BaseResponse] returned for the request.
     *
     * @throws IllegalArgumentException If the externalUserId is blank.
     * @throws ApiException If the request fails.
     */
    suspend fun toggleUserIWS(request: ToggleIWSRequest): BaseResponse
}
