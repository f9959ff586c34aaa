/*
 * Stand-alone tests for network and utility helpers the SDK uses. These cover the TLS socket
 * factory wrapper, mapping of Volley errors to status codes, rule ordering, a size-bounded cache
 * and the scan bottom sheet. The tests share no state or setup.
 */
package com.fenvenex.m2iEuropenew

import ai.syrovio.app.security.main.scan.RuleIdComparator
import ai.syrovio.app.security.main.scan.ScanBottomSheetFragment
import ai.syrovio.app.security.remote.ApiErrorHandler
import ai.syrovio.app.security.remote.NetworkError
import ai.syrovio.app.security.remote.Tls12SocketFactory
import ai.syrovio.app.security.shouldnotobfuscated.database_v2.RuleEntity
import com.android.volley.NetworkResponse
import com.android.volley.VolleyError
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.internal.base.zam
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.IOException
import javax.net.ssl.SSLContext

@RunWith(RobolectricTestRunner::class)
class RemoteAndUtilTest {
    @Test(expected = IOException::class)
    fun tls12FactoryPassesItsDelegatesFailureOn() {
        // An .invalid host never resolves, so the delegate's connect throws and the wrapper must
        // let the IOException through.
        Tls12SocketFactory(SSLContext.getDefault().socketFactory).createSocket("no-such-host.invalid", 443)
    }

    @Test
    fun apiErrorsAreAuthenticationOrServerUnavailable() {
        fun failure(status: Int) = VolleyError(NetworkResponse(status, ByteArray(0), false, 0, emptyList()))
        // 401 stays 401; any other status, such as 500, and a null error both map to 503.
        assertEquals(listOf(401, 503, 503), listOf(failure(401), failure(500), null).map { ApiErrorHandler.handleError(it) })
        assertEquals("aW52YWxpZF90b2tlbg==", NetworkError.INVALID_TOKEN)
    }

    @Test
    fun rulesSortByIdAndTheCacheKeepsTen() {
        val rules = listOf("3", "1", "2").map { id -> RuleEntity().apply { ruleid = id } }
        // Ids are strings; "3", "1", "2" must come out as "1", "2", "3".
        assertEquals(listOf("1", "2", "3"), rules.sortedWith(RuleIdComparator()).map { it.ruleid })
        // After eleven puts the cache keeps ten entries, and key 1, the first inserted, is the one
        // evicted.
        val cache = zam()
        (1..11).forEach { cache.put(it, "v$it") }
        assertEquals(10, cache.size())
        assertNull(cache.get(1))
    }

    @Test
    fun scanSheetShowsAsABottomSheetOverAFragmentActivity() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val sheet = ScanBottomSheetFragment()
        sheet.show(activity.supportFragmentManager, "scan")
        // show only queues a fragment transaction; idling commits it so the dialog exists before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = sheet.dialog as BottomSheetDialog
        assertTrue(dialog.isShowing)
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, dialog.behavior.state)
    }
}
