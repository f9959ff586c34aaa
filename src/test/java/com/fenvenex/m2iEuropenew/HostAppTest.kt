/*
 * Checks how the host app is wired together under Robolectric: application start and SDK config,
 * the main screen's React root and native modules, the TLS client, the microphone permission and
 * recording service, the crash mail handler, the checks that run on resume, and the React package
 * list. Every test begins from reset SDK state, and most launch MainActivity through its full
 * create-start-resume cycle.
 */
package com.fenvenex.m2iEuropenew

import ai.syrovio.app.security.main.AppSyrovioInteractor
import ai.syrovio.app.security.main.scan.ScanCore
import ai.syrovio.app.security.remote.Tls12SocketFactory
import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.modules.network.OkHttpClientProvider
import com.facebook.react.modules.network.ReactCookieJarContainer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import unnamed.TlsConfigProvider
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import javax.net.ssl.SSLSocket
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/** A static method a category 2 rule names; ResumeFunctionList runs it on resume through DexLoader. */
object DexTarget {
    /**
     * Counts calls from the resume function list, so the test can see that DexTarget ran.
     */
    val calls = java.util.concurrent.atomic.AtomicInteger()

    @JvmStatic
    fun run(context: Context) {
        // Adds the package name length instead of 1; any call still leaves the count above zero.
        calls.addAndGet(context.packageName.length)
    }
}

