/*
 * Validates requests, looks up a user's data source through the user manager, picks a retriever
 * from the factory, formats health data with it, and posts the result through the API client. Each
 * public suspend entry point first calls sdkContext.ensureInitialized, then runs its require
 * checks, then makes remote calls. setDataSource runs local authentication for device sources
 * before registering the source, then browser authentication if the server returns a pending
 * state. Known API error codes are turned into dedicated exceptions; other ApiExceptions are
 * logged and rethrown.
 */
package app.health

import api.client.ApiClient
import browser.BrowserAuthenticator
import co.touchlab.kermit.Logger
import app.context.SdkContext
import errors.ApiException
import errors.AuthException
import errors.AuthFailedException
import errors.BamException
import errors.IllegalDataSourceException
import errors.NoDataSourceException
import models.CommonHealthData
import models.GarminBackfillRequest
import models.GarminBackfillResponse
import models.IWSHealthData
import models.IwsRequest
import models.IwsStatusResponse
import models.IwsSyncResult
import models.SetDataSourceApiResponse
import models.SetDataSourceRequest
import models.SyncAPIRequest
import models.SyncIWSAPIRequest
import models.SyncRequest
import models.SyncResponse
import models.UserResponse
import kotlinx.datetime.LocalDate
import kotlinx.datetime.daysUntil
import platform.Platform
import h1.UserManager

/**
 * Holds only injected collaborators and no mutable state of its own, so calls on one instance do
 * not share data between requests.
 */
