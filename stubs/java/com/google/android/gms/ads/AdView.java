// Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads). The ad network is outside
// this build, so loadAd fetches nothing and the view stays empty (no children, nothing drawn).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private String adUnitId;
    private AdSize adSize;
    private AdRequest lastRequest;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    /** Takes the request; no ad comes back, so the view shows nothing. */
    public void loadAd(AdRequest request) {
        lastRequest = request;
    }

    /** Nothing is ever in flight. */
    public boolean isLoading() {
        return false;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        lastRequest = null;
        removeAllViews();
    }
}
