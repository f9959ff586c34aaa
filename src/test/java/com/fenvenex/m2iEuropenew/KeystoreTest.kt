/*
 * Tests the fingerprint flow of the React Native keystore module under Robolectric. On a shadowed
 * sensor success, authenticate encrypts the given password with the keystore key and saves it to
 * shared preferences, or hands a saved one back. setUp clears SDK state with Sdk.reset, starts
 * MainActivity and makes the device fully capable: secure keyguard, hardware present, one enrolled
 * finger. Each test then removes one of those conditions or drives the dialog. auth calls the
 * module and runs the main looper, errors and oks collect callback arguments, and decrypt reverses
 * the stored format with the keystore key.
 */
package com.fenvenex.m2iEuropenew

import android.app.KeyguardManager
import android.content.Context
import android.content.ContextWrapper
import android.hardware.fingerprint.FingerprintManager
import android.os.Looper
import android.util.Base64
import android.widget.TextView
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.Promise
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowFingerprintManager
import org.robolectric.util.ReflectionHelpers
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec

@RunWith(RobolectricTestRunner::class)
class KeystoreTest {
    /**
     * Each entry is the whole argument list of one error callback call, so a test compares
     * complete calls such as ["Not supported", 103].
     */
    private val errors = mutableListOf<List<Any?>>()
    private val oks = mutableListOf<List<Any?>>()
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * A getter rather than a stored value: after configurationChange the controller holds a
     * recreated activity, and dialog lookups must use that one.
     */
    private val activity get() = controller.get()
    private lateinit var sfm: ShadowFingerprintManager

    @Before
    fun setUp() {
        Sdk.reset()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Authentication is only offered on a secure keyguard; unavailableDeviceReportsItsCode
        // clears this to get code 103.
        shadowOf(activity.getSystemService(KeyguardManager::class.java)).setIsKeyguardSecure(true)
        // The extracted shadow is the handle for simulating hardware, enrollment and finger
        // results; succeed uses the same instance.
        sfm = Shadow.extract(activity.getSystemService(FingerprintManager::class.java))
        sfm.setIsHardwareDetected(true)
        sfm.setDefaultFingerprints(1)
    }

