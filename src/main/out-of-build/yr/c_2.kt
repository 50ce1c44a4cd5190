package yr

/**
 * Implemented by b_2, which holds one lock across both calls.
 */
internal interface c_2 {
    fun b(appDeclaration: wr.b_2.() -> Unit): wr.b_2
    fun a()
}
