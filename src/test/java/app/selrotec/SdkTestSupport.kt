package app.selrotec

import models.InitParam
import models.InitResult
import org.junit.Assert.assertNull
import org.koin.core.context.stopKoin
import org.robolectric.RuntimeEnvironment

/**
 * Robolectric keeps static state across tests but gives each one a new Application: every facade
 * test starts the SDK anew on its own Application.
 */
fun startSdk(): InitResult? {
    SdkFacade::class.java.getDeclaredField("initialized").apply { isAccessible = true }.set(SdkFacade, false)
    stopKoin()
    var result: InitResult? = null
    SdkFacade.init(RuntimeEnvironment.getApplication(), InitParam { initResult, error ->
        assertNull(error)
        result = initResult
    })
    return result
}
