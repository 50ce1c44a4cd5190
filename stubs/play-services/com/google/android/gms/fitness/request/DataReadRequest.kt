/*
 * Stand-in for Google Fit's read request (not served here).
 */
package com.google.android.gms.fitness.request

import com.google.android.gms.fitness.data.DataSource
import com.google.android.gms.fitness.data.DataType
import java.util.concurrent.TimeUnit

class DataReadRequest private constructor(
    val dataType: DataType,
    val startMillis: Long,
    val endMillis: Long,
    val bucketMillis: Long?,
) {
    class Builder {
        private var dataType: DataType? = null
        private var startMillis = 0L
        private var endMillis = 0L
        private var bucketMillis: Long? = null

        fun aggregate(dataType: DataType) = apply { this.dataType = dataType }

        fun aggregate(dataSource: DataSource) = apply { dataType = dataSource.dataType }

        fun read(dataType: DataType) = apply { this.dataType = dataType }

        fun bucketByTime(duration: Int, unit: TimeUnit) = apply { bucketMillis = unit.toMillis(duration.toLong()) }

        fun setTimeRange(start: Long, end: Long, unit: TimeUnit) = apply {
            startMillis = unit.toMillis(start)
            endMillis = unit.toMillis(end)
        }

        /**
         * Unlike Google Fit's builder, build() never checks the time range or bucketing, and a
         * missing data type throws NullPointerException.
         */
        fun build() = DataReadRequest(dataType!!, startMillis, endMillis, bucketMillis)
    }
}
