package app.selrotec

import model.InitSuccess
import models.InitParam
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SdkFacadeInitTest {

    @Test
    fun initStartsTheGraphAndIgnoresASecondInit() {
        assertTrue(startSdk() is InitSuccess)

        SdkFacade.init(RuntimeEnvironment.getApplication(), InitParam { _, _ -> fail("second init called back") })
    }
}
