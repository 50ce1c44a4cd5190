/*
 * Declares the one setting read here, the SDK's version string.
 */
package app.config

interface Config {
    val sdkVersion: String
}
