/*
 * Handles a tap in the feed title list by scheduling job 1 for the chosen item. which indexes both
 * the feed items and titles, and RssLoadTask builds titles from the items in the same order, so
 * both refer to the same entry.
 */
package com.talrobex.gt1gpsresolver;

import android.content.DialogInterface;
import android.os.PersistableBundle;
import android.text.TextUtils;

import com.talrobex.common.Log;
import com.talrobex.common.RssItem;
import com.talrobex.common.RssTask;
import com.talrobex.common.ServiceUtils;

class RssItemClickListener implements DialogInterface.OnClickListener {
    final RssLoadTask owner;
    final RssTask.RssResult result;
    final CharSequence[] titles;

    RssItemClickListener(RssLoadTask owner, RssTask.RssResult result, CharSequence[] titles) {
        this.owner = owner;
        this.result = result;
        this.titles = titles;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RssItem item = result.feed.getItems()
            .get(which);
        String title = titles[which].toString();
        // The comparison only chooses a log line: an empty current title counts as not same, and
        // both paths go on to schedule the job.
        if (TextUtils.isEmpty(ServiceUtils.getCurrentTitle(owner.activity))
            || !title.contains(ServiceUtils.getCurrentTitle(owner.activity))) {
            Log.debug(MainActivity.TAG, "not same");
        } else {
            Log.info(MainActivity.TAG, "SAME");
        }

        // The job gets the item id and its raw, uncleaned title.
        PersistableBundle extras = new PersistableBundle();
        extras.putString("id", RssTask.getId(item));
        extras.putString("title", item.getTitle());
        ServiceUtils.scheduleJob(owner.activity, 1, extras);
    }
}
