// Stand-in for com.google.android.gms.ads.formats.NativeContentAd (Google Mobile Ads): a loaded
// native content ad. No ad is ever loaded here (see AdLoader).
package com.google.android.gms.ads.formats;

public abstract class NativeContentAd {

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }

    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public abstract CharSequence getAdvertiser();

    public abstract Object getLogo();
}
