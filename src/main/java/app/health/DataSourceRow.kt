package app.health

import fp.m_2

/**
 * Every metric, steps included, is held as one Double value per date.
 */
data class DataSourceRow(
    val date: m_2,
    val value: Double
)
