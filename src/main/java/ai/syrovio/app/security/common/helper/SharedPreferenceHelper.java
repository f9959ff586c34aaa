package ai.syrovio.app.security.common.helper;

import ai.syrovio.app.security.main.AppSyrovioInteractor;
import android.content.Context;
import android.content.SharedPreferences;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** The SDK's preferences ("syrovio_prefs"): session id, threat flag, integrity token, force-close settings. */
public class SharedPreferenceHelper {
    public static SharedPreferenceHelper instance;
    private final SharedPreferences prefs;

    private SharedPreferenceHelper(Context context) {
        prefs = context.getSharedPreferences("syrovio_prefs", Context.MODE_PRIVATE);
        // One mobile session id per process.
        prefs.edit().putString("mobile_session_id", UUID.randomUUID().toString()).apply();
    }

    /** The helper, or null while the SDK has no application context yet. */
    public static synchronized SharedPreferenceHelper getInstance() {
        if (instance == null) {
            try {
                instance = new SharedPreferenceHelper(AppSyrovioInteractor.Companion.getApplicationContext());
            } catch (IllegalStateException noContextYet) {
                return null;
            }
        }
        return instance;
    }

    public String getMobileSessionId() {
        return prefs.getString("mobile_session_id", null);
    }

    public String mobileSessionId() {
        return getMobileSessionId();
    }

    public String getSessionId() {
        return getMobileSessionId();
    }

    public String sessionId() {
        return getMobileSessionId();
    }

    /** "Y" once a threat was stored, else "N". */
    public String getThreatDetectedFlag() {
        return prefs.getString("threat_detected", "N");
    }

    public String threatDetectedFlag() {
        return getThreatDetectedFlag();
    }

    public String isThreatDetected() {
        return getThreatDetectedFlag();
    }

    public void setThreatDetected() {
        prefs.edit().putString("threat_detected", "Y").apply();
    }

    public String getIntegrityToken() {
        return prefs.getString("integrity_token", null);
    }

    public void setIntegrityToken(String token) {
        prefs.edit().putString("integrity_token", token).apply();
    }

    public boolean isAffirmationEnabled() {
        return prefs.getBoolean("affirmation_enabled", false);
    }

    /** Seconds before a force-close rule closes the app, by rule id. */
    public void updateForceClose(HashMap<Integer, Integer> seconds) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<Integer, Integer> e : seconds.entrySet()) editor.putInt("force_close_" + e.getKey(), e.getValue());
        editor.apply();
    }

    /** Whether a force-close rule clears the app's data, by rule id. */
    public void setForceCleanAppState(HashMap<Integer, Boolean> clearData) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<Integer, Boolean> e : clearData.entrySet()) editor.putBoolean("clear_data_" + e.getKey(), e.getValue());
        editor.apply();
    }

    public int forceCloseTime(int ruleId) {
        return prefs.getInt("force_close_" + ruleId, 5);
    }

    public boolean isForceCleanAppState(int ruleId) {
        return prefs.getBoolean("clear_data_" + ruleId, false);
    }
}
