package ai.syrovio.app.security.common.helper

import android.content.Context
import android.os.Debug
import android.provider.Settings

/** Runs the device checks the scan names by string. */
object NativeChecker {
    private const val TAG = "NativeChecker"

    /** Invokes android.os.Debug's static no-argument method [target] and logs its answer. */
    fun invokeCheck(target: String, arguments: Array<out Any>, ctx: Context): Any? {
        val answer = Debug::class.java.getMethod(target).invoke(null)
        LogHelper.debug(TAG, "$target for ${ctx.packageName} (${arguments.joinToString()}): $answer")
        return answer
    }

    /**
     * "isTimeDateManipulated" with [args] = (activity, launch time, ""): "SAFE" when automatic time and
     * time zone are on and the clock is not before the launch, else what is off.
     */
    fun runCheck(name: String, args: Array<out Any>): Any? {
        require(name == "isTimeDateManipulated") { "Unknown check: $name" }
        val resolver = (args[0] as Context).contentResolver
        val autoTime = Settings.Global.getInt(resolver, Settings.Global.AUTO_TIME, 0)
        val autoTimeZone = Settings.Global.getInt(resolver, Settings.Global.AUTO_TIME_ZONE, 0)
        val clockBack = System.currentTimeMillis() < args[1] as Long
        return if (autoTime == 1 && autoTimeZone == 1 && !clockBack) "SAFE"
        else "autoTime:-$autoTime|autoTimeZone:-$autoTimeZone|clockBeforeLaunch:-$clockBack"
    }
}
