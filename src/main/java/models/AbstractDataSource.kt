package models

/**
 * Sealed: subclasses live in this package and module and implement both accessors.
 */
sealed class AbstractDataSource {
    abstract fun first(): kotlinx.datetime.LocalDate

    abstract fun second(): kotlinx.datetime.LocalDate
}
