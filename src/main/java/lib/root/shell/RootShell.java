/*
 * Runs shell commands as root by launching su -c and judging success by the exit code alone.
 * requestRoot runs id once and caches the outcome in granted, which isRootAvailable reports.
 * granted stays false until requestRoot has been called.
 */
package lib.root.shell;

import java.io.IOException;

/** Runs commands as root through su. */
public class RootShell {
    private static final RootShell INSTANCE = new RootShell();
    private volatile boolean granted;

    public static RootShell getInstance() {
        return INSTANCE;
    }

    public boolean requestRoot() {
        granted = run("id");
        return granted;
    }

    public boolean isRootAvailable() {
        return granted;
    }

    /** Runs the command as root; true when it exits with 0. */
    public boolean run(String command) {
        try {
            return new ProcessBuilder("su", "-c", command).inheritIO().start().waitFor() == 0;
        } catch (IOException | InterruptedException e) {
            return false;
        }
    }
}
