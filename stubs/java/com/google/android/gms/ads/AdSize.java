// Stand-in for com.google.android.gms.ads.AdSize (Google Mobile Ads): BANNER (320x50 dp) and
// SMART_BANNER (full width, -1; height -2 = automatic).
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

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
