package ai.syrovio.app.security.main

/**
 * Starts and stops monitoring.
 */
interface MonitorControl {

    fun startMonitoring()

    fun stopMonitoring()
}
