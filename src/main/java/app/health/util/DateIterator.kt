package app.health.util

import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.plus

/**
 * Every date from [start] to [end], both included.
 */
class DateIterator(private val start: LocalDate, private val end: LocalDate) : Iterable<LocalDate> {
    override fun iterator(): Iterator<LocalDate> =
        generateSequence(start) { it.plus(1, DateTimeUnit.DAY) }.takeWhile { it <= end }.iterator()
}
