package ai.syrovio.app.security.main.scan

import ai.syrovio.app.security.common.helper.LogHelper
import ai.syrovio.app.security.common.helper.Logger
import ai.syrovio.app.security.main.AppSyrovioInteractor
import android.widget.Toast
import com.google.gson.Gson
import unnamed.ThreatRecord

suspend fun TimingAverageJob(record: ThreatRecord?) {
    try {
        val g = System.currentTimeMillis().toString()
        val g1 = g.substring(0, 3)
        val t1 = ScanCore.measure("1$g1")
        val g2 = g1 + g1
        val t2 = ScanCore.measure("2$g2")
        val g3 = g2 + g2 + g2
        val t3 = ScanCore.measure("3$g3")
        val g4 = g3 + g3 + g3 + g3
        val t4 = ScanCore.measure("4$g4")
        val g5 = g4 + g4 + g4 + g4 + g4
        val t5 = ScanCore.measure("5$g5")
        val g6 = g5 + g5 + g5 + g5 + g5 + g5
        val t6 = ScanCore.measure("6$g6")
        val g7 = g6 + g6 + g6 + g6 + g6 + g6 + g6
        val t7 = ScanCore.measure("7$g7")
        val g8 = g7 + g7 + g7 + g7 + g7 + g7 + g7 + g7
        val t8 = ScanCore.measure("8$g8")
        val avg = (t1 + t2 + t3 + t4 + t5 + t6 + t7 + t8) / 8
        LogHelper.verbose(ScanCore.logTag(), "Avg--> $avg")
        record?.let { rec ->
            if ("onlineProd" == "onlineDev") {
                AppSyrovioInteractor.currentActivity()
                    ?.runOnUiThread { showAverageToast(avg) }
            }

            val params = if (!rec.addparmsList.isNullOrEmpty()) {
                rec.addparmsList!!
            } else {
                AddParamStore.getInstance().getAddParamList(rec.ruleid)
            }
            LogHelper.verbose("TimerOFAvg", "${Gson().toJson(params)}")
            val shouldReport = if (params.isNotEmpty()) {
                var lastCheck = false
                for (q in params) {
                    LogHelper.verbose("TimerOFAvg", "${q.addpar1!!.toInt()}")
                    lastCheck = Logger.checkAverage(
                        avg.toInt(),
                        AppSyrovioInteractor.appContext(),
                        q.addpar1!!.toInt()
                    )
                }
                lastCheck
            } else {
                LogHelper.verbose("TimerOFAvg", "100")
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

private fun showAverageToast(l: Long) {
    Toast.makeText(
        AppSyrovioInteractor.currentActivity(),
        "Avg:$l", Toast.LENGTH_LONG
    ).show()
}
