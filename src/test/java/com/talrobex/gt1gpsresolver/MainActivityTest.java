/*
 * Robolectric tests that drive MainActivity and the common classes end to end on the host. Each
 * test builds files under the system root directory, serves the feed and APKs as file URIs, and
 * checks files, modes, views, dialogs and toasts. Root commands really run su, and the tests
 * expect a su.deny file under the root directory to make them fail. The scheduler never runs jobs
 * by itself: startJob starts MyJobService by hand, and runJob waits for jobFinished.
 */
package com.talrobex.gt1gpsresolver;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.job.*;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talrobex.common.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;
import java.util.function.BooleanSupplier;

import lib.market.play.Billing;
import lib.root.shell.RootShell;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File primary = FileHelper.getPrimaryFile();
    private final File secondary = FileHelper.getSecondaryFile();
    private final File dir = new File(Environment.getRootDirectory(), "feed");
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Deletes everything under the root directory, so each test starts with no system files,
        // backup, feed or su.deny.
        run("rm", "-rf", Environment.getRootDirectory().getPath());
    }

    private static void run(String... command) throws Exception {
        // The exit code is ignored because callers need only the side effect.
        new ProcessBuilder(command).start().waitFor();
    }

    private static void write(File file, String content) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes());
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    private static String mode(File file) throws Exception {
        return PosixFilePermissions.toString(Files.getPosixFilePermissions(file.toPath()));
    }

    private MainActivity start(String gmsVersion) {
        // A non-null version installs a fake com.google.android.gms package with that version
        // name; null leaves it uninstalled.
        if (gmsVersion != null) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.google.android.gms";
            info.versionName = gmsVersion;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks posted to the main looper during setup, so dialogs and views are in place
        // before the test reads them.
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void waitUntil(BooleanSupplier done) throws Exception {
        // Polls up to 500 times at 10 ms, about five seconds, and idles the main looper each time
        // so results the worker posts get delivered. The final assert fails the test on timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Three releases, newest first, the last without a version; each link a file of its own. */
    private void writeFeed() throws Exception {
        String feed = "<rss><channel><title>GPS</title>";
        for (String version : new String[] {"24.1.0", "23.9.2", "beta"}) {
            write(new File(dir, version), "apk " + version);
            // toURI gives a file address, which both the feed reader and the download can open
            // through URL.
            feed += "<item><title>Google Play services " + version + "</title><link>"
                + new File(dir, version).toURI() + "</link></item>";
        }
        write(new File(dir, "feed.xml"), feed + "</channel></rss>");
        setFeed(new File(dir, "feed.xml").toURI().toString());
    }

    private void setFeed(String url) {
        // commit writes synchronously, so the address is in place before the code under test reads
        // it.
        app.getSharedPreferences("preferences", 0).edit().putString(Preferences.FEED_URL, url).commit();
    }

    /** Plays the system: starts the service as MainActivity did and runs the job scheduled last. */
    private MyJobService startJob(JobParameters params) {
        List<JobInfo> jobs = app.getSystemService(JobScheduler.class).getAllPendingJobs();
        JobInfo job = jobs.get(jobs.size() - 1);
        // The mocked parameters report the job's id and extras, which is all resolve reads from
        // them.
        when(params.getJobId()).thenReturn(job.getId());
        when(params.getExtras()).thenReturn(job.getExtras());
        MyJobService service = Robolectric.buildService(MyJobService.class,
            shadowOf(app).getNextStartedService()).create().startCommand(0, 0).get();
        service.onStartJob(params);
        return service;
    }

    private void runJob() throws Exception {
        finish(startJob(mock(JobParameters.class)));
    }

    private static void finish(MyJobService service) throws Exception {
        // jobFinished runs at the very end of the worker thread, so this waits for the whole
        // resolve.
        waitUntil(() -> shadowOf(service).getIsJobFinished());
        idle();
    }

    /** A target file and a feed, then the Resolve button. */
    private void resolve(String gmsVersion) throws Exception {
        write(primary, "old");
        writeFeed();
        start(gmsVersion).findViewById(R.id.doit).performClick();
    }

    @Test
    public void startWithoutSystemFilesIsNotUsable() {
        TextView text = start(null).findViewById(R.id.text);
        assertEquals(app.getString(R.string.not_usable), text.getText().toString());
    }

    @Test
    public void noticeShowsOnceAndOpensStore() {
        start(null);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New app in Google Play", shadowOf(notice).getTitle().toString());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.talrobex.amltester",
            shadowOf(activity).getNextStartedActivity().getDataString());
        // Reset so that any dialog from the second start would show up as the latest; none does,
        // because the notice is already marked shown.
        ShadowAlertDialog.reset();
        start(null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void refusedRootShowsSnackbarAndFailedRemountAnError() throws Exception {
        write(primary, "a");
        write(secondary, "b");
        // su.deny makes requestRoot fail, so the activity shows the yellow need_root snackbar and
        // an Error toast, and both system files stay in place.
        write(new File(Environment.getRootDirectory(), "su.deny"), "");
        RootShell.getInstance().requestRoot();
        TextView snack = start("23.0.0").findViewById(R.id.snackbar_text);
        assertEquals(app.getString(R.string.need_root), snack.getText().toString());
        assertEquals(Color.YELLOW, snack.getCurrentTextColor());
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertTrue(primary.exists() && secondary.exists());
    }

    @Test
    public void grantedRootShowsRevertWhichPutsBackupBack() throws Exception {
        write(primary, "new");
        // A backup makes the revert button visible. After revert moves it back, a second revert
        // finds no backup, so mv fails and the target keeps its content.
        write(FileHelper.getBackupFile(), "old");
        View revert = start("23.0.0").findViewById(R.id.revert);
        assertEquals(View.VISIBLE, revert.getVisibility());
        revert.performClick();
        assertEquals("old", read(primary));
        assertEquals("rw-r--r--", mode(primary));
        assertEquals(View.GONE, revert.getVisibility());
        assertFalse(ServiceUtils.revert(app));
        assertEquals("old", read(primary));
    }

    @Test
    public void duplicateSystemFilesKeepTheOlderOne() throws Exception {
        write(primary, "a");
        write(secondary, "b");
        Files.setPosixFilePermissions(primary.toPath(), PosixFilePermissions.fromString("rw-------"));
        // The secondary file is 5 s newer, so the activity keeps the older primary, renames the
        // secondary to .old and resets the primary's mode.
        secondary.setLastModified(primary.lastModified() + 5000);
        start("23.0.0");
        assertTrue(new File(secondary + ".old").exists() && !secondary.exists());
        assertEquals("rw-r--r--", mode(primary));

        write(secondary, "b");
        // With equal times the primary is renamed instead and the secondary kept, so a tie goes to
        // the secondary.
        secondary.setLastModified(primary.lastModified());
        start("23.0.0");
        assertTrue(new File(primary + ".old").exists() && !primary.exists());
        assertEquals("rw-r--r--", mode(secondary));
    }

    @Test
    public void resolveInstallsNewestItem() throws Exception {
        // Installed 23.0.0 is not in the newest title, so job 0 installs 24.1.0, and this first
        // install backs up "old".
        resolve("23.0.0");
        runJob();
        assertEquals("apk 24.1.0", read(primary));
        assertEquals("old", read(FileHelper.getBackupFile()));
        assertTrue(activity.findViewById(R.id.revert).isShown());
        assertFalse(activity.progressDialog.isShowing());
        assertTrue(activity.doitButton.isEnabled());
        assertEquals(app.getString(R.string.success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chooserListsFeedAndInstallsPickedItem() throws Exception {
        // Installed 24.1.0 matches the newest title, so the job answers same, and the neutral
        // button opens the item list.
        resolve("24.1.0");
        runJob();
        AlertDialog same = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.same), message());
        same.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != same);
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        // Titles with a digit are listed from that digit on, while the beta title, which has none,
        // is listed whole, as cleanTitle does.
        assertEquals("24.1.0,23.9.2,Google Play services beta", String.join(",", shadowOf(list).getItems()));
        // Picking index 1 schedules job 1 with that item's link as id and its full title.
        shadowOf(list).clickOnItem(1);
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(1);
        assertEquals(new File(dir, "23.9.2").toURI().toString(), job.getExtras().getString("id"));
        assertEquals("Google Play services 23.9.2", job.getExtras().getString("title"));
        runJob();
        assertEquals("apk 23.9.2", read(primary));
    }

    @Test
    public void unreadableFeedReenablesButtonWithoutList() throws Exception {
        // This file does not exist, so readFeed returns null.
        setFeed(new File(dir, "none.xml").toURI().toString());
        start(null).startScan();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        waitUntil(() -> activity.doitButton.isEnabled());
        // No list dialog appears: the latest dialog is still the notice from start.
        assertEquals(notice, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void cancelStopsDownloadAndKeepsTarget() throws Exception {
        resolve("23.0.0");
        File fifo = new File(dir, "24.1.0");
        fifo.delete();
        // A named pipe makes each read of the download block until the test writes, so the stop
        // can land in the middle of a download.
        run("mkfifo", fifo.getPath());
        JobParameters params = mock(JobParameters.class);
        MyJobService service = startJob(params);
        try (FileOutputStream out = new FileOutputStream(fifo)) {
            // The first 100 bytes give the download progress to report, which shows the progress
            // dialog.
            out.write(new byte[100]);
            idle();
            waitUntil(activity.progressDialog::isShowing);
            activity.progressDialog.cancel();
            // Cancelling the dialog cancels all pending jobs; the test then calls onStopJob
            // itself, as the scheduler would.
            assertTrue(app.getSystemService(JobScheduler.class).getAllPendingJobs().isEmpty());
            service.onStopJob(params);
            // A second write wakes the blocked read, so the loop sees the stop flag and ends.
            out.write(new byte[100]);
        }
        finish(service);
        assertEquals(app.getString(R.string.download_cancel), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(new FileHelper(app).getFilePath()).exists());
        assertEquals("old", read(primary));
        assertTrue(activity.doitButton.isEnabled());
    }

    @Test
    public void failedDownloadOrInstallAnswersErrorAndKeepsTarget() throws Exception {
        resolve("23.0.0");
        // Without the linked file the download throws, so the job answers with the error message.
        new File(dir, "24.1.0").delete();
        runJob();
        assertEquals(app.getString(R.string.error), message());
        write(new File(dir, "24.1.0"), "apk");
        // This time the download succeeds but su.deny makes the remount fail, so nothing is
        // copied: the target keeps "old" and no backup is made.
        write(new File(Environment.getRootDirectory(), "su.deny"), "");
        activity.findViewById(R.id.doit).performClick();
        runJob();
        assertEquals("old", read(primary));
        assertFalse(FileHelper.getBackupFile().exists());
    }

    @Test
    public void connectivityDrivesResolveButton() {
        start(null);
        // A broadcast saying a connection exists enables the button; clearing the active network
        // and sending no-connectivity disables it.
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
            .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        app.sendBroadcast(intent);
        idle();
        assertTrue(activity.doitButton.isEnabled());
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.sendBroadcast(intent.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        idle();
        assertFalse(activity.doitButton.isEnabled());
    }

    @Test
    public void adHidesOnlyWhileProIsOwned() throws Exception {
        View ad = start(null).findViewById(R.id.ad_view);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // Reflection swaps the protected billing field for a client that reports pro as owned;
        // calling onPurchasesUpdated directly makes the activity read it again.
        Field billing = BaseActivity.class.getDeclaredField("billing");
        billing.setAccessible(true);
        billing.set(activity, new Billing(() -> { }) {
            @Override
            public boolean isPurchased(String product) {
                return "pro".equals(product);
            }
        });
        activity.onPurchasesUpdated();
        assertEquals(View.GONE, ad.getVisibility());
    }
}
