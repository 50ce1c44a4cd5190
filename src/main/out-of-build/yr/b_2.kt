package yr

import `as`.d_2

internal object b_2 : c_2 {

    private var b: wr.a_2? = null
    private var c: wr.b_2? = null

    override fun a() = synchronized(this) {
        // Stopping when nothing was started does nothing; clearing b allows a later start.
        b?.a()
        b = null
    }

    override fun b(appDeclaration: wr.b_2.() -> Unit): wr.b_2 = synchronized(this) {
        wr.b_2.c.a().also {
            // d runs before appDeclaration, so a second start throws before any configuration is
            // applied.
            d(it)
            appDeclaration(it)
            it.a()
        }
    }

    // Only one application may be started at a time
    private fun d(koinApplication: wr.b_2) {
        if (b != null) throw d_2("A Koin Application has already been started")
        c = koinApplication
        b = koinApplication.b()
    }

    fun c(): wr.a_2 = b ?: error("KoinApplication has not been started")
}
