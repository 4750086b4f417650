// Stand-in for com.google.android.gms.ads.formats.NativeContentAd (Google Mobile Ads): a loaded
// native content ad, under the shrunk getter names callers use (e = headline, c = body, g, d, b =
// call to action, advertiser, logo). No ad is ever loaded here (see AdLoader).
package com.google.android.gms.ads.formats;

public abstract class NativeContentAd {

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }

    /** Shrunk getHeadline. */
    public abstract CharSequence e();

    /** Shrunk getBody. */
    public abstract CharSequence c();

    /** Shrunk getCallToAction. */
    public abstract CharSequence g();

    /** Shrunk getAdvertiser. */
    public abstract CharSequence d();

    /** Shrunk getLogo. */
    public abstract Object b();
}