class DataSourceManager(
    private val logger: Logger,
    private val sdkContext: SdkContext,
    private val apiClient: ApiClient,
    private val browserAuth: BrowserAuthenticator,
    private val platform: Platform,
    private val localDataSource: LocalHealthDataSource,
    private val userManager: UserManager,
    private val dataRetrieverFactory: DataSourceFactory
) {

    /**
     * Compares the platform name case-insensitively, so "Android" with "apple" throws. Any other
     * pair passes, including null, "fitbit" and "garmin" on either platform.
     */
    fun checkPlatformSupport(dataSource: String?) {
        if (platform.name.lowercase() == "android" && dataSource == "apple") {
            throw IllegalArgumentException("Apple Health is not supported on Android.")
        }
        if (platform.name.lowercase() == "ios" && dataSource == "google_sdk") {
            throw IllegalArgumentException("Google Fit is not supported on iOS.")
        }
    }

    /**
     * Reports and logs an ApiException, then rethrows the same exception. Other exception types
     * pass through without reporting.
     */
    internal suspend fun fetchUserIWSStatus(externalUserId: String): IwsStatusResponse {
        return try {
            userManager.fetchUserIWSStatus(externalUserId)
        } catch (e: ApiException) {
            e.report()
            logger.e(e) { "DataSourceManager: Failed to get user iws data." }
            throw e
        }
    }

    /**
     * Copies the user id and dates unchanged, and passes data through even when it is null.
     */
    fun buildIwsRequest(request: IwsRequest, data: List<IWSHealthData>?): SyncIWSAPIRequest =
        SyncIWSAPIRequest(
            externalUserId = request.externalUserId,
            startDate = request.startDate,
            endDate = request.endDate,
            data = data
        )

    /**
     * A null, empty or whitespace-only referenceString becomes null. A non-blank one is kept
     * untrimmed, so "abc " stays "abc ". manualSleep is not copied into the API request.
     */
    fun buildSyncRequest(request: SyncRequest, data: List<CommonHealthData>?): SyncAPIRequest =
        SyncAPIRequest(
            externalUserId = request.externalUserId,
            referenceString = if (request.referenceString?.trim().isNullOrEmpty()) null else request.referenceString,
            bioData = request.bioData,
            startDate = request.startDate,
            endDate = request.endDate,
            data = data,
            products = request.products
        )

    /**
     * Uses the same report, log and rethrow handling as fetchUserIWSStatus. sync calls it to learn
     * the user's current data source.
     */
    internal suspend fun getUserData(externalUserId: String): UserResponse {
        return try {
            userManager.fetchUserDetails(externalUserId)
        } catch (e: ApiException) {
            e.report()
            logger.e(e) { "DataSourceManager: Failed to get user data." }
            throw e
        }
    }

    /**
     * Checks a non-blank id and date order, fetches the user, and only calls the backfill endpoint
     * when the stored source is "garmin".
     */
    suspend fun requestGarminBackfill(request: GarminBackfillRequest): GarminBackfillResponse {
        sdkContext.ensureInitialized()
        require(request.externalUserId.isNotBlank()) {
            "externalUserId cannot be blank."
        }

        // Equal start and end dates pass, so a one-day range is accepted.
        require(request.startDate <= request.endDate) {
            "startDate cannot be after endDate."
        }

        val userData = try {
            userManager.fetchUserDetails(request.externalUserId)
        } catch (e: ApiException) {
            e.report()
            logger.e(e) { "DataSourceManager: Failed to get user data." }
            throw e
        }

        // A null stored data source also fails this check, because null is not equal to "garmin".
        if (userData.dataSource != "garmin") {
            throw IllegalDataSourceException("user data source must be garmin to execute garmin backfill.")
        }

        return try {
            apiClient.requestGarminBackfill(request)
        } catch (e: ApiException) {
            e.report()
            // Codes are checked in order: duplicated, then bam_error, then no_data_source. A
            // mapped code is reported but not logged, and the original ApiException is replaced.
            if (e.hasError("backfill_duplicated")) {
                throw IllegalDataSourceException("duplicated garmin backfill on the same user is not allowed.")
            }

            if (e.hasError("bam_error")) {
                throw BamException()
            }

            if (e.hasError("no_data_source")) {
                throw NoDataSourceException()
            }

            logger.e(e) { "DataSourceManager: Failed to request garmin backfill." }
            throw e
        }
    }

    suspend fun setDataSource(request: SetDataSourceRequest) {
        sdkContext.ensureInitialized()
        require(request.externalUserId.isNotBlank()) {
            "externalUserId cannot be blank."
        }
        // Only these four identifiers are accepted. The platform check below then rejects a device
        // source on the wrong operating system.
        require(
            request.dataSource == "apple" ||
            request.dataSource == "google_sdk" ||
            request.dataSource == "fitbit" ||
            request.dataSource == "garmin"
        ) {
            "invalid data source: ${request.dataSource}"
        }
        checkPlatformSupport(request.dataSource)

        // For the two on-device sources, fetchSyncState is called before contacting the server,
        // and an AuthException from it is rethrown as AuthFailedException. As a result, a failed
        // local permission stops the call before the source is registered remotely.
        if (request.dataSource == "apple" || request.dataSource == "google_sdk") {
            try {
                logger.i { "DataSourceManager: Performing local authentication for ${request.dataSource}." }
                localDataSource.fetchSyncState()
            } catch (e: AuthException) {
                logger.e(e) { "DataSourceManager: Failed to authenticate with Google Fit." }
                throw AuthFailedException(e.message ?: "failed to authenticate with Google Fit.")
            }
        }

        // An ApiException from registering the source is reported, logged and rethrown as
        // AuthFailedException, so callers see a single failure type for both registration and
        // authentication.
        try {
            val response: SetDataSourceApiResponse = apiClient.setDataSource(request)

            // A pending remote source is authorized by the user in the browser
            if (response.status == "pending_auth" && response.authUrl != null) {
                logger.i { "DataSourceManager: Performing remote authentication for ${request.dataSource}." }
                // The callback scheme is built from the platform id, so an id of "x" gives
                // "healthsdk.x".
                val callbackScheme = "healthsdk.${platform.id}"
                val authenticated = browserAuth.authenticate(response.authUrl, callbackScheme)
                // A false result is treated as a failure, and it includes the case where the user
                // closes the browser flow.
                if (!authenticated) {
                    logger.e { "DataSourceManager: Failed to authenticate with remote data source." }
                    throw AuthFailedException("failed to authenticate with remote data source. It may be due to user canceling the authentication process. Please contact support if this persists.")
                }
            }
        } catch (e: ApiException) {
            e.report()
            logger.e(e) { "DataSourceManager: Failed to update user data source." }
            throw AuthFailedException(e.message ?: "failed to authenticate with remote data source.")
        }
    }

    /**
     * Validates the request, resolves the user's source, formats health data with the matching
     * retriever, and posts it. For a range where daysUntil is 2, which covers three calendar days,
     * a non-null manualSleep must hold exactly 3 entries.
     */
    suspend fun sync(request: SyncRequest): SyncResponse {
        sdkContext.ensureInitialized()
        require(request.externalUserId.isNotBlank()) {
            "externalUserId cannot be blank."
        }
        require(request.startDate <= request.endDate) {
            "startDate cannot be after endDate."
        }
        // Gender must match exactly, so "Male" fails.
        require(request.bioData.gender == "male" || request.bioData.gender == "female") {
            "gender can only be 'male' or 'female'."
        }
        require(request.bioData.weight > 0) {
            "weight must be greater than 0."
        }
        require(request.bioData.height > 0) {
            "height must be greater than 0."
        }
        // A null manualSleep skips the size check. Otherwise its size must equal the value
        // from startDate to endDate plus one.
        require(
            request.manualSleep == null ||
            request.manualSleep.size == request.startDate.daysUntil(request.endDate) + 1
        ) {
            "manualSleep has to be null or list size has to be the same as number of days from startDate to endDate"
        }
        val userData = getUserData(request.externalUserId)
        val dataSource = userData.dataSource
        checkPlatformSupport(dataSource)
        // A null source is replaced with an empty string before it reaches the factory.
        val dataSourceClient = dataRetrieverFactory.createDataSource(dataSource ?: "", localDataSource)
        val healthData = dataSourceClient.formatHealthData(request)
        val apiRequest = buildSyncRequest(request, healthData)
        return try {
            // Maps bam_error and no_data_source to dedicated exceptions. Any other ApiException is
            // logged and rethrown.
            apiClient.sync(apiRequest).toSyncResponse()
        } catch (e: ApiException) {
            e.report()
            if (e.hasError("bam_error")) {
                throw BamException()
            }
            if (e.hasError("no_data_source")) {
                throw NoDataSourceException()
            }
            logger.e(e) { "DataSourceManager: Failed to sync data." }
            throw e
        }
    }

    /**
     * Dates and the data source come from the server's status record rather than from the caller.
     * The sync only proceeds when that record is enabled and complete.
     */
    suspend fun syncIWS(externalUserId: String): IwsSyncResult {
        sdkContext.ensureInitialized()
        require(externalUserId.isNotBlank()) {
            "externalUserId cannot be blank."
        }
        val iwsStatus = fetchUserIWSStatus(externalUserId)

        // Comparing with true means a null isEnabled counts as disabled.
        require(iwsStatus.isEnabled == true) {
            "user IWS is not enabled."
        }
        val dataSource = iwsStatus.dataSource
        require(!dataSource.isNullOrBlank()) {
            "user data source cannot be blank."
        }
        val startDate = iwsStatus.startDate
        require(!startDate.isNullOrBlank()) {
            "start date cannot be blank."
        }
        val endDate = iwsStatus.endDate
        require(!endDate.isNullOrBlank()) {
            "end date cannot be blank."
        }
        // The dates are still strings at this point and are compared lexicographically, which
        // matches date order for ISO yyyy-MM-dd text.
        require(startDate <= endDate) {
            "startDate cannot be after endDate."
        }

        checkPlatformSupport(dataSource)
        val dataSourceClient = dataRetrieverFactory.createDataSource(dataSource, this.localDataSource)
        // LocalDate.parse throws on text that is not an ISO date. That can happen here, after the
        // platform check and the factory call have already run.
        val request = IwsRequest(
            externalUserId = externalUserId,
            startDate = LocalDate.parse(startDate),
            endDate = LocalDate.parse(endDate)
        )
        val healthData = dataSourceClient.formatIWSSyncHealthData(request)
        val apiRequest = buildIwsRequest(request, healthData)
        // Error mapping matches sync: bam_error and no_data_source get dedicated exceptions, and
        // other codes are logged and rethrown.
        return try {
            apiClient.syncIWS(apiRequest)
        } catch (e: ApiException) {
            e.report()
            if (e.hasError("bam_error")) {
                throw BamException()
            }
            if (e.hasError("no_data_source")) {
                throw NoDataSourceException()
            }
            logger.e(e) { "DataSourceManager: Failed to sync IWS data." }
            throw e
        }
    }

}
