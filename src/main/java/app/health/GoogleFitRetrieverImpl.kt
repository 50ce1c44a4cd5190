/*
 * Reads heart rate, sleep, calorie and step history from Google Fit after getting runtime
 * permissions and a Google sign-in. The constructor registers application-wide activity lifecycle
 * callbacks. Each activity that implements ActivityResultCaller gets two result launchers when it
 * is created, and the callbacks track the activity that was most recently started or resumed.
 * fetchPermissions launches the permission request or sign-in through those launchers, then
 * suspends until the callbacks resume the stored continuation. It must succeed before any fetch
 * call, because readData needs the stored account; each fetch then builds a DataReadRequest whose
 * response ReadResponseCallback turns into records through a per-type mapper object.
 */
package app.health

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import errors.AuthException
import co.touchlab.kermit.Logger
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Scope
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.data.DataPoint
import com.google.android.gms.fitness.data.DataSource
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field
import com.google.android.gms.fitness.data.Value
import com.google.android.gms.fitness.request.DataReadRequest
import com.google.android.gms.fitness.result.DataReadResponse
import com.google.android.gms.tasks.OnSuccessListener
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.minus
import kotlinx.datetime.plus
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime
import java.util.WeakHashMap
import java.util.concurrent.TimeUnit
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Holds mutable state shared between the lifecycle callbacks and the suspend functions: the
 * pending continuations, the signed-in account, the two permission flags and the current activity
 * with its launchers.
 */
