/*
 * Exposes the SDK's public entry points as a singleton that starts the Koin container once and
 * then forwards each request to a manager resolved from it. init must succeed before anything
 * else: it stores the KoinApplication returned by SdkInitializer and sets the initialized flag.
 * Every other method except setLogLevel calls ensureInitialized first, which throws
 * NotInitializedException until then. Managers are looked up from the container on every call
 * rather than cached.
 */
package app.selrotec

import android.content.Context
import app.context.SdkContext
import errors.ApiException
import errors.AuthException
import errors.DataSourceException
import errors.NetworkException
import errors.NotInitializedException
import errors.ServerException
import app.factory.PlatformFactory
import app.health.DataSourceManager
import model.AuthParams
import models.GarminBackfillRequest
import models.InitParam
import models.SetDataSourceRequest
import models.SyncRequest
import models.ToggleIWSRequest
import org.koin.android.ext.koin.androidContext
import org.koin.core.KoinApplication
import h1.UserManager

object SdkFacade {

    /**
     * Set only after startKoin returns a non-null application, so while it is false the lateinit
     * koinApplication has not been read.
     */
    private var initialized = false
    private lateinit var koinApplication: KoinApplication

    private fun ensureInitialized() {
        if (!initialized) throw NotInitializedException()
    }

    suspend fun upload(request: SetDataSourceRequest) {
        ensureInitialized()
        val manager = koinApplication.koin.get<DataSourceManager>()
        manager.setDataSource(request)
    }

    // SDK 初始化
    fun init(context: Context, initParam: InitParam) {
        // A call after a successful init skips startKoin, so its context and initParam are ignored
        // and that callback is never invoked.
        val kapp = if (!initialized) {
            SdkInitializer.startKoin(initParam) {
                androidContext(context)
            }
        } else {
            null
        }
        // A failed start returns null and leaves the flag false, so init can be called again.
        if (kapp != null) {
            koinApplication = kapp
            initialized = true
        }
    }

    @Throws(AuthException::class)
    suspend fun authenticate(authParams: AuthParams) {
        ensureInitialized()
        // Goes through SdkInitializer's own reference to the same container; any failure surfaces
        // as AuthException.
        SdkInitializer.authCommon(authParams)
    }

    fun setLogLevel(level: String) {
        // Works before init because it uses PlatformFactory.instance instead of the container.
        PlatformFactory.instance.setLogLevel(level)
    }

    @Throws(ApiException::class, NetworkException::class, DataSourceException::class, ServerException::class)
    suspend fun submit(request: GarminBackfillRequest): Any {
        ensureInitialized()
        val manager = koinApplication.koin.get<DataSourceManager>()
        return manager.requestGarminBackfill(request)
    }

    suspend fun query(request: ToggleIWSRequest): Any {
        ensureInitialized()
        val manager = koinApplication.koin.get<UserManager>()
        return manager.toggleUserIWS(request)
    }

    @Throws(ApiException::class, NetworkException::class, ServerException::class)
    suspend fun sendBatch(request: SyncRequest): Any {
        ensureInitialized()
        val manager = koinApplication.koin.get<DataSourceManager>()
        return manager.sync(request)
    }

    @Throws(ApiException::class, NetworkException::class, ServerException::class)
    suspend fun fetchItem(param: String): Any {
        ensureInitialized()
        val manager = koinApplication.koin.get<DataSourceManager>()
        return manager.syncIWS(param)
    }

    suspend fun requestByKey(key: String): Any {
        ensureInitialized()
        val manager = koinApplication.koin.get<UserManager>()
        return manager.fetchUserDetails(key)
    }

    suspend fun requestWithKey(key: String): Any {
        ensureInitialized()
        val manager = koinApplication.koin.get<UserManager>()
        return manager.createUser(key)
    }

    fun getAppId(): String {
        ensureInitialized()
        val sdkContext = koinApplication.koin.get<SdkContext>()
        return sdkContext.appId
    }
}
