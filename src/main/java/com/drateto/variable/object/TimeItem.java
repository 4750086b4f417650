/*
 * Holds a diagram point's time of day as three ints and converts it to and from text: parse reads
 * the server's "HHmm"/"HHmmss" forms, minutesOfDay gives a number for placing the point, and
 * toHHmm and toString write it back out without seconds.
 */
package com.drateto.variable.object;

/** A time of day of a diagram point: hour, minute and second. */
public class TimeItem {
    public int hour;
    public int minute;
    public int second;

    public TimeItem() {
    }

    public TimeItem(int hour, int minute, int second) {
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    /** "HHmm", "HHmmss" or "HH:mm[:ss]"; anything unreadable gives 00:00. */
    public static TimeItem parse(String text) {
        // Colons are stripped first, so "09:30:15" reads as "093015"; null is read as empty, and
        // text under four characters stays 00:00.
        String t = text == null ? "" : text.replace(":", "").trim();
        TimeItem item = new TimeItem();
        try {
            if (t.length() >= 4) {
                item.hour = Integer.parseInt(t.substring(0, 2));
                item.minute = Integer.parseInt(t.substring(2, 4));
            }
            if (t.length() >= 6) {
                item.second = Integer.parseInt(t.substring(4, 6));
            }
        } catch (NumberFormatException e) {
            item.hour = 0;
            item.minute = 0;
            item.second = 0;
        }
        return item;
    }

    /** Minutes since midnight. */
    public int minutesOfDay() {
        // For example, 09:30 gives 570; seconds are ignored.
        return hour * 60 + minute;
    }

    /** "HHmm". */
    public String toHHmm() {
        return String.format(java.util.Locale.ROOT, "%02d%02d", hour, minute);
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.ROOT, "%02d:%02d", hour, minute);
    }
}
