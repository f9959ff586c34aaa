/*
 * Queues threat alert dialogs so only one is up at a time, and turns the end of an alert's
 * countdown into either dismissal or a blocking path. When a dialog shows, CountdownOnShowListener
 * starts a ButtonCountdownTimer that disables the button and counts its label down. When the timer
 * finishes, isBlockingThreat decides the path: closeDialog marks the code ignored and shows the
 * next queued alert, while handleThreat drops the queue, closes the activities and launches
 * RetryScanCoroutine to submit a report. The shown and waiting fields are the state that show,
 * closeDialog and handleThreat share.
 */
package ai.syrovio.app.security.main.scan

import ai.syrovio.app.security.common.helper.LogHelper
import ai.syrovio.app.security.common.helper.NativeInteractor
import ai.syrovio.app.security.common.helper.SharedPreferenceHelper
import ai.syrovio.app.security.main.AppSyrovioInteractor
import ai.syrovio.app.security.main.SecurityStateHolder
import android.app.ActivityManager
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.CountDownTimer
import android.widget.Button
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.ThreatEvent
import unnamed.ThreatRecord
import java.util.Locale
import java.util.concurrent.TimeUnit

class RuleStore {
    val TAG = "RuleStore"
    /** The alert that is up, with its event. */
    private var shown: Pair<Dialog, ThreatEvent>? = null
    /**
     * Alerts that arrived while another was up, taken oldest first by closeDialog.
     */
    private val waiting = ArrayDeque<Pair<Dialog, ThreatEvent>>()

    /**
     * Suspends for up to about six seconds while the coroutine waits for an auth token.
     */
    suspend fun run(threatEvent: ThreatEvent, code: Int) = RetryScanCoroutine(threatEvent, this, code).run()

    /** The stored rule with this id, as a record. */
    fun threatById(ruleId: Int): ThreatRecord? = SecurityStateHolder.threatRecords().firstOrNull { it.ruleid == ruleId }

    /**
     * Same lookup as threatById; null when no stored record has this rule id.
     */
    fun recordFor(ruleId: Int) = threatById(ruleId)

    fun findRule(ruleId: Int) = threatById(ruleId)

    /** A code blocks when its rule's action is force close. */
    fun isBlockingThreat(code: Int) = threatById(code)?.ruleaction == NativeInteractor.getFORCECLOSE_ACTION_STR()

    /** Shows the alert of [threatEvent]; while another is open, it waits until that one ends. */
    fun show(alert: Dialog, threatEvent: ThreatEvent) {
        // A later alert is queued rather than drawn over the one already open.
        if (shown != null) {
            waiting.addLast(alert to threatEvent)
            return
        }
        shown = alert to threatEvent
        alert.show()
    }

    /** The user passed the alert over: its code is not reported again, and the next waiting alert shows. */
    fun closeDialog() {
        shown?.let { (alert, event) ->
            event.vulnerabilityCode?.let { SecurityStateHolder.ignoredCodes.add(it) }
            alert.dismiss()
        }
        // Cleared even when nothing was up, so the show call below takes its display branch.
        shown = null
        waiting.removeFirstOrNull()?.let { (alert, event) -> show(alert, event) }
    }

    /**
     * Blocks the app for a force-close threat: the rule is blocked, its data cleared when the rule
     * says so, the activity closed, and the report path of [run] started. Waiting alerts are dropped.
     */
    fun handleThreat(threatEvent: ThreatEvent, code: Int) {
        // Throws here, before any state changes, if the event carries no vulnerability code.
        val ruleId = threatEvent.vulnerabilityCode!!
        SecurityStateHolder.blocked = true
        AppSyrovioInteractor.getBlockedRuleIDs().add(ruleId)
        // The queue is cleared before the dismiss so no waiting alert can appear after blocking.
        waiting.clear()
        shown?.first?.dismiss()
        shown = null
        val context = AppSyrovioInteractor.getApplicationContext()
        // User data is wiped only when the per-rule preference for this rule id is set.
        if (SharedPreferenceHelper.getInstance()!!.isForceCleanAppState(ruleId)) {
            (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).clearApplicationUserData()
        }
        AppSyrovioInteractor.currentActivity()?.finishAffinity()
        // GlobalScope keeps the report running after finishAffinity closes the app's activities.
        GlobalScope.launch { run(threatEvent, code) }
    }

