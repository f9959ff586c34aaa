package ai.syrovio.app.security.common.helper

import android.app.Activity
import android.content.Context

/** Logs the host's activity status and judges the timing average of the crypto path. */
class Logger {
    companion object {
        private const val TAG = "Logger"

        fun logActivityStatus(activity: Activity, context: Context) {
            LogHelper.info(TAG, "${activity.javaClass.name} of ${context.packageName}: finishing=${activity.isFinishing}, destroyed=${activity.isDestroyed}")
        }

        /** True when [avg] exceeds [threshold]: a slow timing path points at instrumentation. */
        fun checkAverage(avg: Int, context: Context, threshold: Int): Boolean {
            val slow = avg > threshold
            LogHelper.verbose(TAG, "${context.packageName}: average $avg, threshold $threshold, slow=$slow")
            return slow
        }
    }
}