    private fun module() = (RuntimeEnvironment.getApplication() as MainApplication).reactNativeHost.getNativeModule(KeystoreModule::class.java)!!
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun auth(pw: String?) {
        module().authenticate(pw, "Confirm", JavaOnlyMap.of("title", "Log in"), Callback { errors += it.toList() }, Callback { oks += it.toList() })
        // Running the main looper commits the dialog fragment transaction, so dialog() and view()
        // can find it right after.
        idle()
    }
    /**
     * Returns null once the dialog is dismissed, which tests use to check the flow ended.
     */
    private fun dialog() = activity.fragmentManager.findFragmentByTag("fingerprint_dialog") as FingerprintDialog?
    private fun view(id: Int) = dialog()!!.view!!.findViewById<TextView>(id)!!
    private fun text(id: Int) = view(id).text.toString()
    private fun succeed() { sfm.authenticationSucceeds(); idle() }
    /**
     * Reads the preferences file directly, bypassing the module, to check what was actually
     * written.
     */
    private fun stored() = activity.getSharedPreferences("m2i_pref", Context.MODE_PRIVATE).getString("password", null)
    private fun key() = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }.getKey("MYALIASSS", null)
    /**
     * The stored value is Base64 IV, a "]" separator, then Base64 ciphertext; the IV feeds the CBC
     * spec and the ciphertext is decrypted with the alias's key.
     */
    private fun decrypt(v: String): String {
        val (iv, ct) = v.split("]")
        return String(Cipher.getInstance("AES/CBC/PKCS7Padding").apply { init(Cipher.DECRYPT_MODE, key(), IvParameterSpec(Base64.decode(iv, Base64.DEFAULT))) }.doFinal(Base64.decode(ct, Base64.DEFAULT)))
    }

    @Test
    fun fingerprintSavesEncryptedPassword() {
        auth("secret")
        assertEquals("Log in", text(R.id.fingerprint_title))
        assertEquals("Confirm", text(R.id.fingerprint_subtitle))
        succeed()
        assertEquals(listOf(listOf("Successfully authenticated.")), oks)
        assertNull(dialog())
        assertEquals("secret", decrypt(stored()!!))
        // The shadow throws IllegalStateException when no authentication is pending, so this
        // proves the module stopped listening after success.
        assertThrows(IllegalStateException::class.java) { sfm.authenticationSucceeds() }
    }

    @Test
    fun fingerprintReadsPasswordBack() {
        // A null password with nothing stored yields "Not supported" with code 103 and shows no
        // dialog.
        auth(null)
        assertEquals(listOf(listOf("Not supported", 103)), errors)
        assertNull(dialog())
        auth("secret")
        succeed()
        // The literal string "null", not a null value, asks for read-back: after success the
        // second ok carries a map whose password is the one saved before.
        auth("null")
        succeed()
        // Plain success messages are taken as strings, read-back results as the map's password
        // entry.
        assertEquals(listOf("Successfully authenticated.", "secret"),
            oks.map { (it[0] as? JavaOnlyMap)?.getString("password") ?: (it[0] as? String) })
    }

    @Test
    fun unavailableDeviceReportsItsCode() {
        // Each condition is broken for one call and then restored, so the calls give 102 for no
        // hardware, 103 for an insecure keyguard and 104 for no enrolled finger, in that order.
        sfm.setIsHardwareDetected(false)
        auth("secret")
        sfm.setIsHardwareDetected(true)
        shadowOf(activity.getSystemService(KeyguardManager::class.java)).setIsKeyguardSecure(false)
        auth("secret")
        shadowOf(activity.getSystemService(KeyguardManager::class.java)).setIsKeyguardSecure(true)
        sfm.setDefaultFingerprints(0)
        auth("secret")
        assertEquals(listOf(102, 103, 104).map { listOf("Not supported", it) }, errors)
        assertNull(dialog())
    }

    @Test
    fun failedFingerKeepsDialogAndCancelReports106() {
        auth("secret")
        // A rejected finger only updates the status text; neither callback fires.
        sfm.authenticationFails()
        idle()
        assertEquals("Not recognized. Try again.", text(R.id.fingerprint_status))
        // The shadow keeps the pending callback in a static field; calling it directly simulates a
        // lockout, which the dialog shows but does not report until cancel.
        ReflectionHelpers.getStaticField<FingerprintManager.AuthenticationCallback>(ShadowFingerprintManager::class.java, "pendingCallback")
            .onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "Too many attempts.")
        assertEquals("Too many attempts.", text(R.id.fingerprint_status))
        assertTrue(errors.isEmpty() && oks.isEmpty())
        // Cancel is what reports to the caller: "cancelled" with 106, dialog dismissed, nothing
        // stored, listening stopped.
        view(R.id.fingerprint_cancel).performClick()
        idle()
        assertEquals(listOf(listOf("cancelled", 106)), errors)
        assertNull(dialog())
        assertNull(stored())
        assertThrows(IllegalStateException::class.java) { sfm.authenticationSucceeds() }

        val codes = mutableListOf<Int>()
        // A context whose fingerprint service is null makes FingerprintAuthHandler report
        // FINGERPRINT_ERROR_HW_UNAVAILABLE through onError.
        val noSensor = object : ContextWrapper(activity) {
            override fun getSystemService(name: String): Any? = if (name == Context.FINGERPRINT_SERVICE) null else super.getSystemService(name)
        }
        FingerprintAuthHandler(noSensor, object : FingerprintAuthHandler.FingerprintCallback {
            override fun onSuccess(result: FingerprintManager.AuthenticationResult, plainTextData: String?) = Unit
            override fun onError(errorMessage: String, cancel: Int) { codes += cancel }
        }).startAuthentication(null, "secret")
        assertEquals(listOf(FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE), codes)
    }

    @Test
    fun rotationWithTheDialogUpKeepsCancelAndSuccessWorking() {
        // Changing qualifiers then calling configurationChange recreates the activity; idle lets
        // the restored dialog reattach.
        fun rotate(to: String) {
            RuntimeEnvironment.setQualifiers(to)
            controller.configurationChange()
            idle()
        }
        auth("Tulip-42")
        rotate("land")
        // Cancel on the recreated dialog must still reach the module and report 106.
        view(R.id.fingerprint_cancel).performClick()
        idle()
        assertEquals(listOf(listOf("cancelled", 106)), errors)
        auth("Tulip-42")
        rotate("port")
        assertEquals("Log in", text(R.id.fingerprint_title))
        // A dialog rotated back keeps its title and still completes success, storing the password.
        succeed()
        assertEquals(listOf(listOf("Successfully authenticated.")), oks)
        assertEquals("Tulip-42", decrypt(stored()!!))
    }

    @Test
    fun resetRemovesPasswordAndKey() {
        auth("secret")
        succeed()
        // Reset must remove both the preference entry and the keystore alias, so key() returns
        // null.
        module().resetPrefData()
        assertNull(stored())
        assertNull(key())
    }

    @Test
    fun mainActivityHandsOverPrefData() {
        val results = mutableListOf<JavaOnlyMap>()
        // getInstance(null) yields the module singleton without a React context.
        val singleton = KeystoreModule.getInstance(null)
        singleton.getPrefData(Promise { results += it as JavaOnlyMap })
        val encryptor = KeystoreEncryptor()
        // An encrypting cipher for the same alias; the saved value must decrypt with the test's
        // own helper.
        singleton.storePrefData("", "secret", true, encryptor.getCipher("MYALIASSS", true, true, null))
        assertEquals("secret", decrypt(stored()!!))
        val (iv, ct) = stored()!!.split("]")
        // Passing the stored IV with the encrypt flag false gives a decrypting cipher for the same
        // key.
        val decrypting = encryptor.getCipher("MYALIASSS", true, false, iv)
        assertEquals("secret", String(decrypting.doFinal(Base64.decode(ct, Base64.DEFAULT))))
        // Saving through a decrypt-mode cipher, via the module or PasswordStore, leaves the
        // earlier value in place, as the next check shows.
        singleton.storePrefData("", "other", true, decrypting)
        PasswordStore(activity).savePassword("", "other", true, decrypting)
        assertEquals("secret", decrypt(stored()!!))
        singleton.getPrefData(Promise { results += it as JavaOnlyMap })
        // The first read, before any store, resolved with a password key set to null; the second
        // has no password key at all.
        assertTrue(results[0].hasKey("password") && results[0].getString("password") == null)
        assertFalse(results[1].hasKey("password"))
    }
}
