package yr

/**
 * Starts and stops the Koin application held in the global context.
 */
object a_2 {
    /**
     * Starts a Koin application in the global context.
     *
     * @param appDeclaration configuration applied to the new application
     * @return the started application
     */
    fun a(appDeclaration: wr.b_2.() -> Unit): wr.b_2 {
        // Delegates to ms.b_2.a.a(); nothing is held in this object.
        return ms.b_2.a.a().b(appDeclaration)
    }

    /**
     * Stops the Koin application of the global context.
     */
    fun b() {
        ms.b_2.a.a().a()
    }
}
