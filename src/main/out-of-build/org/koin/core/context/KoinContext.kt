package org.koin.core.context

import org.koin.core.KoinApplication

/**
 * Implemented by GlobalContext, which holds one lock across both calls.
 */
internal interface KoinContext {
    fun startKoin(appDeclaration: KoinApplication.() -> Unit): KoinApplication
    fun stopKoin()
}
