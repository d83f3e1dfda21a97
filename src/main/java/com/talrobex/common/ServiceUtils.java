/*
 * Gathers the operations around Google Play services: reading the installed version name,
 * scheduling and cancelling resolve jobs, and the root shell steps that install or revert the APK
 * on the system partition. install and revert both run inside remounted, which makes the partition
 * writable, runs the steps and remounts it read-only even when they fail. Shell commands are built
 * by joining the paths with spaces.
 */
package com.talrobex.common;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.PersistableBundle;
import android.widget.Toast;

import java.io.File;
import java.util.function.BooleanSupplier;

import lib.root.shell.RootShell;

/**
 * Google Play services' state, the resolve jobs, and the root file work on the system partition.
 */
public final class ServiceUtils {
    public static boolean isSupported(Context context) {
        return getCurrentTitle(context) != null;
    }

    /** The installed Google Play services' version name, null when it is not installed. */
    public static String getCurrentTitle(Context context) {
        try {
            return context.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The version part of a feed title: from its first digit on, or the whole title without one. */
    public static String cleanTitle(String title) {
        // For example, "Google Play services 23.9.2" gives "23.9.2", while "Google Play services
        // beta" has no digit and comes back whole.
        for (int i = 0; i < title.length(); ++i) {
            if (Character.isDigit(title.charAt(i))) {
                return title.substring(i);
            }
        }
        return title;
    }

    public static void scheduleJob(Context context, int id, PersistableBundle extras) {
        JobInfo job = new JobInfo.Builder(id, new ComponentName(context, MyJobService.class))
            .setExtras(extras)
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .build();
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(job);
    }

    /** Schedules job 0, which resolves to the feed's newest item. */
    public static void startResolve(Context context) {
        scheduleJob(context, 0, new PersistableBundle());
    }

    public static void cancelJob(Context context) {
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancelAll();
    }

    public static boolean moveFile(String from, String to) {
        return RootShell.getInstance().run("mv " + from + " " + to);
    }

    public static boolean chmod(File file, String mode) {
        return RootShell.getInstance().run("chmod " + mode + " " + file.getAbsolutePath());
    }

    /** Copies the download over the target file, backing the target up first if no backup exists. */
    static boolean install(String download) {
        File target = FileHelper.getTargetFile();
        File backup = FileHelper.getBackupFile();
        RootShell shell = RootShell.getInstance();
        // The backup is made only once, so it keeps the first file ever replaced; later installs
        // overwrite the target but not the backup. Each step runs only when the one before it
        // succeeded.
        return remounted(() -> (backup.exists() || shell.run("cp " + target + " " + backup))
            && shell.run("cp " + download + " " + target)
            && chmod(target, "0644"));
    }

    /** Puts the backup back over the target file. */
    public static boolean revert(Context context) {
        File target = FileHelper.getTargetFile();
        return remounted(() -> moveFile(FileHelper.getBackupFile().getPath(), target.getPath())
            && chmod(target, "0644"));
    }

    /** Runs the steps on the remounted system partition; false when any of them fails. */
    private static boolean remounted(BooleanSupplier steps) {
        if (!SystemUtils.remount(SystemUtils.getMountPoint())) {
            return false;
        }
        boolean ok = steps.getAsBoolean();
        // restoreMount is evaluated first, so the partition goes back to read-only even when a
        // step failed.
        return SystemUtils.restoreMount() && ok;
    }

    public static void handleSuccess(Context context) {
        Toast.makeText(context, R.string.success, Toast.LENGTH_LONG).show();
    }
}
