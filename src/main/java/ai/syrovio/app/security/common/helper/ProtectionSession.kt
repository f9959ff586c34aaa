package ai.syrovio.app.security.common.helper

/** The protection session, created once from the current package. */
object ProtectionSession {
    @Volatile
    private var current: String? = null

    fun session() = current

    fun setSession(value: String) {
        current = value
    }
}
