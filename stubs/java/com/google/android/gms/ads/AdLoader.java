// Stand-in for com.google.android.gms.ads.AdLoader (Google Mobile Ads). The ad network is outside
// this build: loadAd sends nothing, so the content-ad listener is never called.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeContentAd;

public class AdLoader {

    private final String adUnitId;
    private final NativeContentAd.OnContentAdLoadedListener contentAdListener;
    private boolean loading;

    AdLoader(String adUnitId, NativeContentAd.OnContentAdLoadedListener contentAdListener) {
        this.adUnitId = adUnitId;
        this.contentAdListener = contentAdListener;
    }

    public void loadAd(AdRequest request) {
        if (request == null) {
            throw new IllegalArgumentException("request");
        }
        loading = false;
    }

    /**
     * Always false here; the real loader answers true while a request is under way.
     */
    public boolean isLoading() {
        return loading;
    }

    public static class Builder {
        private final String adUnitId;
        private NativeContentAd.OnContentAdLoadedListener contentAdListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            this.contentAdListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adUnitId, contentAdListener);
        }
    }
}
