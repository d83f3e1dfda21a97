/*
 * Wraps the app's private preferences file with typed accessors for the notice flag, the last
 * installed title, the feed address and a stored version. getInstance keeps one instance bound to
 * the application context and rebuilds it only when a different application context arrives.
 * Setters use apply, so writes reach disk asynchronously but are visible to readers of the same
 * instance at once.
 */
package com.talrobex.common;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings, one instance per process. */
public class Preferences {
    public static final String FEED_URL = "feed_url";
    private static Preferences instance;

    private final Context context;
    private final SharedPreferences preferences;

    private Preferences(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    public static synchronized Preferences getInstance(Context context) {
        Context application = context.getApplicationContext();
        // Comparing against the stored context replaces the instance when a new application object
        // appears, so no instance keeps an old context.
        if (instance == null || instance.context != application) {
            instance = new Preferences(application);
        }
        return instance;
    }

    public boolean isNoticeShown() {
        return preferences.getBoolean("notice_shown", false);
    }

    public void setNoticeShown() {
        preferences.edit().putBoolean("notice_shown", true).apply();
    }

    public String getLastTitle() {
        return preferences.getString("last_title", null);
    }

    public void setLastTitle(String title) {
        preferences.edit().putString("last_title", title).apply();
    }

    public String getFeedUrl() {
        // This default address is used until the feed_url key is set in the same preferences file.
        return preferences.getString(FEED_URL, "https://www.apkmirror.com/apk/google-inc/google-play-services/feed/");
    }

    String getVersion() {
        return preferences.getString("version", null);
    }

    void setVersion(String version) {
        preferences.edit().putString("version", version).apply();
    }
}
