package unnamed

import ai.syrovio.app.security.main.AppSyrovioInteractor
import android.content.Context
import android.util.Base64
import java.security.SecureRandom

/** The persistent key of the SDK's stored data: 32 random bytes, made once and kept. */
class SessionIdGenerator {
    fun generate(): String {
        val prefs = AppSyrovioInteractor.getApplicationContext().getSharedPreferences("encryptsecretkey_new", Context.MODE_PRIVATE)
        prefs.getString("key", null)?.let { return it }
        val key = Base64.encodeToString(ByteArray(32).also { SecureRandom().nextBytes(it) }, Base64.NO_WRAP)
        prefs.edit().putString("key", key).apply()
        return key
    }
}
