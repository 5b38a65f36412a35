/*
 * Wraps the private "settings" preference file. Getters return "" or false for keys never written,
 * and the setters save with apply, which updates memory at once and writes the file in the
 * background.
 */
package garvidor.companyapp.training.Component;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings. The login screen of the full app writes the user's values; this part
 * reads them and stores the push token and the story flag.
 */
public class ClsSharedPreference {
    private final SharedPreferences preferences;

    public ClsSharedPreference(Context context) {
        // Every instance opens the same file, so a value written through one instance is read by
        // all others.
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public String getApiUrl() {
        return preferences.getString("api_url", "");
    }

    public String get_file_url() {
        return preferences.getString("file_url", "");
    }

    public String get_api_token() {
        return preferences.getString("api_token", "");
    }

    public String get_uuid() {
        return preferences.getString("uuid", "");
    }

    public boolean isLoggedIn() {
        return preferences.getBoolean("is_logged_in", false);
    }

    public void set_push_token(String push_token) {
        preferences.edit().putString("push_token", push_token).apply();
    }

    public void set_Story_watch(boolean watch) {
        preferences.edit().putBoolean("story_watch", watch).apply();
    }
}
