package models

/**
 * Sealed: subclasses live in this package and module and implement both accessors.
 */
sealed class AbstractDataSource {
    abstract fun first(): fp.m_2

    abstract fun second(): fp.m_2
}
