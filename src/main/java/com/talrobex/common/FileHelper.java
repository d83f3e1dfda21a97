/*
 * Locates the files the resolver works with: the two places where the system partition may hold
 * the Google Play services APK, the backup beside whichever is the target, and the download file
 * in the app's cache. The static methods compute system paths afresh on every call, so a file
 * created or removed between calls changes the target. An instance only fixes the download path.
 */
package com.talrobex.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/** The Google Play services files in the system partition, and the download of one resolve. */
public class FileHelper {
    private final File file;

    public FileHelper(Context context) {
        file = new File(context.getCacheDir(), "download.apk");
    }

    public static File getPrimaryFile() {
        return new File(Environment.getRootDirectory(), "priv-app/PrebuiltGmsCore/PrebuiltGmsCore.apk");
    }

    public static File getSecondaryFile() {
        return new File(Environment.getRootDirectory(), "priv-app/GmsCore/GmsCore.apk");
    }

    /** The primary file where it exists, else the secondary one. */
    public static File getTargetFile() {
        File primary = getPrimaryFile();
        return primary.exists() ? primary : getSecondaryFile();
    }

    public static File getBackupFile() {
        // Follows getTargetFile, so the backup sits beside the primary file when that exists and
        // beside the secondary otherwise.
        return new File(getTargetFile().getPath() + ".bak");
    }

    public String getFilePath() {
        return file.getAbsolutePath();
    }
}
