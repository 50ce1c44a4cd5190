/*
 * Builds a DefinitionParameters with no values, so its findFirstOfType always returns null.
 */
package gs

fun create(): DefinitionParameters {
    return DefinitionParameters()
}
