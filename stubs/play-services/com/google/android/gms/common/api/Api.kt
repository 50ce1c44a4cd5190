/*
 * Stand-in for Google Play services' common API types, which are not served here.
 */
package com.google.android.gms.common.api

class ApiException(val statusCode: Int) : Exception("Play services status $statusCode")

data class Scope(val scopeUri: String)
