/*
 * Main screen that checks the device files and root access, drives a resolve job and a feed scan,
 * and shows their progress. onCreate picks the starting button states. onStart hands MyJobService
 * a Messenger so the job can report back through MessageHandler, which turns numbered messages
 * into progress, result and wait dialogs. The progressDialog field is shared with RssLoadTask, and
 * helper blocks connectivity callbacks from touching the do-it button while a resolve runs.
 */
package com.talrobex.gt1gpsresolver;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.talrobex.common.BaseActivity;
import com.talrobex.common.FileHelper;
import com.talrobex.common.Log;
import com.talrobex.common.MyJobService;
import com.talrobex.common.Preferences;
import com.talrobex.common.ServiceUtils;
import com.talrobex.common.SystemUtils;

import java.io.File;
import java.lang.ref.WeakReference;

import lib.ads.AdRequests;
import lib.root.shell.RootShell;

public class MainActivity extends BaseActivity
    implements View.OnClickListener {
    static final String TAG = "MainActivity";

    /**
     * Set by message 6 and cleared by messages 1 and 3; while it is non-null, connectivity changes
     * leave the do-it button alone.
     */
    private FileHelper helper;
    private Button revertButton;
    Button doitButton;
    /**
     * Decides whether a connect event enables the do-it button; set from the root check, or forced
     * true when the files or support check fail.
     */
    private boolean rootOk;
    private AdView adView;
    private MessageHandler messageHandler;
    private AlertDialog alertDialog;
    /**
     * RssLoadTask creates and clears this; MessageHandler lazily creates a cancelable one whenever
     * it is null.
     */
    ProgressDialog progressDialog;

    /**
     * Find the RSS info and show it's titles
     */
    final void startScan() {
        // The activity serves as both owner and context; the task shows a progress dialog first
        // and a list of feed titles when it finishes.
        new RssLoadTask(this, this).execute();
    }

    @Override
    public final void onConnected() {
        if (helper == null) {
            // Enabled only when root is available and no resolve is running.
            doitButton.setEnabled(rootOk);
        }
    }

    @Override
    public final void onDisconnected() {
        if (helper == null) {
            doitButton.setEnabled(false);
        }
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.doit:
                // On an unsupported device the button does nothing; otherwise it stays disabled
                // until message 1 or 3 re-enables it.
                if (ServiceUtils.isSupported(this)) {
                    ServiceUtils.startResolve(this);
                    doitButton.setEnabled(false);
                }
                break;
            case R.id.revert: {
                ServiceUtils.revert(this);
                revertButton.setVisibility(View.GONE);
            }
            break;
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        TextView info = findViewById(R.id.text);
        doitButton = findViewById(R.id.doit);
        revertButton = findViewById(R.id.revert);
        messageHandler = new MessageHandler(this);
        adView = findViewById(R.id.ad_view);
        AdRequest request = AdRequests.newBuilder().build();
        adView.loadAd(request);

        File primaryFile = FileHelper.getPrimaryFile();
        Log.debug(TAG, "onCreate: " + primaryFile.getAbsolutePath() + " exist=" + primaryFile.exists());
        File secondaryFile = FileHelper.getSecondaryFile();
        Log.debug(TAG, "onCreate: " + secondaryFile.getAbsolutePath() + " exist=" + secondaryFile.exists());
        Log.debug(TAG, "onCreate: file='" + new FileHelper(this).getFilePath() + "'");
        File cecFile = new File("/sys/class/cec/cmd");
        Log.debug(TAG, "onCreate: " + cecFile.getAbsolutePath() + " exist=" + cecFile.exists());

        // Stays null unless the root check below runs, so the need-root snackbar appears only
        // after a check that really failed.
        Boolean ok = null;

        if ((primaryFile.exists() || secondaryFile.exists())
            && ServiceUtils.isSupported(this)) {
            // Root is requested only when it is not already available, and the request's result
            // becomes rootOk.
            ok = RootShell.getInstance().isRootAvailable();
            if (ok) {
                Log.debug(TAG, "onCreate: root ok");
            } else {
                ok = RootShell.getInstance().requestRoot();
                Log.debug(TAG, "onCreate: root=" + ok);
            }
            rootOk = ok;

            // When both files exist, the newer one gets an .old suffix while the mount is
            // writable. Example: primary modified at 100 and secondary at 200 renames secondary;
            // equal times rename primary. The target file is then set to mode 0644 and the mount
            // restored.
            if (primaryFile.exists()
                && secondaryFile.exists()) {
                if (SystemUtils.remount(SystemUtils.getMountPoint())) {
                    if (primaryFile.lastModified() < secondaryFile.lastModified()) {
                        ServiceUtils.moveFile(secondaryFile.getAbsolutePath(), secondaryFile.getAbsolutePath() + ".old");
                    } else {
                        ServiceUtils.moveFile(primaryFile.getAbsolutePath(), primaryFile.getAbsolutePath() + ".old");
                    }
                    ServiceUtils.chmod(FileHelper.getTargetFile(), "0644");
                    SystemUtils.restoreMount();
                } else {
                    // A failed remount leaves both files in place.
                    showMessage("Error");
                }
            } else if (rootOk) {
                // Revert is offered only with root and an existing backup.
                if (FileHelper.getBackupFile().exists()) {
                    revertButton.setVisibility(View.VISIBLE);
                }
            }
        } else {
            info.setText(R.string.not_usable);
            // Forcing rootOk true means a later onConnected enables the do-it button while helper
            // is null.
            rootOk = true;
        }
        getVersionTracker()
            .check("1.0.18");

        // The flag is stored before the dialog is shown, so the notice appears only on the first
        // create that reaches here.
        if (!Preferences.getInstance(this)
            .isNoticeShown()) {
            Preferences.getInstance(this)
                .setNoticeShown();
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setTitle("New app in " + getString(R.string.play));
            dlg.setMessage("My new app is released in Google Play for Amlogic SoC, called '"
                + getString(R.string.app_name_amltester)
                + "' which has the same functions as this app and has some new ones e.g."
                + " auto framerate fix, cec fix, etc.\nPlease check it if you interested in.");
            dlg.setNegativeButton(R.string.later, null);
            dlg.setPositiveButton(R.string.play, new PlayStoreClickListener(this));
            dlg.setCancelable(false);
            dlg.create()
                .show();
        }

        if (ok != null && !ok) {
            Snackbar snack =
                Snackbar.make(
                    findViewById(R.id.placeSnackBar),
                    getString(R.string.need_root),
                    Snackbar.LENGTH_LONG);
            TextView textView = snack.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.YELLOW);
            snack.show();
        }
    }

    public final void onDestroy() {
        // Cancels any scheduled job when the screen is destroyed.
        ServiceUtils.cancelJob(this);

        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }

    public final void onPause() {
        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }

    public final void onResume() {
        super.onResume();

        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected final void onStart() {
        super.onStart();

        // The job reaches handleMessage through this Messenger under the key "ikey"; onStop stops
        // the same service.
        Intent service = new Intent(this, MyJobService.class);
        service.putExtra("ikey", new Messenger(messageHandler));
        startService(service);
    }

    @Override
    protected final void onStop() {
        stopService(new Intent(this, MyJobService.class));
        super.onStop();
    }

    @Override
    public final void onPurchasesUpdated() {
        super.onPurchasesUpdated();

        // The ad is hidden once the "pro" item is purchased and shown again otherwise.
        adView.setVisibility(billing.isPurchased("pro") ? View.GONE : View.VISIBLE);
    }

    /**
     * Turns numbered service messages into dialog and button updates on the thread that created
     * it. The activity is held weakly so a pending message does not keep a destroyed screen alive,
     * and messages are dropped once the activity is gone or finishing.
     */
    static class MessageHandler extends Handler {
        private WeakReference<MainActivity> activityRef;
        /**
         * Last title from message 5, after cleaning.
         */
        private String title;

        MessageHandler(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {

            MainActivity activity = activityRef.get();

            if (activity == null || activity.isFinishing()) {
                return;
            }

            ProgressDialog progress = activity.progressDialog;
            // Built here because RssLoadTask nulls the field after a scan; as a
            // ResolverProgressDialog, cancelling it also cancels the job.
            if (activity.progressDialog == null) {
                activity.progressDialog = progress = new ResolverProgressDialog(this, activity, activity);
                progress.setMessage(activity.getString(R.string.progress));
                progress.setIndeterminate(true);
                progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progress.setCancelable(true);
            }

            switch (msg.what) {
                // Start: obj is the maximum, and zero or less becomes 100, so obj -1 gives a bar
                // from 0 to 100.
                case 0:
                    int max = (Integer) msg.obj;
                    if (max <= 0) {
                        max = 100;
                    }
                    progress.setMax(max);
                    progress.show();
                    break;
                case 2:
                    // The first progress update switches the bar from indeterminate to
                    // determinate, dismissing it before the change and showing it again after.
                    if (progress.isIndeterminate()) {
                        progress.dismiss();
                        progress.setIndeterminate(false);
                        progress.show();
                    }
                    progress.setProgress((Integer) msg.obj);
                    if (!progress.isShowing()) {
                        progress.show();
                    }
                    break;
                // Cancel shows a notice and then falls through into the finish handling of message
                // 1.
                case 3:
                    activity.showMessage(R.string.download_cancel);
                case 1:
                    // Clearing helper returns control of the do-it button to connectivity
                    // callbacks.
                    activity.helper = null;

                    progress.dismiss();

                    activity.doitButton.setEnabled(true);
                    break;
                // obj is the response text; the success string shows revert and closes the wait
                // dialog from message 7, and the "same" string adds a button that starts a new
                // feed scan.
                case 4:
                    String response = (String) msg.obj;

                    if (activity.getString(R.string.success)
                        .equals(response)) {
                        activity.revertButton.setVisibility(View.VISIBLE);
                        ServiceUtils.handleSuccess(activity);
                        if (activity.alertDialog != null) {
                            activity.alertDialog.dismiss();
                        }
                    } else {
                        AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
                        dlg.setMessage(response);
                        dlg.setNegativeButton(android.R.string.ok, null);
                        if (TextUtils.equals(response, activity.getString(R.string.same))) {
                            dlg.setNeutralButton(R.string.chooser, new HandlerClickListener(this, activity));
                        }
                        dlg.create()
                            .show();
                    }
                    break;
                case 5:
                    title = (String) msg.obj;
                    Log.info(TAG, "IncomingMessageHandler title=" + title);
                    title = ServiceUtils.cleanTitle(title);
                    break;
                case 6:
                    activity.helper = (FileHelper) msg.obj;
                    break;
                // Shows a non-cancelable wait dialog kept in alertDialog; only a success response
                // in message 4 dismisses it.
                case 7:
                    if (!progress.isShowing()) {
                        progress.show();
                    }
                    AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
                    dlg.setMessage(activity.getString(R.string.wait_for_gp));
                    dlg.setCancelable(false);
                    activity.alertDialog = dlg.create();
                    activity.alertDialog.show();
                    break;
            }
        }
    }
}
