package app.factory

import co.touchlab.kermit.CommonWriter
import co.touchlab.kermit.LoggerConfig
import co.touchlab.kermit.Severity
import co.touchlab.kermit.mutableLoggerConfigInit

/**
 * Holds the one kermit configuration that every SDK logger shares.
 */
class PlatformFactory private constructor() {
    private val config = mutableLoggerConfigInit(CommonWriter())

    fun logConfig(): LoggerConfig = config

    /**
     * Sets the minimum severity of every SDK logger, by its name ("Debug", "info", ...).
     */
    fun setLogLevel(level: String) {
        config.minSeverity = Severity.entries.firstOrNull { it.name.equals(level, ignoreCase = true) }
            ?: throw IllegalArgumentException("unknown log level: $level")
    }

    companion object {
        val instance = PlatformFactory()

        fun create(): PlatformFactory = instance
    }
}
