/*
 * Gives a new random UUID string on each call.
 */
package device

import java.util.UUID

object IdGenerator {
    fun generate(): String = UUID.randomUUID().toString()
}