class GoogleFitRetrieverImpl(
    private val logger: Logger,
    private val application: Application,
) : RemoteHealthDataSource {

    /**
     * One pending flow at a time. A new call fails the stored continuation before replacing it,
     * and a result resumes and clears it, so each waiting call is resumed once.
     */
    private var signInContinuation: Continuation<Unit>? = null
    /**
     * Set by fetchPermissions just before the permission dialog is launched, and taken and cleared
     * by handlePermissionResult.
     */
    private var permissionContinuation: Continuation<Unit>? = null
    /**
     * Filled by getLastSignedInAccount in fetchPermissions or by a successful sign-in result.
     * readData asserts it is non-null, so a fetch made before it is set throws
     * NullPointerException.
     */
    private var signedInAccount: GoogleSignInAccount? = null
    /**
     * Both flags start false, so the first fetchPermissions call always requests permissions. A
     * flag changes only when its permission is a key in the result map.
     */
    private var activityPermissionGranted = false
    private var bodySensorsGranted = false

    /**
     * Assigned only in onActivityStarted and onActivityResumed. It is not reset when an activity
     * stops or is destroyed, so it keeps the last activity seen.
     */
    private var activity: Activity? = null
    /**
     * Weak keys let entries for collected activities disappear. fetchPermissions looks up the
     * launchers for the current activity here.
     */
    private val handlers = WeakHashMap<Activity, ActivityDetail>()

    init {
        // Registration happens once, in the constructor, so activities created before this object
        // exists get no launchers. fetchPermissions fails with AuthException while one of those
        // activities is current.
        application.registerActivityLifecycleCallbacks(object :
            Application.ActivityLifecycleCallbacks {

            // Returns without doing anything when no sign-in is pending. The continuation is
            // cleared before it is resumed, so a later result cannot resume it a second time.
            private fun handleSignInResult(result: ActivityResult) {
                val continuation = signInContinuation ?: return
                signInContinuation = null
                val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)
                try {
                    // getResult with ApiException::class rethrows a failed sign-in as
                    // ApiException. The waiting caller receives it wrapped in AuthException with
                    // the status code.
                    val account = task.getResult(ApiException::class.java)
                    logger.i { "GoogleFit: Login success. Account: ${account.email}" }

                    signedInAccount = account
                    continuation.resume(Unit)
                } catch (e: ApiException) {
                    logger.e { "GoogleFit: Login failed. Code: ${e.statusCode}" }
                    continuation.resumeWithException(AuthException("Login failed. Code: ${e.statusCode}", e))
                }
            }

            // Each of the two permissions updates its flag only when it is present in the result.
            // A map without a key leaves that flag as it was, and the key checked by contains
            // keeps the !! lookups from failing.
            private fun handlePermissionResult(permissions: Map<String, Boolean>) {
                if (permissions.contains(Manifest.permission.ACTIVITY_RECOGNITION)) {
                    activityPermissionGranted =
                        permissions[Manifest.permission.ACTIVITY_RECOGNITION]!!
                    if (activityPermissionGranted) {
                        logger.d { "GoogleFit: Activity permission granted: 'ACTIVITY_RECOGNITION'" }
                    } else {
                        logger.w { "GoogleFit: Activity permission denied: 'ACTIVITY_RECOGNITION'" }
                    }
                }

                if (permissions.contains(Manifest.permission.BODY_SENSORS)) {
                    bodySensorsGranted = permissions[Manifest.permission.BODY_SENSORS]!!

                    if (bodySensorsGranted) {
                        logger.d { "GoogleFit: Activity permission granted: 'BODY_SENSORS'" }
                    } else {
                        logger.w { "GoogleFit: Activity permission denied: 'BODY_SENSORS'" }
                    }
                }

                // Resumes normally even when permissions were denied, so fetchPermissions goes on
                // to sign-in whatever the flags hold.
                val continuation = permissionContinuation ?: return
                permissionContinuation = null
                continuation.resume(Unit)
            }

            // AndroidX requires registerForActivityResult to be called before the activity reaches
            // STARTED, which is why the launchers are created at creation time.
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

                // Such activities get no entry in handlers, so fetchPermissions throws
                // AuthException while one of them is the current activity.
                if (activity !is ActivityResultCaller) {
                    logger.w { "GoogleFit: Activity $activity has not implemented 'ActivityResultCaller'. Things might not work properly!" }
                    return
                }

                val signInLauncher =
                    activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                        handleSignInResult(
                            result
                        )
                    }

                val permissionLauncher =
                    activity.registerForActivityResult(
                        ActivityResultContracts.RequestMultiplePermissions()
                    ) { permissions ->
                        handlePermissionResult(
                            permissions
                        )
                    }


                // The launchers are stored per activity because each launcher is bound to the
                // activity that registered it.
                handlers[activity] = ActivityDetail(
                    signInLauncher,
                    permissionLauncher
                )

                logger.d { "GoogleFit: Injected callbacks to $activity" }
            }

            // Started and resumed both update the field, so it follows whichever activity came to
            // the foreground last.
            override fun onActivityStarted(activity: Activity) {
                this@GoogleFitRetrieverImpl.activity = activity
            }

            override fun onActivityResumed(activity: Activity) {
                this@GoogleFitRetrieverImpl.activity = activity
            }

            override fun onActivityPaused(activity: Activity) {}

            override fun onActivityStopped(activity: Activity) {}

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /**
     * Converts start and end time to a [Pair] of [Instant].
     *
     * @param start The start time of the range.
     * @param end The end time of the range.
     *
     * @return A pair of instants, where the first element is the start time and the second element is the end time.
     */
    private fun toTimeRange(start: LocalDate, end: LocalDate): Pair<Instant, Instant> {
        val startTime = start.atStartOfDayIn(TimeZone.currentSystemDefault())
        // The day after end, at its start, minus one second, so the end day is
        // inclusive. For days 1 to 3 the range runs from the start of day 1 to one second before the
        // start of day 4.
        val endTime = end.plus(1, DateTimeUnit.DAY)
            .atStartOfDayIn(TimeZone.currentSystemDefault())
            .minus(1, DateTimeUnit.SECOND)

        return startTime to endTime
    }

    /**
     * Converts start and end time to a [Pair] of [Instant].
     *
     * @param start The start time of the range.
     * @param end The end time of the range.
     *
     * @return A pair of instants, where the first element is the start time and the second element is the end time.
     */
    private fun toInstantRange(start: LocalDateTime, end: LocalDateTime): Pair<Instant, Instant> {
        val startTime = start.toInstant(TimeZone.currentSystemDefault())
        val endTime = end.toInstant(TimeZone.currentSystemDefault())

        return startTime to endTime
    }

    /**
     * Turns the Play services Task callbacks into a suspend call. Success goes through
     * TaskSuccessListener to ReadResponseCallback, which resumes the caller with the mapped list.
     * Failure is logged and resumes the caller with an AuthException that wraps the cause. A Task
     * completes once, so only one of the two listeners resumes the continuation.
     */
    private suspend fun <T> readData(
        request: DataReadRequest,
        name: String,
        transform: Function5<DataPoint, Value, Boolean, LocalDateTime, LocalDateTime, T>,
    ): List<T> = suspendCoroutine { continuation ->
        Fitness.getHistoryClient(application, signedInAccount!!)
            .readData(request)
            .addOnSuccessListener(
                TaskSuccessListener(
                    ReadResponseCallback(
                        name = name,
                        mapper = transform,
                        cont = continuation,
                    ),
                ),
            )
            .addOnFailureListener { it ->
                val exception = AuthException("Error reading data from Google Fit", it)
                logger.e(
                    throwable = it,
                ) { "Error reading data from Google Fit" }
                continuation.resumeWithException(exception)
            }
    }

    /**
     * Works in order: find the launchers for the current activity, ask for both permissions if
     * either flag is false, and reuse the cached account if it holds all three scopes and is not
     * expired. Otherwise it launches an interactive sign-in and suspends until handleSignInResult
     * resumes it.
     */
    override suspend fun fetchPermissions() {
        // 1. Request for login
        logger.i { "GoogleFit: Start authorization flow" }
        // A null activity also ends here, because no entry is ever stored under a null key.
        val handlers = handlers[activity] ?: throw AuthException(
            "No handler found for activity $activity. " +
                "Please make sure the activity has implemented 'ActivityResultCaller'",
        )

        // Both permissions are requested again even if only one is missing, for example when
        // ACTIVITY_RECOGNITION was granted but BODY_SENSORS was denied.
        if (!activityPermissionGranted || !bodySensorsGranted) {
            suspendCoroutine<Unit> { cont ->
                permissionContinuation?.resumeWithException(AuthException("Replaced by a newer permission request"))
                permissionContinuation = cont
                handlers.permissionLauncher.launch(
                    arrayOf(Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.BODY_SENSORS),
                )
            }
        }

        // Replaces any earlier account with the cached one, which is null if no account is signed
        // in.
        signedInAccount = GoogleSignIn.getLastSignedInAccount(application)

        val scopes = arrayOf(
            Fitness.SCOPE_ACTIVITY_READ,
            Scope("https://www.googleapis.com/auth/fitness.heart_rate.read"),
            Scope("https://www.googleapis.com/auth/fitness.sleep.read"),
        )

        val account = signedInAccount
        if (account != null) {
            // Every one of the three scopes must already be granted and the token must be
            // unexpired. If either check fails, execution falls through to a new sign-in.
            if (GoogleSignIn.hasPermissions(account, *scopes) &&
                !signedInAccount!!.isExpired
            ) {
                logger.i { "GoogleFit: Using signed in account. Account: ${signedInAccount!!.email}" }
                return
            }
            logger.i { "GoogleFit: User has missing permission, re-requesting login." }
        }

        // The options request the same scopes that hasPermissions checked, so after a successful
        // sign-in the check above can pass on the next call.
        val googleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)

        for (i in scopes.indices) {
            googleSignInOptions.requestScopes(scopes[i])
        }
        // activity is non-null here: a null activity would already have thrown at the handler
        // lookup, and the field is never set back to null.
        val signInClient =
            GoogleSignIn.getClient(activity!!, googleSignInOptions.build())

        val intent = signInClient.signInIntent

        // Suspends until handleSignInResult resumes or fails this continuation. An earlier pending
        // sign-in is failed first, so it does not hang.
        suspendCoroutine<Unit> { cont ->
            signInContinuation?.resumeWithException(AuthException("Replaced by a newer sign-in"))
            signInContinuation = cont
            handlers.signInLauncher.launch(intent)
        }
    }

    /**
     * Aggregates heart rate into one-hour buckets over whole local days, so a two-day range spans
     * up to 48 buckets. Only fields whose name equals FIELD_BPM's name become records.
     */
    override suspend fun fetchHeartRateRecords(
        start: LocalDate,
        end: LocalDate,
    ): List<GoogleFitRecord> {
        val (startTime, endTime) = toTimeRange(start, end)

        // 2. Read heart rate data
        val readRequest = DataReadRequest.Builder()
            .aggregate(DataType.TYPE_HEART_RATE_BPM)
            .bucketByTime(1, TimeUnit.HOURS)
            .setTimeRange(startTime.epochSeconds, endTime.epochSeconds, TimeUnit.SECONDS)
            .build()

        return readData(readRequest, Field.FIELD_BPM.name, HeartRateRecordMapper)
    }

    /**
     * Reads raw sleep segments without bucketing, so the points arrive in the response's top-level
     * dataSets. The range is the exact local date-times, not whole days.
     */
    override suspend fun fetchSleepSessions(start: LocalDateTime, end: LocalDateTime): List<SleepRecord> {
        val (startTime, endTime) = toInstantRange(start, end)

        // 3. Read sleep data
        val readRequest = DataReadRequest.Builder()
            .read(DataType.TYPE_SLEEP_SEGMENT)
            .setTimeRange(startTime.epochSeconds, endTime.epochSeconds, TimeUnit.SECONDS)
            .build()

        return readData(readRequest, Field.FIELD_SLEEP_SEGMENT_TYPE.name, SleepRecordMapper)
    }

    /**
     * Calories are aggregated per hour over whole days. The let block only returns the readData
     * result, which gives the return type List<GoogleFitRecord>.
     */
    override suspend fun fetchRecords(start: LocalDate, end: LocalDate) = let {
        val (startTime, endTime) = toTimeRange(start, end)

        // 4. Read calories data
        val readRequest = DataReadRequest.Builder()
            .aggregate(DataType.TYPE_CALORIES_EXPENDED)
            .bucketByTime(1, TimeUnit.HOURS)
            .setTimeRange(startTime.epochSeconds, endTime.epochSeconds, TimeUnit.SECONDS)
            .build()

        readData(readRequest, Field.FIELD_CALORIES.name, CaloriesRecordMapper)
    }

    /**
     * Steps are aggregated per hour from one specific step-count source, identified by package
     * name, type and stream name, rather than from the data type alone.
     */
    override suspend fun fetchStepRecords(start: LocalDate, end: LocalDate) = let {
        val (startTime, endTime) = toTimeRange(start, end)

        val readRequest = DataReadRequest.Builder()
            .aggregate(
                DataSource.Builder()
                    .setAppPackageName("com.google.android.gms")
                    .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                    .setType(1)
                    .setStreamName("estimated_steps")
                    .build(),
            )
            .bucketByTime(1, TimeUnit.HOURS)
            .setTimeRange(startTime.epochSeconds, endTime.epochSeconds, TimeUnit.SECONDS)
            .build()

        readData(readRequest, Field.FIELD_STEPS.name, StepsRecordMapper)
    }

    /**
     * A class that holds references to the [ActivityResultLauncher] instances for a given [Activity].
     */
    private data class ActivityDetail(
        val signInLauncher: ActivityResultLauncher<Intent>,
        val permissionLauncher: ActivityResultLauncher<Array<String>>,
    )

    /**
     * An object that maps a [DataPoint] to a [GoogleFitRecord] instance.
     */
    private object HeartRateRecordMapper : Function5<DataPoint, Value, Boolean, LocalDateTime, LocalDateTime, GoogleFitRecord> {
        /**
         * The float value becomes the record's double value, and the point's own times and manual
         * flag are kept.
         */
        override fun invoke(
            originalItem: DataPoint,
            value: Value,
            isManual: Boolean,
            startTime: LocalDateTime,
            endTime: LocalDateTime,
        ) = GoogleFitRecord(startTime, endTime, value.asFloat().toDouble(), isManual)
    }

    /**
     * An object that maps a [DataPoint] to a [SleepRecord] instance.
     */
    private object SleepRecordMapper :
        Function5<DataPoint, Value, Boolean, LocalDateTime, LocalDateTime, SleepRecord> {
        override fun invoke(
            originalItem: DataPoint,
            value: Value,
            isManual: Boolean,
            startTime: LocalDateTime,
            endTime: LocalDateTime,
        ): SleepRecord {
            // Segment codes map to phase labels, and any code not listed becomes "Unknown". For
            // example, 5 gives "Deep" and 2 gives "Unknown".
            val sleepSegmentType = value.asInt()
            val sleepPhaseString = when (sleepSegmentType) {
                1 -> "Awake"
                4 -> "Light"
                5 -> "Deep"
                6 -> "REM"
                else -> "Unknown"
            }

            return SleepRecord(startTime, endTime, sleepPhaseString)
        }
    }

    /**
     * An object that maps a [DataPoint] to a [GoogleFitRecord] instance.
     */
    private object CaloriesRecordMapper : Function5<DataPoint, Value, Boolean, LocalDateTime, LocalDateTime, GoogleFitRecord> {
        /**
         * Calories come from a float field and are widened to double, as heart rate is.
         */
        override fun invoke(
            originalItem: DataPoint,
            value: Value,
            isManual: Boolean,
            startTime: LocalDateTime,
            endTime: LocalDateTime,
        ) = GoogleFitRecord(startTime, endTime, value.asFloat().toDouble(), isManual)
    }

    /**
     * An object that maps a [DataPoint] to a [GoogleFitRecord] instance.
     */
    private object StepsRecordMapper : Function5<DataPoint, Value, Boolean, LocalDateTime, LocalDateTime, GoogleFitRecord> {
        /**
         * Steps are read as an int and widened to double, so 1234 steps becomes 1234.0.
         */
        override fun invoke(
            originalItem: DataPoint,
            value: Value,
            isManual: Boolean,
            startTime: LocalDateTime,
            endTime: LocalDateTime,
        ) = GoogleFitRecord(startTime, endTime, value.asInt().toDouble(), isManual)
    }

    /**
     * Adapts a plain function to the Play services OnSuccessListener interface and discards the
     * function's return value.
     */
    private class TaskSuccessListener<T>(
        private val function: Function1<DataReadResponse, T>,
    ) : OnSuccessListener<DataReadResponse> {
        override fun onSuccess(readResponse: DataReadResponse) {
            function(readResponse)
        }
    }

    /**
     * Builds the records from one read response for a single field name and resumes the suspended
     * readData call with them.
     */
    private class ReadResponseCallback<T>(
        private val name: String,
        private val mapper: Function5<DataPoint, Value, Boolean, LocalDateTime, LocalDateTime, T>,
        private val cont: Continuation<List<T>>,
    ) : Function1<DataReadResponse, Unit> {
        override fun invoke(readResponse: DataReadResponse) {
            val results = mutableListOf<T>()

            // Merges the bucketed datasets, which aggregate requests fill, with the top-level
            // datasets, which raw reads such as sleep fill. One callback can therefore serve both
            // kinds of request.
            val data = listOf(
                readResponse.buckets.flatMap { it.dataSets },
                readResponse.dataSets,
            ).flatten()

            val points = data.flatMap { it.dataPoints }

            for (point in points) {
                // Times are taken in whole seconds, so any fraction of a second is dropped before
                // conversion to local time.
                val startTime = Instant.fromEpochSeconds(point.getStartTime(TimeUnit.SECONDS))

                val startDateTime = startTime.toLocalDateTime(
                    TimeZone.currentSystemDefault(),
                )

                val endTime = Instant.fromEpochSeconds(point.getEndTime(TimeUnit.SECONDS))

                val endDateTime = endTime.toLocalDateTime(
                    TimeZone.currentSystemDefault(),
                )

                // A point counts as manual when the stream identifier of its original source
                // contains "user_input".
                val isManual = point.originalDataSource.streamIdentifier.contains("user_input")

                val values = point.dataType.fields
                for (field in values) {
                    // Every field of the point's type is compared by name. A point without a
                    // matching field adds nothing, and each matching field adds one record.
                    if (field.name == name) {
                        val value = point.getValue(field)

                        results.add(
                            mapper(
                                point,
                                value,
                                isManual,
                                startDateTime,
                                endDateTime,
                            ),
                        )
                    }
                }
            }

            // Resumes exactly once with every mapped record, or with an empty list when the
            // response has no matching points.
            cont.resume(results)
        }
    }
}
