package gs

import kotlin.reflect.KClass

/**
 * Holds positional values read through a moving head index; currentIndex is null before the first
 * advance and after retreating past index 0.
 */
class DefinitionParameters(
    _values: List<Any> = ArrayList()
) {
    private val values: List<Any> = _values
    private var currentIndex: Int? = null

    /**
     * Moves the head index forward and returns the value there if it is an instance of [clazz].
     * Otherwise moves the head index back again and returns null.
     */
    fun <T> findFirstOfType(clazz: KClass<*>): T? {
        // With no values the head index is never moved.
        if (values.isEmpty()) return null

        advance()
        return values[currentIndex!!].let { current ->
            (null != current && clazz.isInstance(current)).let {
                if (!it) {
                    retreat()
                    null
                } else current
            }
        } as T?
    }

    /**
     * Clamps at the last index, so advancing there again keeps the head on the last value.
     */
    fun advance() {
        currentIndex = currentIndex.let {
            when (it) {
                null -> 0
                else -> if (it < values.lastIndex) it + 1 else values.lastIndex
            }
        }
    }

    fun retreat() {
        currentIndex = currentIndex.let {
            when (it) {
                // Retreating from index 0 resets to null, so the next advance starts again at
                // index 0.
                null, 0 -> null
                else -> if (0 < it) it - 1 else 0
            }
        }
    }

    override fun toString(): String {
        return "DefinitionParameters$values"
    }
}
