/*
 * Downloads and parses an RSS feed. doInBackground reads the address from Preferences and wraps
 * the parsed feed in an RssResult, leaving onPostExecute to subclasses. MyJobService also calls
 * readFeed directly on its own worker thread. An item's link serves as its download address
 * through getId.
 */
package com.talrobex.common;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** Reads the feed whose address the settings hold. */
public abstract class RssTask extends AsyncTask<Void, Void, RssTask.RssResult> {
    private final Context context;

    public RssTask(Context context) {
        // Keeps only the application context, so a task running in the background holds no
        // activity.
        this.context = context.getApplicationContext();
    }

    @Override
    protected RssResult doInBackground(Void... params) {
        RssResult result = new RssResult();
        result.feed = readFeed(Preferences.getInstance(context).getFeedUrl());
        return result;
    }

    /** Each item's title and link, in feed order; null when the feed can't be read. */
    static RssFeed readFeed(String url) {
        try (InputStream in = new URL(url).openStream()) {
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser detect it from the document itself.
            parser.setInput(in, null);
            RssFeed feed = new RssFeed();
            String title = null;
            String link = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    if ("item".equals(parser.getName())) {
                        // Resetting at each item start keeps a missing title or link from carrying
                        // over from the previous item. The channel's own title, read before any
                        // item, is cleared here as well.
                        title = link = null;
                    } else if ("title".equals(parser.getName())) {
                        title = parser.nextText().trim();
                    } else if ("link".equals(parser.getName())) {
                        link = parser.nextText().trim();
                    }
                } else if (event == XmlPullParser.END_TAG && "item".equals(parser.getName())) {
                    feed.getItems().add(new RssItem(title, link));
                }
            }
            return feed;
        } catch (IOException | XmlPullParserException e) {
            Log.warn("RssTask", "readFeed: " + e);
            return null;
        }
    }

    public static String getId(RssItem item) {
        return item.getLink();
    }

    public static class RssResult {
        public RssFeed feed;
    }
}