    /** The report goes out with the token; no server client exists, so it is queued. */
    fun reportThreat(token: String?, threatEvent: ThreatEvent, code: Int) = NativeInteractor.submitReport(
        AppSyrovioInteractor.getApplicationContext(),
        ScanCore.buildReport("${threatEvent.vulnerabilityCode}|$code|$token")
    )

    /**
     * Subclass that captures the generic map type, so Gson can read it at runtime.
     */
    class StringMapTypeToken : TypeToken<HashMap<String, String>?>() {}

    class RetryScanCoroutine(
        private val threatEvent: ThreatEvent,
        private val ruleStore: RuleStore,
        private val code: Int
    ) {

        // Waits twice for the auth token before falling back to the redirect URL
        suspend fun run() {
            try {
                val mAppSyrovioInteractor = AppSyrovioInteractor
                if ((!mAppSyrovioInteractor.getAuthToken().isNullOrEmpty())) {
                    ruleStore.reportThreat(mAppSyrovioInteractor.getAuthToken(), threatEvent, code)
                    return
                } else {
                    // The token is checked at roughly 0, 3 and 6 seconds, and the report goes out
                    // at the first check that finds one.
                    delay(3000L)
                }
                if (!mAppSyrovioInteractor.getAuthToken().isNullOrEmpty()) {
                    ruleStore.reportThreat(mAppSyrovioInteractor.getAuthToken(), threatEvent, code)
                    return
                } else {
                    delay(3000L)
                }
                // Still no token on the third check: the redirect runs and a report built from an
                // empty string is submitted.
                if (mAppSyrovioInteractor.getAuthToken().isNullOrEmpty()) {
                    ScanCore.handleRedirect(mAppSyrovioInteractor.getAppContext(), threatEvent.redirecturl!!)
                    NativeInteractor.submitReport(
                        mAppSyrovioInteractor.getAppContext().applicationContext,
                        ScanCore.buildReport("")
                    )
                } else {
                    ruleStore.reportThreat(mAppSyrovioInteractor.getAuthToken(), threatEvent, code)
                }
            } catch (e: Exception) {
                // Any failure, including a null redirect URL, is only logged, with no further
                // retry.
                LogHelper.logError(ruleStore.TAG, e.toString())
            }
        }
    }

    class CountdownOnShowListener(
        private val button: Button,
        private val millis: Int,
        private val ruleStore: RuleStore,
        private val threatEvent: ThreatEvent
    ) : DialogInterface.OnShowListener {

        /**
         * A new timer starts on each show, using the button's current text as the base label.
         */
        override fun onShow(dialog: DialogInterface) {
            ButtonCountdownTimer(
                button,
                button.text,
                ruleStore,
                threatEvent,
                millis.toLong()
            ).start()
        }

        /**
         * Ticks every 100 ms so the label follows the remaining time closely.
         */
        class ButtonCountdownTimer(
            private val button: Button,
            private val text: CharSequence,
            private val ruleStore: RuleStore,
            private val threatEvent: ThreatEvent,
            millis: Long
        ) : CountDownTimer(millis, 100) {

            override fun onFinish() {
                val vulnerabilityCode = threatEvent.vulnerabilityCode!!
                if (ruleStore.isBlockingThreat(vulnerabilityCode)) {
                    // Always passes 1 as the code on this path.
                    ruleStore.handleThreat(threatEvent, 1)
                } else {
                    ruleStore.closeDialog()
                }
            }

            override fun onTick(millisUntilFinished: Long) {
                // The button is disabled on every tick and is not enabled again here.
                button.isEnabled = false
                // Seconds are rounded up: 2500 ms left gives toSeconds 2, plus 1, shown as "(3)";
                // 900 ms left shows "(1)".
                button.text = String.format(
                    Locale.getDefault(),
                    "%s (%d)",
                    text,
                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1
                )
            }
        }
    }

    /**
     * Same as StringMapTypeToken, but keys and values may be null.
     */
    class StringMapTypeToken2 : TypeToken<HashMap<String?, String?>?>() {}

}
