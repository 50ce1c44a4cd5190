package h1

import api.client.ApiClient
import app.context.SdkContext
import errors.ApiException
import models.BaseResponse
import models.CreateUserRequest
import models.IwsStatusResponse
import models.ToggleIWSRequest
import models.UserResponse
import co.touchlab.kermit.Logger

/**
 * Every operation runs the same sequence: check SDK initialization, validate input, call the API
 * client, then log. ApiException failures are logged at Error, reported and rethrown unchanged, so
 * callers still receive the original exception.
 */
class UserManagerImpl(
    private val logger: Logger,
    private val sdkContext: SdkContext,
    private val apiClient: ApiClient
) : UserManager {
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
    override suspend fun fetchUserIWSStatus(userId: String): IwsStatusResponse {
        // Runs before input validation, so the initialization check takes precedence over a blank
        // user ID.
        sdkContext.ensureInitialized()

        require(userId.isNotBlank()) { "User ID cannot be empty" }

        // Each log call is guarded by the configured minimum severity, so filtered messages are
        // never built or processed.
        logger.d { "Begin fetching user details" }

        // Only ApiException is logged and reported here; any other exception from the client
        // propagates without either.
        try {
            val fetched = apiClient.fetchUserIWSStatus(userId)
            // The guard also keeps the response's string form from being built when Info is
            // filtered out.
            logger.i { "User IWS status fetched: $fetched" }
            return fetched
        } catch (e: ApiException) {
            logger.e(e) { "User IWS Fetching: Error while fetching user IWS status" }
            // Report first, then rethrow the same instance so the caller's catch still sees
            // ApiException.
            e.report()
            throw e
        }
    }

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
    override suspend fun fetchUserDetails(userId: String): UserResponse {
        sdkContext.ensureInitialized()

        require(userId.isNotBlank()) { "User ID cannot be empty" }

        logger.d { "Begin fetching user details" }

        try {
            val fetched = apiClient.fetchUser(userId)
            logger.i { "User details fetched: $fetched" }
            return fetched
        } catch (e: ApiException) {
            logger.e(e) { "User Details Fetching: Error while fetching user details" }
            e.report()
            throw e
        }
    }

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
    override suspend fun createUser(userId: String): UserResponse {
        sdkContext.ensureInitialized()

        require(userId.isNotBlank()) { "User ID cannot be empty" }

        logger.d { "Begin creating new user" }

        try {
            // The bare ID is wrapped in a CreateUserRequest because the client takes a request
            // object.
            val created = apiClient.createUser(CreateUserRequest(userId))
            logger.i { "New user details: $created" }
            return created
        } catch (e: ApiException) {
            logger.e(e) { "User Creation: Error while creating new user" }
            e.report()
            throw e
        }
    }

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
    override suspend fun toggleUserIWS(request: ToggleIWSRequest): BaseResponse {
        sdkContext.ensureInitialized()

        require(request.externalUserId.isNotBlank()) { "User ID cannot be empty" }
        // requireNotNull throws IllegalArgumentException, so a missing isEnabled fails before any
        // request is sent.
        requireNotNull(request.isEnabled) {"Enable parameter cannot be empty"}

        logger.d { "Toggle IWS setting for user" }

        try {
            // Unlike the other operations, a successful toggle returns the response without an
            // Info log.
            return apiClient.toggleIWS(request)
        } catch (e: ApiException) {
            logger.e(e) { "User IWS Toggle: Error while updating user IWS setting" }
            e.report()
            throw e
        }
    }
}
