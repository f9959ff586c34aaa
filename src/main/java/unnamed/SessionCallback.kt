/*
 * Declares callbacks for session lifecycle stages, errors, timeouts, retries and updates, each
 * receiving the ThreatEvent concerned.
 */
package unnamed

interface SessionCallback {
    fun handleStart(event: ThreatEvent)
    fun handleResume(event: ThreatEvent)
    fun handlePause(event: ThreatEvent)
    fun handleStop(event: ThreatEvent)
    fun flush()
    fun handleError(event: ThreatEvent)
    /**
     * Only callback that carries text alongside the event.
     */
    fun handleMessage(event: ThreatEvent, message: String)
    fun handleTimeout(event: ThreatEvent)
    fun handleRetry(event: ThreatEvent)
    fun reset()
    fun handleUpdate(event: ThreatEvent)
}
