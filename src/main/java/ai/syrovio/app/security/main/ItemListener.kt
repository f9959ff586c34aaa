package ai.syrovio.app.security.main

import unnamed.ThreatEvent

/**
 * Callbacks for a threat event being added or removed.
 */
interface ItemListener {
    fun onItemAdded(threatEvent: ThreatEvent)
    fun onItemRemoved(threatEvent: ThreatEvent)
}
