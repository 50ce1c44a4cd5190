/*
 * Supplies a fixed SDK version string for the Config interface.
 */
package app.config

class ConfigImpl : Config {
    override val sdkVersion: String = "1.0.0"
}
