// Stand-in for com.google.android.gms.ads.formats.NativeContentAdView (Google Mobile Ads): a
// FrameLayout that knows which of its views show the ad's headline and body.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeContentAdView extends FrameLayout {

    private View headlineView;
    private View bodyView;
    private NativeContentAd nativeAd;

    public NativeContentAdView(Context context) {
        super(context);
    }

    public NativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public View getBodyView() {
        return bodyView;
    }

    public void setNativeAd(NativeContentAd ad) {
        nativeAd = ad;
    }
}
