package models

/**
 * Not serializable; callback receives a result with a null error, or a null result with the error.
 */
data class InitParam(
    val callback: (InitResult?, Throwable?) -> Unit,
)
