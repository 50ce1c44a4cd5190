/*
 * Pins down the cursor of DefinitionParameters: a matching findFirstOfType takes the value at the
 * cursor and moves on, and advance and retreat stop at the ends.
 */
package gs

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class DefinitionParametersTest {

    @Test
    fun findFirstOfTypeTakesMatchingHeadsInOrderAndStepsBackOnAMiss() {
        val parameters = DefinitionParameters(listOf("a", 1, 2))

        assertEquals("a", parameters.findFirstOfType<String>(String::class))
        // The miss gives null but leaves the cursor on 1, so the next Int lookup still gets it.
        assertNull(parameters.findFirstOfType<String>(String::class))
        assertEquals(1, parameters.findFirstOfType<Int>(Int::class))
        assertEquals(2, parameters.findFirstOfType<Int>(Int::class))
    }

    @Test
    fun advanceStopsAtTheLastValue() {
        val parameters = DefinitionParameters(listOf(1, 2))
        parameters.advance()
        parameters.advance()
        parameters.advance()
        parameters.retreat()

        // The retreat lands on 2, the second value, only if the third advance moved no further
        // than the second.
        assertEquals(2, parameters.findFirstOfType<Int>(Int::class))
    }

    @Test
    fun retreatFromTheFirstValueStartsAgainAtZero() {
        val parameters = DefinitionParameters(listOf("first", 2))
        parameters.advance()
        parameters.retreat()

        assertEquals("first", parameters.findFirstOfType<String>(String::class))
    }

    @Test
    fun createdParametersFindNothing() {
        assertNull(create().findFirstOfType<String>(String::class))
    }
}
