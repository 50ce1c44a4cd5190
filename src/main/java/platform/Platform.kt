package platform

interface Platform {
    /**
     * The operating system, such as "Android".
     */
    val name: String

    /**
     * The host app's package name.
     */
    val id: String

    fun deviceId(): String
}
