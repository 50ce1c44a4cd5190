/*
 * Stand-in for Google Fit's history API (play-services-fitness is not served): the history holds
 * the points that the app's example or a test inserted, and answers reads of them by data type and
 * time range.
 */
package com.google.android.gms.fitness

import android.content.Context
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Scope
import com.google.android.gms.fitness.data.Bucket
import com.google.android.gms.fitness.data.DataPoint
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.request.DataReadRequest
import com.google.android.gms.fitness.result.DataReadResponse
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.TimeUnit

object Fitness {
    val SCOPE_ACTIVITY_READ = Scope("https://www.googleapis.com/auth/fitness.activity.read")

    internal val history = mutableListOf<DataPoint>()

    fun getHistoryClient(context: Context, account: GoogleSignInAccount): HistoryClient = HistoryClient()
}

class HistoryClient internal constructor() {
    fun insertData(dataSet: DataSet): Task<Unit> {
        synchronized(Fitness.history) { Fitness.history += dataSet.dataPoints }
        return Tasks.forResult(Unit)
    }

    /**
     * The points of the request's type that start in its range; in buckets of its bucket size when
     * it has one.
     */
    fun readData(request: DataReadRequest): Task<DataReadResponse> {
        val points = synchronized(Fitness.history) {
            Fitness.history.filter {
                it.dataType == request.dataType &&
                    it.getStartTime(TimeUnit.MILLISECONDS) in request.startMillis..request.endMillis
            }
        }.sortedBy { it.getStartTime(TimeUnit.MILLISECONDS) }
        val bucketMillis = request.bucketMillis
            ?: return Tasks.forResult(DataReadResponse(emptyList(), listOf(DataSet(points))))
        val buckets = points
            .groupBy { (it.getStartTime(TimeUnit.MILLISECONDS) - request.startMillis) / bucketMillis }
            .values.map { Bucket(listOf(DataSet(it))) }
        return Tasks.forResult(DataReadResponse(buckets, emptyList()))
    }
}
