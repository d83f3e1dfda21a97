/*
 * Holds the parsed feed items in a mutable list that readFeed fills through getItems.
 */
package com.talrobex.common;

import java.util.ArrayList;
import java.util.List;

/** The feed's items, newest first as the feed lists them. */
public class RssFeed {
    private final List<RssItem> items = new ArrayList<>();

    public List<RssItem> getItems() {
        return items;
    }
}
