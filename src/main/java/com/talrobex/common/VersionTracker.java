/*
 * Compares a version with the one saved in Preferences and saves it on every check; the first
 * non-null version always differs from the stored null.
 */
package com.talrobex.common;

import android.content.Context;
import android.text.TextUtils;

public class VersionTracker {
    private final Preferences preferences;

    public VersionTracker(Context context) {
        preferences = Preferences.getInstance(context);
    }

    /** Stores the version and tells whether it differs from the one stored before. */
    public boolean check(String version) {
        boolean changed = !TextUtils.equals(version, preferences.getVersion());
        preferences.setVersion(version);
        return changed;
    }
}
