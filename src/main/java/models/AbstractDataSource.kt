/*
 * Sealed base type whose concrete subclasses must supply start and end dates.
 */
package models

sealed class AbstractDataSource {
    abstract fun end(): kotlinx.datetime.LocalDate

    abstract fun start(): kotlinx.datetime.LocalDate
}
