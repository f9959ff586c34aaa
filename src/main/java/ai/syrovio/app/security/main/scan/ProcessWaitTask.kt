/*
 * Blocks until the wrapped process exits, then returns its exit code.
 */
package ai.syrovio.app.security.main.scan

internal class ProcessWaitTask(private val process: Process) {
    suspend operator fun invoke(): Int = process.waitFor()
}
