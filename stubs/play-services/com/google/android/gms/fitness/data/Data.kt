/*
 * Stand-in for Google Fit's data types (not served here): a point holds one value of its source's type.
 */
package com.google.android.gms.fitness.data

import java.util.concurrent.TimeUnit

class Field(val name: String) {
    companion object {
        val FIELD_BPM = Field("bpm")
        val FIELD_SLEEP_SEGMENT_TYPE = Field("sleep_segment_type")
        val FIELD_CALORIES = Field("calories")
        val FIELD_STEPS = Field("steps")
    }
}

class DataType(val name: String, val fields: List<Field>) {
    companion object {
        val TYPE_HEART_RATE_BPM = DataType("com.google.heart_rate.bpm", listOf(Field.FIELD_BPM))
        val TYPE_SLEEP_SEGMENT = DataType("com.google.sleep.segment", listOf(Field.FIELD_SLEEP_SEGMENT_TYPE))
        val TYPE_CALORIES_EXPENDED = DataType("com.google.calories.expended", listOf(Field.FIELD_CALORIES))
        val TYPE_STEP_COUNT_DELTA = DataType("com.google.step_count.delta", listOf(Field.FIELD_STEPS))
    }
}

class Value(private val number: Number) {
    /**
     * Any number converts here, unlike Google Fit, which throws when the value's format is not
     * float or int.
     */
    fun asFloat(): Float = number.toFloat()

    fun asInt(): Int = number.toInt()
}

class DataSource private constructor(
    val dataType: DataType,
    private val type: Int,
    private val appPackageName: String,
    private val streamName: String,
) {
    val streamIdentifier: String
        get() = "${if (type == 0) "raw" else "derived"}:${dataType.name}:$appPackageName:$streamName"

    class Builder {
        private var dataType: DataType? = null
        private var type = 0
        private var appPackageName = ""
        private var streamName = ""

        fun setAppPackageName(packageName: String) = apply { appPackageName = packageName }

        fun setDataType(dataType: DataType) = apply { this.dataType = dataType }

        fun setType(type: Int) = apply { this.type = type }

        fun setStreamName(streamName: String) = apply { this.streamName = streamName }

        fun build() = DataSource(dataType!!, type, appPackageName, streamName)
    }
}

class DataPoint(
    val originalDataSource: DataSource,
    private val startMillis: Long,
    private val endMillis: Long,
    private val value: Value,
) {
    val dataType: DataType
        get() = originalDataSource.dataType

    fun getStartTime(unit: TimeUnit): Long = unit.convert(startMillis, TimeUnit.MILLISECONDS)

    fun getEndTime(unit: TimeUnit): Long = unit.convert(endMillis, TimeUnit.MILLISECONDS)

    /**
     * The field is ignored and the point's one value is returned, unlike Google Fit, which gives
     * the named field's value.
     */
    fun getValue(field: Field): Value = value
}

class DataSet(val dataPoints: List<DataPoint>)

class Bucket(val dataSets: List<DataSet>)
