/*
 * Registers gesture handling with React Native as a package that supplies the gesture handler root
 * and button view managers, plus its native module.
 */
package app.valdetec.gesturehandler

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.swmansion.gesturehandler.react.RNGestureHandlerButtonViewManager
import com.swmansion.gesturehandler.react.RNGestureHandlerModule
import com.swmansion.gesturehandler.react.RNGestureHandlerRootViewManager

class GestureHandlerPackage : ReactPackage {
  override fun createViewManagers(
    reactContext: ReactApplicationContext,
  ): List<ViewManager<*, *>> =
    listOf(
      RNGestureHandlerRootViewManager(),
      RNGestureHandlerButtonViewManager(),
    )

  /**
   * The module is built with the application context, while both view managers are built with no
   * arguments.
   */
  override fun createNativeModules(
    reactContext: ReactApplicationContext
  ): List<NativeModule> = listOf(RNGestureHandlerModule(reactContext))
}
