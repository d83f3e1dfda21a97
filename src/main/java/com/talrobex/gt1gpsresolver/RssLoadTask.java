/*
 * Loads the feed in the background and turns the result into a list dialog. onPreExecute shows a
 * plain indeterminate progress dialog in the activity's shared field. onPostExecute dismisses it,
 * clears the field and re-enables the do-it button, then lists the cleaned item titles, whose taps
 * go to RssItemClickListener.
 */
package com.talrobex.gt1gpsresolver;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.talrobex.common.RssItem;
import com.talrobex.common.RssTask;
import com.talrobex.common.ServiceUtils;

class RssLoadTask extends RssTask {
    final MainActivity activity;

    RssLoadTask(MainActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    protected void onPostExecute(RssTask.RssResult result) {
        super.onPostExecute(result);

        // A finishing activity gets no dialogs, and its progress dialog and button are left as
        // they are.
        if (activity.isFinishing()) {
            return;
        }

        activity.progressDialog.dismiss();
        // Cleared so MessageHandler later builds its own cancelable ResolverProgressDialog.
        activity.progressDialog = null;

        activity.doitButton.setEnabled(true);

        // A failed load shows no list; the button has already been re-enabled.
        if (result.feed == null) {
            return;
        }

        AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
        CharSequence[] items = new CharSequence[result.feed.getItems()
            .size()];

        for (int i = 0; i < result.feed.getItems().size(); ++i) {
            RssItem item = result.feed.getItems()
                .get(i);

            items[i] = ServiceUtils.cleanTitle(item.getTitle());

        }
        dlg.setItems(items, new RssItemClickListener(this, result, items));

        dlg.create()
            .show();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        activity.progressDialog = new ProgressDialog(activity);
        activity.progressDialog.setMessage(activity.getString(R.string.progress));
        activity.progressDialog.setIndeterminate(true);
        activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        activity.progressDialog.setCancelable(true);

        activity.progressDialog.show();
    }
}
