package app.selrotec

import api.client.APIClientImpl
import api.client.ApiClient
import app.api.ApiService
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
import p1.j_2
import p1.k_2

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
            // One APIClientImpl instance answers both ApiClient and ApiService lookups.
            bind<ApiClient>()
            bind<ApiService>()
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
            bind<k_2>()
        }

        /**
         * Factory
         */
        factory<j_2> {
            // factory builds a new j_2 for every injection, tagged "AcmeSDK"; get() resolves its
            // first argument from this module.
            j_2(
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
