package ai.syrovio.app.security.main

import java.net.MalformedURLException
import unnamed.ScanReport
import unnamed.ThreatEvent

interface ScanListener {
    fun onMessage(message: String)

    /**
     * Declared so Java callers can catch a MalformedURLException from sendReport.
     */
    @Throws(MalformedURLException::class)
    fun sendReport(report: ScanReport)
    fun onThreatDetected(threatEvent: ThreatEvent)

    fun onAppScanned(threatEvent: ThreatEvent)

    fun onFileScanned(threatEvent: ThreatEvent)
}
