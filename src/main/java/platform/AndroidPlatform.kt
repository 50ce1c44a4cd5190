package platform

import android.content.Context
import android.provider.Settings
import device.IdGenerator

class AndroidPlatform(private val context: Context) : Platform {
    override val name: String = "Android"

    override val id: String
        get() = context.packageName

    // A device without an Android id gets one random id for the life of this object.
    private val deviceId: String by lazy {
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: IdGenerator.generate()
    }

    override fun deviceId(): String = deviceId
}
