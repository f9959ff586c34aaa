/*
 * Starts the shell command netstat -a and returns its running Process.
 */
package ai.syrovio.app.security.main.scan

internal class NetstatExecTask {
    suspend operator fun invoke(): Process = Runtime.getRuntime().exec("netstat -a")
}
