package browser

interface BrowserAuthenticator {
    /**
     * Opens [url] in the browser and returns whether the app came back on [callbackScheme].
     */
    suspend fun authenticate(url: String, callbackScheme: String): Boolean
}
