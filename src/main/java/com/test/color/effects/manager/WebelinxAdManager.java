package com.test.color.effects.manager;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.test.color.effects.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the app's ads and reports them to the one listener that is set, the screen in front.
 * Interstitials are kept by placement name (the Back, StartAd and ExitAd strings).
 */
public class WebelinxAdManager {
    /**
     * True while one of the app's screens is in front; no interstitial is shown otherwise.
     */
    public static boolean inApp = false;
    private static WebelinxAdManager instance;

    private final Context context;
    private AdManagerListener listener;
    private final Map<String, InterstitialAd> interstitials = new HashMap<>();

    public interface AdManagerListener {
        void onBannerLoaded();

        void onBannerFailedToLoad();

        void onBannerClicked();

        void onNativeLoaded(UnifiedNativeAd nativeAd);

        void onNativeClicked();

        void onInterstitialShow(String placement);

        void onInterstitialClose(String placement);
    }

    /**
     * The new manager becomes the one that getInstance returns. Only with loadStartAd is the
     * start ad loaded.
     */
    public WebelinxAdManager(Context context, boolean loadStartAd) {
        this.context = context;
        instance = this;
        loadInterstitial(context.getString(R.string.Back));
        if (loadStartAd) loadInterstitial(context.getString(R.string.StartAd));
    }

    public static WebelinxAdManager getInstance() {
        return instance;
    }

    public void setAdManagerListener(AdManagerListener listener) {
        this.listener = listener;
    }

    private void loadInterstitial(final String placement) {
        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                if (listener != null) listener.onInterstitialClose(placement);
            }
        });
        interstitialAd.loadAd();
        interstitials.put(placement, interstitialAd);
    }

    public AdView getBanner(Activity activity) {
        AdView adView = new AdView(activity);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (listener != null) listener.onBannerLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (listener != null) listener.onBannerFailedToLoad();
            }

            @Override
            public void onAdClicked() {
                if (listener != null) listener.onBannerClicked();
            }
        });
        adView.loadAd();
        return adView;
    }

    /**
     * Reports onNativeLoaded with the ad, or with null when none comes.
     */
    public void getNativeAd() {
        new AdLoader(context, new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                if (listener != null) listener.onNativeLoaded(ad);
            }
        }, new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (listener != null) listener.onNativeLoaded(null);
            }

            @Override
            public void onAdClicked() {
                if (listener != null) listener.onNativeClicked();
            }
        }).loadAd();
    }

    /**
     * Shows the loaded interstitial of that placement while the app is in front, and tells
     * whether it did.
     */
    public boolean showAd(String placement) {
        InterstitialAd interstitialAd = interstitials.get(placement);
        if (!inApp || interstitialAd == null || !interstitialAd.isLoaded()) return false;
        interstitialAd.show();
        if (listener != null) listener.onInterstitialShow(placement);
        return true;
    }

    public boolean showStartAd() {
        return showAd(context.getString(R.string.StartAd));
    }

    public void loadUnityExitAd(Activity activity) {
        loadInterstitial(context.getString(R.string.ExitAd));
    }

    public boolean showUnityAd() {
        return showAd(context.getString(R.string.ExitAd));
    }

    /**
     * Releases the interstitials that this manager loaded.
     */
    public void exitApp() {
        interstitials.clear();
    }
}
