package ai.syrovio.app.security.main.scan

import ai.syrovio.app.security.common.helper.LogHelper
import ai.syrovio.app.security.common.helper.NativeInteractor
import ai.syrovio.app.security.main.AppSyrovioInteractor
import android.content.DialogInterface
import android.os.CountDownTimer
import android.widget.Button
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.delay
import unnamed.ThreatEvent
import java.util.Locale
import java.util.concurrent.TimeUnit

class RuleStore {

    suspend fun run(threatEvent: ThreatEvent, code: Int) = RetryScanCoroutine(threatEvent, this, code).run()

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
                    delay(3000L)
                }
                if (!mAppSyrovioInteractor.getAuthToken().isNullOrEmpty()) {
                    ruleStore.reportThreat(mAppSyrovioInteractor.getAuthToken(), threatEvent, code)
                    return
                } else {
                    delay(3000L)
                }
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

        override fun onShow(dialog: DialogInterface) {
            ButtonCountdownTimer(
                button,
                button.text,
                ruleStore,
                threatEvent,
                millis.toLong()
            ).start()
        }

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
                    ruleStore.handleThreat(threatEvent, 1)
                } else {
                    ruleStore.closeDialog()
                }
            }

            override fun onTick(millisUntilFinished: Long) {
                button.isEnabled = false
                button.text = String.format(
                    Locale.getDefault(),
                    "%s (%d)",
                    text,
                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1
                )
            }
        }
    }

    class StringMapTypeToken2 : TypeToken<HashMap<String?, String?>?>() {}

}
