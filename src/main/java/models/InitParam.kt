package models

/**
 * Not serializable; callback always receives a result and a non-null Throwable together.
 */
data class InitParam(
    val callback: (InitResult, Throwable) -> Unit,
)
