/*
 * Remounts a mount point read-write and back to read-only through the root shell. The static
 * mountPoint carries the point from remount to restoreMount, so calls must come in pairs and must
 * not interleave.
 */
package com.talrobex.common;

import android.os.Environment;

import lib.root.shell.RootShell;

/** Remounts the system partition writable and back. */
public final class SystemUtils {
    private static String mountPoint;

    public static String getMountPoint() {
        return Environment.getRootDirectory().getPath();
    }

    /** Remounts the point read-write and remembers it for restoreMount. */
    public static boolean remount(String point) {
        mountPoint = point;
        return RootShell.getInstance().run("mount -o rw,remount " + point);
    }

    public static boolean restoreMount() {
        return RootShell.getInstance().run("mount -o ro,remount " + mountPoint);
    }
}
