package unnamed

import ai.syrovio.app.security.main.AppSyrovioInteractor
import android.content.Context
import android.util.Base64
import java.security.SecureRandom

/**
 * The persistent key of the SDK's stored data: 32 random bytes, made once and kept. Checks ask for
 * it from several threads at once, so only one of them may make it.
 */
class SessionIdGenerator {
    fun generate(): String = synchronized(SessionIdGenerator::class.java) {
        val prefs = AppSyrovioInteractor.getApplicationContext().getSharedPreferences("encryptsecretkey_new", Context.MODE_PRIVATE)
        prefs.getString("key", null) ?: Base64.encodeToString(ByteArray(32).also { SecureRandom().nextBytes(it) }, Base64.NO_WRAP)
            .also { prefs.edit().putString("key", it).apply() }
    }
}
