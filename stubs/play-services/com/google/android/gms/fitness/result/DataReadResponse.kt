/*
 * Stand-in for Google Fit's read response (not served here).
 */
package com.google.android.gms.fitness.result

import com.google.android.gms.fitness.data.Bucket
import com.google.android.gms.fitness.data.DataSet

class DataReadResponse(val buckets: List<Bucket>, val dataSets: List<DataSet>)
