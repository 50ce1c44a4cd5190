package app.selrotec

import api.client.APIClientImpl
import api.client.ApiClient
import api.client.IwsApi
import app.config.Config
import app.config.ConfigImpl
import app.context.ContextImpl
import app.context.ContextInitializer
import app.context.SdkContext
import app.factory.PlatformFactory
import app.health.DataSourceFactory
import app.health.DataSourceManager
import h1.UserManager
import h1.UserManagerImpl
import org.koin.core.module.dsl.bind
import org.koin.core.module.dsl.singleOf
import org.koin.core.module.dsl.withOptions
import org.koin.dsl.module
import co.touchlab.kermit.Logger
import co.touchlab.kermit.LoggerConfig

/**
 * Dependency definitions of the SDK
 */
object AuthModuleHolder {
    internal val authModule = module {
        /**
         * Auth
         */
        singleOf(::AuthImpl) {
            bind<Auth>()
        }

        /**
         * User
         */
        singleOf(::UserManagerImpl) {
            bind<UserManager>()
        }

        /**
         * ApiClient
         */
        singleOf(::APIClientImpl) {
            // One APIClientImpl instance answers both ApiClient and IwsApi lookups.
            bind<ApiClient>()
            bind<IwsApi>()
        }
        /**
         * Context
         */
        singleOf(::ContextImpl) {
            // Both interfaces resolve to the same ContextImpl, so what ContextInitializer writes
            // is what SdkContext reads.
            bind<SdkContext>()
            bind<ContextInitializer>()
        }


        // Koin creates singles lazily, so this runs once, on first request.
        single {
            PlatformFactory.create().logConfig()
        } withOptions {
            bind<LoggerConfig>()
        }

        /**
         * Factory
         */
        factory<Logger> {
            // factory builds a new Logger for every injection, tagged "AcmeSDK"; get() resolves its
            // first argument from this module.
            Logger(
                get(),
                "AcmeSDK",
            )
        }


        /**
         * Config
         */
        singleOf(::ConfigImpl) {
            bind<Config>()
        }

        /**
         * DataSourceManager
         */
        singleOf(::DataSourceManager)

        /**
         * DataSource Factory
         */
        singleOf(::DataSourceFactory)

    }
}