@RunWith(RobolectricTestRunner::class)
class HostAppTest {
    /**
     * A getter, so each use reads the application Robolectric made for the current test.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = Sdk.reset()

    /**
     * setup drives the activity through create, start, post-create, resume and visible.
     */
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun launchFillsAppConfigFromTheNativeLibraryStartsTheSdkAndResumesMainActivity() {
        assertTrue(app is MainApplication)
        assertTrue(AppSyrovioInteractor.isStarted())
        val activity = launch()
        assertEquals(Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity))
        assertTrue(com.facebook.soloader.SoLoader.isInitialized())
        assertEquals(1, AppSyrovioInteractor.appConfig()!!.clientId)
        assertEquals("", AppSyrovioInteractor.appConfig()!!.channelLicenseKey)
        // The clientId from the app config also appears in the JSON that buildReport makes.
        assertTrue(ScanCore.buildReport("x").contains("\"clientId\":1"))
        // The receiver is registered without flags, yet the registration the shadow keeps is
        // marked not exported.
        app.registerReceiver(object : BroadcastReceiver() { override fun onReceive(c: Context?, i: Intent?) = Unit }, IntentFilter("internal"))
        assertEquals(Context.RECEIVER_NOT_EXPORTED, shadowOf(app).registeredReceivers.last().flags)
    }

    @Test
    fun mainScreenInstallsTlsAndHandsTheActivityOver() {
        val activity = launch()
        // After launch, React's default OkHttp client carries the TLS 1.2 socket factory.
        assertTrue(OkHttpClientProvider.createClient().sslSocketFactory is Tls12SocketFactory)
        var answer: Any? = "unset"
        KeystoreModule.getInstance(null).getPrefData { answer = it }
        // No password is stored, so getPrefData answers with a map whose password is null.
        assertEquals(JavaOnlyMap.of("password", null).toString(), answer.toString())
        assertTrue(ShadowLog.getLogsForTag("Signature").isNotEmpty())
        val root = activity.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0)
        // The content view's first child is the gesture-handler React root, which names the JS
        // module to load.
        assertTrue(root is com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView)
        assertEquals("Money2India", (root as com.facebook.react.ReactRootView).jsModuleName)
    }

    @Test
    fun recordingServiceRunsInTheForegroundWhenMicrophoneIsGranted() {
        // With the microphone granted, launch starts the recording service instead of asking for
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        launch()
        assertEquals(IDnowForegroundService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        // Running the service's start command posts the foreground notification and creates its
        // channel.
        val service = Robolectric.buildService(IDnowForegroundService::class.java).create().startCommand(0, 1).get()
        assertEquals("Service is running", shadowOf(service).lastForegroundNotification.extras.getString("android.title"))
        assertTrue(app.getSystemService(NotificationManager::class.java)!!.getNotificationChannel("your_channel_id") != null)
    }

    @Test
    fun withoutMicrophoneThePermissionIsRequestedAndTheAnswerLogged() {
        val activity = launch()
        assertNull(shadowOf(app).nextStartedService)
        // Without the microphone, launch asks for it with request code 100 and starts no service.
        assertEquals(100, shadowOf(activity).lastRequestedPermission.requestCode)
        // The activity only logs each answer, and the log keeps denied then granted in call order.
        activity.onRequestPermissionsResult(100, arrayOf(Manifest.permission.RECORD_AUDIO), intArrayOf(PackageManager.PERMISSION_DENIED))
        activity.onRequestPermissionsResult(100, arrayOf(Manifest.permission.RECORD_AUDIO), intArrayOf(PackageManager.PERMISSION_GRANTED))
        val said = ShadowLog.getLogsForTag("MainActivity").map { it.msg }
        assertEquals(listOf("Permissions denied", "Permissions granted"), said)
    }

    @Test
    fun uncaughtExceptionOpensTheMailChooserOrToastsWithoutMailApp() {
        val passedOn = mutableListOf<String?>()
        val platform = ReflectionHelpers.getStaticField<Thread.UncaughtExceptionHandler?>(MainActivity::class.java, "platformHandler")
        // Swaps in a handler that records messages, to show each uncaught exception is still
        // passed on after the app handles it.
        ReflectionHelpers.setStaticField(MainActivity::class.java, "platformHandler", Thread.UncaughtExceptionHandler { _, e -> passedOn += e.message })
        val activity = launch()
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals("M2I | Europe | Exceptions", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        // The mail body is the exception's toString, meaning class name and message.
        assertEquals("java.lang.IllegalStateException: boom", mail.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("developer@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])

        // From here Robolectric cannot resolve the chooser to any activity, so the handler shows a
        // toast instead.
        shadowOf(app).checkActivities(true)
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("again"))
        assertEquals("No email clients installed.", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("boom", "again"), passedOn)
        // Puts the original handler back, so later tests see the platform handler.
        ReflectionHelpers.setStaticField(MainActivity::class.java, "platformHandler", platform)
    }

    @Test
    fun resumeRunsTheResumeCategoryAndTheFunctionList() {
        Sdk.seed(
            Sdk.rule(2, "automaticLock", flag = 1),
            Sdk.rule(7, "run", flag = 2).apply { classname = DexTarget::class.java.name }
        )
        launch()
        // The automatic-lock rule stores a vulnerability when the activity resumes.
        assertTrue(Sdk.await { Sdk.vulnerabilities().any { it?.ruleid == "2" } })
        assertTrue(Sdk.await { DexTarget.calls.get() > 0 })
    }

    @Test
    fun portalClientSpeaksOnlyTls12WithThePlatformTrustAndNoTimeouts() {
        // init has to run first, because the factory reads TlsConfigProvider.getInstance.
        TlsConfigProvider.init(app)
        val client = OkHttpClientFactory().createNewNetworkModuleClient()
        assertTrue(client.sslSocketFactory is Tls12SocketFactory)
        assertTrue(client.cookieJar is ReactCookieJarContainer)
        // OkHttp reads zero as no timeout for connect, read and write alike.
        assertEquals(listOf(0, 0, 0), listOf(client.connectTimeoutMillis, client.readTimeoutMillis, client.writeTimeoutMillis))
        val platform = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            .apply { init(null as java.security.KeyStore?) }.trustManagers.filterIsInstance<X509TrustManager>().first()
        // The client trusts exactly the platform's default issuers, with nothing added and nothing
        // removed.
        assertEquals(platform.acceptedIssuers.toSet(), client.x509TrustManager!!.acceptedIssuers.toSet())
        // Port 0 lets the system pick a free loopback port for the server.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            val plain = Socket(InetAddress.getLoopbackAddress(), server.localPort)
            // Wraps an already-connected plain socket without a handshake; with autoClose set,
            // closing tls closes plain as well.
            val tls = client.sslSocketFactory.createSocket(plain, "localhost", server.localPort, true) as SSLSocket
            assertEquals(listOf("TLSv1.2"), tls.enabledProtocols.toList())
            tls.close()
        }
    }

    @Test
    fun hostListsEveryPackageAndTheProjectPackagesGiveTheirModules() {
        // getPackages is protected on the host, so reflection calls it.
        val packages = ReflectionHelpers.callInstanceMethod<List<*>>((app as MainApplication).reactNativeHost, "getPackages")
        assertEquals(25, packages.size)
        val context = ReactApplicationContext(app)
        // Each project package gives one native module and no view managers.
        assertEquals(listOf("KeystoreModule"), KeystorePackage().createNativeModules(context).map { it.name })
        assertEquals(listOf("IDNowModule"), IDNowPackage().createNativeModules(context).map { it.name })
        assertTrue(KeystorePackage().createViewManagers(context).isEmpty() && IDNowPackage().createViewManagers(context).isEmpty())
    }
}
