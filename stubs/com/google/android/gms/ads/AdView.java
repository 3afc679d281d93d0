// Stand-in for the ad SDK's banner view (see AdListener): it never fills, so it stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        AdListener.reportNoFill(adListener);
    }

    public void destroy() {
        adListener = null;
        removeAllViews();
    }
}
