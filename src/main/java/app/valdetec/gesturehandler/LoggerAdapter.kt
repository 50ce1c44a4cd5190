/*
 * Forwards Koin's log lines to a kermit logger at the matching severity.
 */
package app.valdetec.gesturehandler

import co.touchlab.kermit.Logger
import org.koin.core.logger.Level
import org.koin.core.logger.MESSAGE

/**
 * Writes Koin's own log lines through a kermit logger.
 */
class LoggerAdapter(private val logger: Logger) : org.koin.core.logger.Logger() {
    override fun display(level: Level, msg: MESSAGE) {
        when (level) {
            Level.DEBUG -> logger.d { msg }
            Level.INFO -> logger.i { msg }
            Level.WARNING -> logger.w { msg }
            Level.ERROR -> logger.e { msg }
            // NONE has no kermit counterpart, so the line is dropped.
            Level.NONE -> Unit
        }
    }
}
