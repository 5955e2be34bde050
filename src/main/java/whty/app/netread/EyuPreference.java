/*
 * A single wrapper object holds the private "eyu_preference" SharedPreferences of the current
 * application. Each getter returns the caller's default when the key is absent. Each put edits one
 * key and writes it with commit.
 */
package whty.app.netread;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, in one SharedPreferences file.
 */
public class EyuPreference {

    private static EyuPreference instance;

    private final Context context;
    private final SharedPreferences preferences;

    private EyuPreference(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("eyu_preference", Context.MODE_PRIVATE);
    }

    /**
     * Follows the current application, so a new application instance reads its own settings.
     */
    public static synchronized EyuPreference I() {
        // EyuApplication.I must already be set by its onCreate, because a null context fails in
        // the constructor. The check is by identity, so a replaced application gets a new wrapper
        // and the old context is dropped.
        if (instance == null || instance.context != EyuApplication.I) {
            instance = new EyuPreference(EyuApplication.I);
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        // commit writes to disk before it returns, unlike apply.
        preferences.edit().putBoolean(key, value).commit();
    }

    public String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public int getInt(String key, int def) {
        return preferences.getInt(key, def);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    /**
     * The login flag that the start screens read as "ifhaslogin".
     */
    public void setIfHasLogin(boolean hasLogin) {
        putBoolean("ifhaslogin", hasLogin);
    }
}
