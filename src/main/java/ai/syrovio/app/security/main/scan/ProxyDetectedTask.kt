/*
 * Handles a detected proxy connection. It fetches rule record 10 from the rule store, stamps it
 * with the session id, current time and detected flag, and builds a ThreatEvent from it. If the
 * record's action is not the threat action and the event code is in neither the whitelist nor the
 * exempt list, the record is saved and the event goes to the scan listener. With the threat
 * action, the code is marked resolved and the record is saved. A missing store or record does
 * nothing, and exceptions are logged.
 */
package ai.syrovio.app.security.main.scan

import ai.syrovio.app.security.common.helper.LogHelper
import ai.syrovio.app.security.common.helper.NativeInteractor
import ai.syrovio.app.security.common.helper.SDKConstants
import ai.syrovio.app.security.common.helper.SharedPreferenceHelper
import ai.syrovio.app.security.main.AppSyrovioInteractor
import unnamed.ThreatEvent

internal class ProxyDetectedTask {
    suspend operator fun invoke() {
        try {
            LogHelper.verbose(
                ScanUtils.tag(),
                ">>>>>>>>>>>>: Internet: With Proxy Connected"
            )
            val record = AppSyrovioInteractor.ruleStore()?.recordFor(10)
            if (record != null) {
                record.mobileSessionID = SharedPreferenceHelper.getInstance()!!.mobileSessionId()
                record.threatDateAndTime = ScanUtils.currentDateAndTime()
                record.threatDetectedFlag = SharedPreferenceHelper.getInstance()!!.threatDetectedFlag()
                // The shortdescription, recommendation and redirecturl fields are asserted
                // non-null. A null one throws before anything is saved, and the catch below only
                // logs it.
                val event = ThreatEvent(
                    code = record.ruleid,
                    title = record.title,
                    description = ScanUtils.describeThreat(
                        AppSyrovioInteractor.currentPackage(),
                        NativeInteractor.threatDescriptionKey()
                    ),
                    displayMessage = record.msg,
                    severity = record.ruleaction,
                    details = record.shortdescription!!,
                    mitigation = record.recommendation!!,
                    referenceUrl = record.redirecturl!!
                )
                if (record.ruleaction != SDKConstants.THREAT_ACTION &&
                    !AppSyrovioInteractor.whitelistCodes().contains(event.vulnerabilityCode) &&
                    !AppSyrovioInteractor.exemptCodes().contains(event.vulnerabilityCode)
                ) {
                    ScanUtils.threatRepository().save(record)
                    AppSyrovioInteractor.scanListener()?.onAppScanned(event)
                } else {
                    // A whitelisted or exempt code with some other action reaches here and is
                    // dropped without being saved or reported.
                    if (record.ruleaction == SDKConstants.THREAT_ACTION) {
                        AppSyrovioInteractor.markResolved(event.vulnerabilityCode!!)
                        ScanUtils.threatRepository().save(record)
                    }
                }
            }
        } catch (e: Exception) {
            LogHelper.logError(
                ScanUtils.tag(),
                ">>>>>>>>>>>> afterProxyDetectedTask: Error: $e",
                e
            )
        }
    }

}
