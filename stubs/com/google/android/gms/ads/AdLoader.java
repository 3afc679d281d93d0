// Stand-in for the ad SDK's native ad loader (see AdListener): no native ad ever comes.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    private final AdListener adListener;

    public AdLoader(Context context, UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener, AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        AdListener.reportNoFill(adListener);
    }
}
