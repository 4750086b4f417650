package com.drateto.variable.object;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The detail rows of one subscription (title, value) and which of its alerts are on. ALERT_KEYS
 * names the alerts a row may carry (alertKey); alertFlags holds their state by key.
 */
public class SubscriptionDetail {
    /** The alerts (function ids) of a subscription: its period starts, ends, and the drawing day. */
    public static final String[] ALERT_KEYS = {"34", "35", "36"};

    public int count;
    public List<Item> items = new ArrayList<Item>();
    public Bundle alertFlags = new Bundle();

    /** One detail row; a row with hasAlert carries the alert alertKey. */
    public static class Item {
        public String key = "";
        public String title = "";
        public String value = "--";
        public boolean hasAlert;
        public String alertKey = "";
    }
}
