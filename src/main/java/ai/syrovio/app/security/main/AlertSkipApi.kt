package ai.syrovio.app.security.main

import unnamed.ThreatRecord

interface AlertSkipApi {
    fun startScan()

    fun stopScan()

    fun refresh()

    fun setStatus(status: String)

    /**
     * Both the list and its elements may be null. isCategoryPass defaults to false.
     */
    fun callSkipAlertApi(listRec: List<ThreatRecord?>?, isCategoryPass: Boolean = false)

    fun showMessage(message: String)
    fun clearAll()
}
