package ai.syrovio.app.security.common.helper

/** Runs a shell command and returns what it printed. */
object ShellExecutor {
    fun exec(command: String, redirectErrors: Boolean): String {
        val process = ProcessBuilder("sh", "-c", command).redirectErrorStream(redirectErrors).start()
        val output = process.inputStream.bufferedReader().use { it.readText() }
        process.waitFor()
        return output
    }
}
