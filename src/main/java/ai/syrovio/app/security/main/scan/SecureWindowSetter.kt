package ai.syrovio.app.security.main.scan

import android.app.Activity
import android.view.WindowManager

/**
 * A [Runnable] that applies FLAG_SECURE to a captured Activity's window,
 * which prevents screenshots/screen-recording of the app's windows.
 */
class SecureWindowSetter(private val activity: Activity) : Runnable {

    // Set the FLAG_SECURE flag to prevent screenshots
    override fun run() {
        // This touches the window, so it must run on the activity's UI thread. Passing FLAG_SECURE
        // as both value and mask sets that flag and leaves the others unchanged.
        activity.window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
    }

}
