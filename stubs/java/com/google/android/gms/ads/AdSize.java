// Stand-in for com.google.android.gms.ads.AdSize (Google Mobile Ads). The shrunk constants the
// callers name: d = BANNER (320x50 dp), j = SMART_BANNER (full width, -1; height -2 = automatic).
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize d = new AdSize(320, 50);
    public static final AdSize j = new AdSize(-1, -2);
    public static final AdSize BANNER = d;
    public static final AdSize SMART_BANNER = j;

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
