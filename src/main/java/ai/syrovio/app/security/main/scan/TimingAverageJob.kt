/*
 * Times ScanCore.measure over eight clock-derived inputs of growing size and averages the results.
 * When a record is given, it passes the average to Logger.checkAverage with values from the record
 * or AddParamStore, and reports if the check returns true.
 */
package ai.syrovio.app.security.main.scan

import ai.syrovio.app.security.common.helper.LogHelper
import ai.syrovio.app.security.common.helper.Logger
import ai.syrovio.app.security.main.AppSyrovioInteractor
import android.widget.Toast
import com.google.gson.Gson
import unnamed.ThreatRecord

suspend fun TimingAverageJob(record: ThreatRecord?) {
    try {
        val millis = System.currentTimeMillis().toString()
        // The first three digits of the epoch millis, for example "171" from "1712345678901". Each
        // later sample repeats the previous one, giving lengths 3, 6, 18, 72, 360, 2160, 15120 and
        // 120960, and each measured string is prefixed with its step number.
        val sample1 = millis.substring(0, 3)
        val time1 = ScanCore.measure("1$sample1")
        val sample2 = sample1 + sample1
        val time2 = ScanCore.measure("2$sample2")
        val sample3 = sample2 + sample2 + sample2
        val time3 = ScanCore.measure("3$sample3")
        val sample4 = sample3 + sample3 + sample3 + sample3
        val time4 = ScanCore.measure("4$sample4")
        val sample5 = sample4 + sample4 + sample4 + sample4 + sample4
        val time5 = ScanCore.measure("5$sample5")
        val sample6 = sample5 + sample5 + sample5 + sample5 + sample5 + sample5
        val time6 = ScanCore.measure("6$sample6")
        val sample7 = sample6 + sample6 + sample6 + sample6 + sample6 + sample6 + sample6
        val time7 = ScanCore.measure("7$sample7")
        val sample8 = sample7 + sample7 + sample7 + sample7 + sample7 + sample7 + sample7 + sample7
        val time8 = ScanCore.measure("8$sample8")
        // This is integer division, so times summing to 365 give 45.
        val avg = (time1 + time2 + time3 + time4 + time5 + time6 + time7 + time8) / 8
        LogHelper.verbose(ScanCore.logTag(), "Avg--> $avg")
        record?.let { rec ->
            if ("onlineProd" == "onlineDev") {
                AppSyrovioInteractor.currentActivity()
                    ?.runOnUiThread { showAverageToast(avg) }
            }

            // The record's own list wins; the store is consulted by rule id only when that list is
            // null or empty.
            val params = if (!rec.addparmsList.isNullOrEmpty()) {
                rec.addparmsList!!
            } else {
                AddParamStore.getInstance().getAddParamList(rec.ruleid)
            }
            LogHelper.verbose("TimerOFAvg", "${Gson().toJson(params)}")
            val shouldReport = if (params.isNotEmpty()) {
                var lastCheck = false
                // Every value is checked, but only the last result is kept, so for the values 50
                // then 200 the outcome is that of 200. A null or non-numeric addpar1 throws into
                // the catch below.
                for (param in params) {
                    LogHelper.verbose("TimerOFAvg", "${param.addpar1!!.toInt()}")
                    lastCheck = Logger.checkAverage(
                        avg.toInt(),
                        AppSyrovioInteractor.appContext(),
                        param.addpar1!!.toInt()
                    )
                }
                lastCheck
            } else {
                LogHelper.verbose("TimerOFAvg", "100")
                // With no values at all, 100 is passed instead.
                Logger.checkAverage(
                    avg.toInt(),
                    AppSyrovioInteractor.appContext(),
                    100
                )
            }

            if (shouldReport) {
                ScanUtils.report(rec, "avg time is $avg")
            }
        }
    } catch (e: UnsatisfiedLinkError) {
        LogHelper.verbose("cipherAttackDetection", e.toString())
    } catch (e: Exception) {
        LogHelper.verbose("cipherAttackDetection", e.toString())
    }
}

/**
 * Shows the average as a long toast on the current activity; its caller posts it through
 * runOnUiThread.
 */
private fun showAverageToast(average: Long) {
    Toast.makeText(
        AppSyrovioInteractor.currentActivity(),
        "Avg:$average", Toast.LENGTH_LONG
    ).show()
}
