/*
 * Runs the resolve work as a scheduled job and reports its steps to a Messenger that a start
 * command hands over. onStartJob moves the work to a new thread. There, resolve picks an address
 * and title (the feed's newest item for job 0, the extras otherwise), downloads into the cache
 * file, installs it through the root shell and then calls jobFinished. onStopJob only sets a flag
 * that the download loop checks between reads. Every step sends a numbered message, and finish
 * always ends with message 1.
 */
package com.talrobex.common;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Message;
import android.os.Messenger;
import android.os.PersistableBundle;
import android.os.RemoteException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/** Downloads and installs the feed's newest item (job 0) or the one in the extras (job 1). */
public class MyJobService extends JobService {
    static final String TAG = "MyJobService";
    /**
     * Static, so the messenger from one start command stays for later service instances in the
     * process; until one arrives it is null and send drops every message.
     */
    private static Messenger messenger;
    /**
     * Volatile because onStopJob writes it on the main thread while the worker thread reads it in
     * the download loop.
     */
    private volatile boolean stopped;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("ikey")) {
            messenger = intent.getParcelableExtra("ikey");
        }
        return START_NOT_STICKY;
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        stopped = false;
        new Thread(() -> {
            resolve(params.getJobId(), params.getExtras());
            jobFinished(params, false);
        }).start();
        // Returning true tells the scheduler the job is still running; jobFinished on the worker
        // thread ends it.
        return true;
    }

    /** Stops the download, which then removes its file and reports the cancel. */
    @Override
    public boolean onStopJob(JobParameters params) {
        stopped = true;
        // Returning false means the scheduler does not reschedule the stopped job.
        return false;
    }

    private void resolve(int jobId, PersistableBundle extras) {
        FileHelper helper = new FileHelper(this);
        send(6, helper);
        String url;
        String title;
        if (jobId == 0) {
            RssFeed feed = RssTask.readFeed(Preferences.getInstance(this).getFeedUrl());
            if (feed == null || feed.getItems().isEmpty()) {
                finish(getString(R.string.error));
                return;
            }
            RssItem item = feed.getItems().get(0);
            String current = ServiceUtils.getCurrentTitle(this);
            // Skips the install when the installed version name appears in the item's title from
            // its first digit on. For example, installed 24.1.0 and the title "Google Play
            // services 24.1.0" give cleanTitle "24.1.0", which contains it, so the answer is the
            // same-version message.
            if (current != null && ServiceUtils.cleanTitle(item.getTitle()).contains(current)) {
                finish(getString(R.string.same));
                return;
            }
            url = RssTask.getId(item);
            title = item.getTitle();
        } else {
            url = extras.getString("id");
            title = extras.getString("title");
        }
        send(5, title);

        File file = new File(helper.getFilePath());
        try {
            // A stopped download only deletes the partial file and sends message 3; unlike the
            // other outcomes it does not call finish.
            if (!download(url, file)) {
                file.delete();
                send(3, null);
            } else if (ServiceUtils.install(file.getPath())) {
                send(7, null);
                Preferences.getInstance(this).setLastTitle(title);
                finish(getString(R.string.success));
            } else {
                finish(getString(R.string.error));
            }
        } catch (IOException e) {
            Log.warn(TAG, "download: " + e);
            file.delete();
            finish(getString(R.string.error));
        }
    }

    /** Copies the address into the file; false when the job was stopped first. */
    private boolean download(String url, File file) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        send(0, connection.getContentLength());
        try (InputStream in = connection.getInputStream();
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int total = 0;
            // The stop flag is tested before each read, so a stop takes effect only once the read
            // in progress returns.
            for (int n; !stopped && (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                total += n;
                send(2, total);
            }
        }
        // A stop that arrives after the last read still reports false, so a complete file is
        // discarded too.
        return !stopped;
    }

    private void finish(String answer) {
        send(4, answer);
        send(1, null);
    }

    private void send(int what, Object obj) {
        try {
            if (messenger != null) {
                messenger.send(Message.obtain(null, what, obj));
            }
        } catch (RemoteException e) {
            Log.warn(TAG, "send: " + e);
        }
    }
}
