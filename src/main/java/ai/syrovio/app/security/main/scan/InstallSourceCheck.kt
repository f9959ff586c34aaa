/*
 * Decides whether the host app was installed by an accepted installer and reports a threat through
 * ScanUtils.reportInstallerThreat when it was not. Accepted installer names come from the record's
 * own parameters, else from the parameters stored for its rule id, else from a built-in list of
 * store packages. The installer name is read with the API 30 install-source call or the older
 * getter. An accepted name is checked further on API 30 and up, a null name is reported only while
 * an activity is current, and any other non-empty name is reported as it stands.
 */
package ai.syrovio.app.security.main.scan

import ai.syrovio.app.security.common.helper.LogHelper
import ai.syrovio.app.security.main.AppSyrovioInteractor
import android.content.Context
import android.os.Build
import unnamed.AddParam
import unnamed.ThreatRecord

/**
 * Scan check: UnKnowSource.
 *
 * Checks the installer package of the host app against either:
 *  - the configured rule parameters (record.addparmsList, or those stored for the rule id), or
 *  - a default list of store installer packages
 */
internal object InstallSourceCheck {

    suspend fun run(record: ThreatRecord, context: Context) {
        try {
            val packageList: MutableList<String> = ArrayList()
            var addParamList = emptyList<AddParam>()
            if (!record.addparmsList.isNullOrEmpty()) {
                addParamList = record.addparmsList!!
            } else {
                addParamList = ScanUtils.repository().listAddParams(record.ruleid)
            }
            // The default list is used only when both the record's parameters and the stored ones
            // are empty.
            if (addParamList.isEmpty()) {
                //add default value
                val watchlist = arrayListOf(
                    "com.android.vending",
                    "com.google.android.feedback",
                    "com.sec.android.app.samsungapps",
                    "com.vivo.appstore",
                    "com.xiaomi.mipicks",
                    "com.coloros.oshare"
                )
                packageList.addAll(watchlist)
            } else {
                // Each parameter's addpar1 must be non-null; a null one throws here, and the catch
                // below ends the check without a report.
                addParamList.forEach { addPar -> packageList.add(addPar.addpar1!!) }
            }
            var installerPackageName: String? = null
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val source = context.packageManager.getInstallSourceInfo(context.packageName)
                installerPackageName = source.installingPackageName
            } else {
                installerPackageName =
                    context.packageManager.getInstallerPackageName(context.packageName)
            }
            LogHelper.verbose("UnKnowSource", "$packageList")
            // Matching is exact and case-sensitive, so an installer name must equal a list entry
            // character for character.
            if (installerPackageName != null && packageList.contains(installerPackageName)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    val source =
                        AppSyrovioInteractor.SecurityStateHolder.context().packageManager.getInstallSourceInfo(
                            context.packageName
                        )
                    // Even an accepted installer is reported when the install source has no
                    // signing info for the initiating package, with "signatureOfInstaller is null"
                    // appended to its name.
                    if (source.initiatingPackageSigningInfo == null) {
                        ScanUtils.reportInstallerThreat(
                            record,
                            installerPackageName + "|" + "signatureOfInstaller is null",
                            context
                        )
                    } else {
                        LogHelper.verbose(ScanUtils.TAG, "Application Installed From valid source:-$installerPackageName")
                    }
                } else {
                    LogHelper.verbose(ScanUtils.TAG, "Application Installed From Google Play Store")
                }
            } else if (installerPackageName.isNullOrEmpty()) {
                LogHelper.verbose(
                    ScanUtils.TAG,
                    "Application Installed From Unknown Source{${installerPackageName.isNullOrEmpty()}}"
                )
                // An empty installer name only logs; a null name with no current activity also
                // leaves nothing reported.
                if (installerPackageName == null) {
                    val activity = ScanUtils.currentActivityOrNull()
                    if (activity != null) {
                        LogHelper.verbose(ScanUtils.TAG, "Application Installed From Unknown Source")
                        ScanUtils.reportInstallerThreat(record, "ADB Or Others Source", context)
                    }
                }
            } else {
                LogHelper.verbose(ScanUtils.TAG, "Application Installed From Unknown Source{${installerPackageName.isEmpty()}}")
                // Here the name is non-empty but not in the list, and it becomes the reported
                // result.
                ScanUtils.reportInstallerThreat(record, installerPackageName, context)
            }
        } catch (e: Exception) {
            // Any failure, such as the null addpar1 above, is logged and ends the check without a
            // report.
            LogHelper.error(
                ScanUtils.TAG, ">>>>>>>>>>>> getTheInstallationSourceOfInstalledApps: Error: $e",
                e
            )
        }
    }
}
