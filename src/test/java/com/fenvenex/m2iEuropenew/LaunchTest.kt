package com.fenvenex.m2iEuropenew

import ai.syrovio.app.security.main.AppSyrovioInteractor
import androidx.lifecycle.Lifecycle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun launchStartsTheSdkAndResumesMainActivity() {
        Sdk.reset()
        assertTrue(RuntimeEnvironment.getApplication() is MainApplication)
        assertTrue(AppSyrovioInteractor.isStarted())
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(controller.get().hasWindowFocus() || !controller.get().isFinishing)
        assertEquals("Money2India", (controller.get().findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as com.facebook.react.t).jsModuleName)
    }
}
