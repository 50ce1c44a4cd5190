package app.valdetec.gesturehandler

import com.facebook.react.bridge.ReactContext
import com.facebook.react.uimanager.UIManagerModule
import com.facebook.react.uimanager.events.Event

/**
 * An absent UIManagerModule is reported as a plain Exception that wraps the NullPointerException.
 * A NullPointerException raised while dispatching is wrapped the same way.
 */
fun ReactContext.sendEventToUIManager(event: Event<*>) {
  try {
    val uiManager: UIManagerModule = getNativeModule(UIManagerModule::class.java)!!
    uiManager.eventDispatcher.dispatchEvent(event)
  } catch (e: NullPointerException) {
    // A missing UIManagerModule makes the double-bang throw; report it with a clearer message.
    throw Exception("Couldn't get an instance of UIManagerModule. Gesture Handler is unable to send an event.", e)
  }
}
