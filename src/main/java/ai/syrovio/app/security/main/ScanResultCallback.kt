package ai.syrovio.app.security.main

import unnamed.ThreatEvent
import unnamed.ThreatRecord

/**
 * Callbacks for scan completion, loaded or updated records, and threat events.
 */
interface ScanResultCallback {
    fun onScanComplete()
    fun onRecordsLoaded(records: List<ThreatRecord>)
    fun onThreatEvent(threatEvent: ThreatEvent)
    fun onRefresh()
    fun onRecordsUpdated(records: List<ThreatRecord>)
}
