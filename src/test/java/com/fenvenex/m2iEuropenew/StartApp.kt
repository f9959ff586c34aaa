/*
 * Starts the app once under Robolectric and prints the outcome without asserting, so it fails only
 * when a call throws. Rules are seeded before MainActivity is built and driven to visible. The
 * test then waits and reports the views, dialogs, permission request, service, notifications,
 * security codes and stored detections.
 */
package com.fenvenex.m2iEuropenew

import ai.syrovio.app.security.main.AppSyrovioInteractor
import ai.syrovio.app.security.main.SecurityStateHolder
import android.app.NotificationManager
import android.view.View
import android.view.ViewGroup
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/**
 * The start: Robolectric creates MainApplication from the manifest (the SDK starts), rules reach
 * the SDK as its rule download would hand them in, then MainActivity is created, started and
 * resumed. Prints the app's log and what the screen shows. Run with `mvn -q test -Pstart`.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    companion object {
        @JvmStatic
        @BeforeClass
        fun logToStdout() {
            // Sends the app's android.util.Log output to stdout, so the log lines mix in order
            // with the printed report.
            ShadowLog.stream = System.out
        }
    }

    @Test
    fun start() {
        Sdk.reset()
        Sdk.seed(
            Sdk.rule(1, "isApplicationDebuggingModeEnabled"),
            Sdk.rule(2, "automaticLock"),
            Sdk.rule(3, "isEmulator"),
            Sdk.rule(4, "getTheInstallationSourceOfInstalledApps", flag = 1),
            Sdk.params(Sdk.rule(242, "networkWhitelist"), "198.51.100.7"),
            Sdk.rule(5, "contextResult", action = "ForceClose")
        )
        // The lifecycle runs create, start and resume in that order; visible() then attaches the
        // window, so the decor view walked below exists.
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().start().resume().visible().get()
        Sdk.awaitScan()
        // Because the condition is always false, it can never end this wait early, which leaves
        // the 3_000 bound as the only end.
        Sdk.await(3_000) { false }

        val app = RuntimeEnvironment.getApplication()
        println("==== screen ====")
        println("activity: ${activity.localClassName}, resumed: ${!activity.isFinishing}, SDK started: ${AppSyrovioInteractor.isStarted()}")
        // The dump starts at android.R.id.content, the container that setContentView fills, so
        // window decor is left out; if it is absent, !! fails the test.
        print(activity.window.decorView.findViewById<View>(android.R.id.content)!!, "  ")
        // Robolectric's list also keeps dialogs already dismissed, so isShowing narrows it to
        // those still on screen.
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { dialog ->
            val text = listOf(R.id.alert_title, R.id.alert_message, R.id.alert_button)
                .map { dialog.findViewById<android.widget.TextView>(it)?.text }
            println("alert dialog: $text")
        }
        println("permissions requested: ${shadowOf(activity).lastRequestedPermission?.requestedPermissions?.toList()}")
        // nextStartedService takes the earliest recorded start off Robolectric's queue, so at most
        // one service prints here.
        println("service started: ${shadowOf(app).nextStartedService?.component?.className}")
        app.getSystemService(NotificationManager::class.java)!!.activeNotifications.forEach {
            println("notification: ${it.notification.extras.getString("android.title")}")
        }
        println("threat codes recorded: ${SecurityStateHolder.monitoredCodes}, passed: ${SecurityStateHolder.ignoredCodes}, found safe: ${SecurityStateHolder.safeCodes}")
        Sdk.vulnerabilities().forEach { println("stored detection: rule ${it?.ruleid} ${it?.title}: ${it?.result}") }
    }

    private fun print(view: View, indent: String) {
        val text = (view as? com.facebook.react.ReactRootView)?.let { " (React root view of ${it.jsModuleName})" } ?: ""
        println("$indent${view.javaClass.simpleName}$text")
        // This is a depth-first dump that goes two spaces deeper per level, e.g. a FrameLayout at
        // "  " prints its ReactRootView child at "    ".
        if (view is ViewGroup) (0 until view.childCount).forEach { print(view.getChildAt(it), "$indent  ") }
    }
}
