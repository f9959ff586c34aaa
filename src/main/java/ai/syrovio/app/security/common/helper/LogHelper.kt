/*
 * Thin facade over android.util.Log: each alias forwards to one primary function per level, so
 * changing a level's behaviour means editing only that primary.
 */
package ai.syrovio.app.security.common.helper

import android.util.Log

/** The SDK's log: every name writes to android.util.Log at its level. */
object LogHelper {
    fun verbose(tag: String, msg: String) { Log.v(tag, msg) }

    fun debug(tag: String, msg: String) { Log.d(tag, msg) }

    fun logDebug(tag: String, msg: String) = debug(tag, msg)

    fun info(tag: String, msg: String) { Log.i(tag, msg) }

    fun log(tag: String, msg: String) = info(tag, msg)

    fun logWarning(tag: String, msg: String) { Log.w(tag, msg) }

    fun error(tag: String, msg: String, e: Throwable? = null) { Log.e(tag, msg, e) }

    fun logError(tag: String, msg: String, e: Throwable? = null) = error(tag, msg, e)

    /**
     * The exception's simple class name becomes the tag, and its toString becomes the message.
     */
    fun logException(e: Throwable) = error(e.javaClass.simpleName, e.toString(), e)

    fun logException(tag: String, msg: String, e: Throwable) = error(tag, msg, e)
}
