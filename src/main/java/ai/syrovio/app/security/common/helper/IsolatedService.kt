package ai.syrovio.app.security.common.helper

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.os.Parcel

/** Runs in an isolated process; FIRST_CALL_TRANSACTION answers the Frida status seen from there. */
class IsolatedService : Service() {
    override fun onBind(intent: Intent?): IBinder = object : Binder() {
        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            if (code != FIRST_CALL_TRANSACTION) return super.onTransact(code, data, reply, flags)
            reply?.writeString(NativeInteractor.fridaStatus)
            return true
        }
    }
}
