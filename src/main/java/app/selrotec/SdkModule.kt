/*
 * Declares the Android-side singletons of the SDK container, each bound to the interface other
 * code resolves: the platform, the remote and local health data sources, and the browser launcher
 * and authenticator.
 */
package app.selrotec

import android.content.Context
import browser.BrowserAuthenticator
import browser.BrowserLauncher
import browser.DefaultBrowserAuthenticator
import browser.DefaultBrowserLauncher
import app.health.GoogleFit
import app.health.GoogleFitRetrieverImpl
import app.health.LocalHealthDataSource
import app.health.RemoteHealthDataSource
import co.touchlab.kermit.Logger
import org.koin.dsl.bind
import org.koin.dsl.module
import platform.AndroidPlatform
import platform.Platform

val sdkModule = module {
    single {
        val context = get<Context>()
        AndroidPlatform(context)
    } bind Platform::class

    // created eagerly when Koin starts
    single(createdAtStart = true) {
        // Built inside startKoin, so a failure here reaches SdkInitializer's error path.
        GoogleFitRetrieverImpl(get(), get())
    } bind RemoteHealthDataSource::class

    single {
        GoogleFit(get(), get())
    } bind LocalHealthDataSource::class

    single {
        // Logger must come from another loaded module; BrowserLauncher, declared below, resolves
        // because singles are created on first use.
        DefaultBrowserAuthenticator(get<Logger>(), get<Context>(), get<BrowserLauncher>())
    } bind BrowserAuthenticator::class

    single {
        DefaultBrowserLauncher()
    } bind BrowserLauncher::class
}
