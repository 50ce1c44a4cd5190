package app.health

import fp.m_2

/**
 * Only pulse is nullable, so it can be absent while the other four maps cannot.
 */
data class DataSourceResult(
    val steps: Map<m_2, DataSourceRow>,
    val calories: Map<m_2, DataSourceRow>,
    val rhr: Map<m_2, DataSourceRow>,
    val sleep: Map<m_2, DataSourceRow>,
    val pulse: Map<m_2, DataSourceRow>?
)
