/*
 * An immutable pair of an item's title and link; either is null when the item lacks that tag.
 */
package com.talrobex.common;

/** One item of the feed: a release's title and its download address. */
public class RssItem {
    private final String title;
    private final String link;

    RssItem(String title, String link) {
        this.title = title;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }
}
