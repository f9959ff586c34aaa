/*
 * Reads the stored attestation info and checks its result against the value the native layer
 * reports as valid. When the result differs and developer options are on, it appends the result
 * and a rooted-virtual-device marker to the given threat record. A mismatch with developer options
 * off leaves the record unchanged. Missing info is only logged, and exceptions are logged, not
 * thrown.
 */
package ai.syrovio.app.security.main.scan

import ai.syrovio.app.security.common.helper.LogHelper
import ai.syrovio.app.security.common.helper.NativeInteractor
import ai.syrovio.app.security.main.AppSyrovioInteractor
import unnamed.ThreatRecord

internal class AttestationCheckTask(private val record: ThreatRecord) {
    suspend operator fun invoke() {
        try {
            val attestationInfo = AppSyrovioInteractor.attestationInfo()
            if(attestationInfo != null) {
                val attestationVal = attestationInfo.attestationResInfo
                if (attestationVal == NativeInteractor.validAttestationResult()) {
                    LogHelper.verbose("NewAtTest", "Attestation happened.. $attestationVal")
                } else if (ScanCore.isDevOptionEnabled()) {
                    val rootedVirtualDevice = "|-|RootedVirtualDevice"
                    LogHelper.verbose(
                        "NewAtTest",
                        "Attestation happened.. $attestationVal Dev-option enabled"
                    )
                    // The two are joined by one space, so a result X is appended as "X
                    // |-|RootedVirtualDevice".
                    ScanUtils.appendThreatInfo(record, "$attestationVal $rootedVirtualDevice")
                }
            } else {
                LogHelper.verbose(ScanUtils.tag(), "Attestation not happened..")
            }
        }catch (e:Exception){
            LogHelper.logError(
                ScanUtils.tag(),
               e.toString()
            )
        }
    }
}
