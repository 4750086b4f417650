// Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads, Play services). The ad
// network is outside this build: a request is built and handed to an AdView/AdLoader, which
// load nothing.
package com.google.android.gms.ads;

public class AdRequest {

    AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }

    }
}
