package org.koin.core.context

import org.koin.core.KoinApplication
import org.koin.mp.KoinPlatformTools

/**
 * Starts a Koin application in the global context.
 *
 * @param appDeclaration configuration applied to the new application
 * @return the started application
 */
fun startKoin(appDeclaration: KoinApplication.() -> Unit): KoinApplication {
    // Delegates to KoinPlatformTools.defaultContext(); nothing is held here.
    return KoinPlatformTools.defaultContext().startKoin(appDeclaration)
}

/**
 * Stops the Koin application of the global context.
 */
fun stopKoin() {
    KoinPlatformTools.defaultContext().stopKoin()
}
