package org.koin.core.context

import org.koin.core.Koin
import org.koin.core.KoinApplication
import org.koin.core.error.KoinApplicationAlreadyStartedException

internal object GlobalContext : KoinContext {

    private var koin: Koin? = null
    private var koinApplication: KoinApplication? = null

    override fun stopKoin() = synchronized(this) {
        // Stopping when nothing was started does nothing; clearing koin allows a later start.
        koin?.close()
        koin = null
    }

    override fun startKoin(appDeclaration: KoinApplication.() -> Unit): KoinApplication = synchronized(this) {
        KoinApplication.init().also {
            // register runs before appDeclaration, so a second start throws before any
            // configuration is applied.
            register(it)
            appDeclaration(it)
            it.createEagerInstances()
        }
    }

    // Only one application may be started at a time
    private fun register(koinApplication: KoinApplication) {
        if (koin != null) throw KoinApplicationAlreadyStartedException("A Koin Application has already been started")
        this.koinApplication = koinApplication
        koin = koinApplication.koin
    }

    fun get(): Koin = koin ?: error("KoinApplication has not been started")
}
