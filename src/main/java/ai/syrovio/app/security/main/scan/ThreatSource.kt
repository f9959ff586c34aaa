package ai.syrovio.app.security.main.scan

import unnamed.AddParam
import unnamed.BlockListAdapter
import unnamed.ThreatRecord
import ai.syrovio.app.security.common.helper.SharedPreferenceHelper

/**
 * Where detected records go: every name the checks use for storing a record ends in
 * AddParamStore.saveVulnerability. It also holds the block lists of a screen that is not managed
 * by BlockListManager.
 */
class ThreatSource private constructor() {
    var blockListHolder: BlockListAdapter? = null
    var secondaryBlockListHolder: BlockListAdapter? = null

    fun record(threatRecord: ThreatRecord) {
        SharedPreferenceHelper.getInstance()?.setThreatDetected()
        AddParamStore.getInstance().saveVulnerability(threatRecord)
    }

    fun store(threatRecord: ThreatRecord) = record(threatRecord)

    fun save(threatRecord: ThreatRecord) = record(threatRecord)

    fun updateThreat(threatRecord: ThreatRecord) = record(threatRecord)

    fun report(threatRecord: ThreatRecord) = record(threatRecord)

    fun listAddParams(ruleId: Int): List<AddParam> = AddParamStore.getInstance().getAddParamList(ruleId)

    companion object {
        private val instance = ThreatSource()

        fun getInstance() = instance
    }
}
