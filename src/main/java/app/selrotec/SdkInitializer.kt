/*
 * Builds the SDK's Koin container and authenticates against it. startKoin applies the caller's
 * declaration, loads authModule and sdkModule, installs a Kermit-backed logger, keeps the
 * application for later authCommon calls and reports the outcome through the callback in
 * InitParam.
 */
package app.selrotec

import api.client.ApiClient
import app.selrotec.AuthModuleHolder.authModule
import app.valdetec.gesturehandler.LoggerAdapter
import errors.AuthException
import errors.InitException
import co.touchlab.kermit.Logger
import co.touchlab.kermit.LoggerConfig
import model.AuthParams
import models.InitParam
import model.InitSuccess
import org.koin.core.KoinApplication
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.KoinAppDeclaration

internal object SdkInitializer {

    private lateinit var koinApplication: KoinApplication

    @Throws(AuthException::class)
    suspend fun authCommon(authParams: AuthParams) {
        try {
            //set api url
            // The URL is set before validation and stays on the client even if validation fails.
            koinApplication.koin.get<ApiClient>().setApiUrl(authParams.apiUrl)

            // Any exception from setting the URL or validating, including a failed dependency
            // lookup, is rethrown wrapped in AuthException.
            koinApplication.koin.get<Auth>().validate(authParams.userId, authParams.userToken)
        } catch (e: Exception) {
            throw AuthException(e)
        }
    }

    fun startKoin(initParam: InitParam, koinDeclaration: KoinAppDeclaration) : KoinApplication? {
        try {
            val kapp = startKoin {
                // Runs first so that what it registers, such as the Android context, is in the
                // container before the modules are loaded.
                koinDeclaration.invoke(this)
                modules(authModule, sdkModule)
                // LoggerConfig is resolved from the container being built, so one of the declarations
                // above must provide it.
                logger(
                    LoggerAdapter(
                        Logger(
                            koin.get<LoggerConfig>(),
                            "NovaSdkKoin"
                        )
                    )
                )
            }
            koinApplication = kapp
            // An exception thrown by this success callback is caught below too, which then invokes
            // the callback again with an error.
            initParam.callback.invoke(InitSuccess(), null)
            return kapp
        } catch (e: Exception) {
            initParam.callback.invoke(null, InitException("Fail to init SDK", e))
            // Stopping the global context lets a later startKoin call start a fresh one.
            stopKoin()
        }
        return null
    }


}
