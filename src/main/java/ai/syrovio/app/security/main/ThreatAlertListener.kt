/*
 * Turns scan callbacks into output on the activity that AppSyrovioInteractor reports as current:
 * messages become long toasts, and both threat callbacks build a non-cancelable dialog from the
 * layout and icon passed in. Reports go to NativeInteractor with the application context. UI work
 * is posted with runOnUiThread, so callbacks may arrive on any thread. Showing and closing the
 * dialog are handed to the rule store in SecurityStateHolder.
 */
package ai.syrovio.app.security.main

import ai.syrovio.app.security.common.helper.NativeInteractor
import ai.syrovio.app.security.common.helper.SharedPreferenceHelper
import ai.syrovio.app.security.main.scan.RuleStore
import ai.syrovio.app.security.main.scan.ScanUtils
import android.app.AlertDialog
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.fenvenex.m2iEuropenew.R
import unnamed.ScanReport
import unnamed.ThreatEvent

/**
 * The scan listener the SDK creates when the host hands none in: a detected threat shows the
 * alert (the host's layout and icon) on the current activity, with the rule's countdown.
 */
class ThreatAlertListener(private val layout: Int, private val icon: Int) : ScanListener {

    override fun onMessage(message: String) {
        // With no current activity the message is dropped.
        val activity = AppSyrovioInteractor.currentActivity() ?: return
        activity.runOnUiThread { Toast.makeText(activity, message, Toast.LENGTH_LONG).show() }
    }

    override fun sendReport(report: ScanReport) =
        NativeInteractor.submitReport(AppSyrovioInteractor.getApplicationContext(), report.content)

    /**
     * A threat detection takes the same dialog path as an app-scan result.
     */
    override fun onThreatDetected(threatEvent: ThreatEvent) = onAppScanned(threatEvent)

    override fun onAppScanned(threatEvent: ThreatEvent) {
        val activity = AppSyrovioInteractor.currentActivity() ?: return
        // Without a rule store no dialog is built, because the store is what shows and closes it.
        val ruleStore = SecurityStateHolder.ruleStore ?: return
        activity.runOnUiThread {
            val view = LayoutInflater.from(activity).inflate(layout, null)
            // Each !! lookup throws on the UI thread if the inflated layout lacks that id.
            view.findViewById<ImageView>(R.id.alert_icon)!!.setImageResource(icon)
            view.findViewById<TextView>(R.id.alert_title)!!.text = threatEvent.title
            view.findViewById<TextView>(R.id.alert_message)!!.text = threatEvent.displayMessage
            val button = view.findViewById<Button>(R.id.alert_button)!!
            // Back presses and outside taps don't dismiss it; the button closes it through the
            // rule store.
            val dialog = AlertDialog.Builder(activity).setView(view).setCancelable(false).create()
            // The rule's force-close time, read for code 0 when the event has no code, is taken as
            // seconds: 5 becomes a 5000 ms countdown.
            val seconds = SharedPreferenceHelper.getInstance()!!.forceCloseTime(threatEvent.vulnerabilityCode ?: 0)
            dialog.setOnShowListener(RuleStore.CountdownOnShowListener(button, seconds * 1000, ruleStore, threatEvent))
            button.setOnClickListener { ruleStore.closeDialog() }
            ruleStore.show(dialog, threatEvent)
        }
    }

    /** A check that ran and found the device safe: its code is recorded as found safe. */
    override fun onFileScanned(threatEvent: ThreatEvent) {
        threatEvent.vulnerabilityCode?.let { ScanUtils.reportCode(it) }
    }
}
