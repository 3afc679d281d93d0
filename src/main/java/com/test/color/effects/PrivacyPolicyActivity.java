/*
 * Shows the privacy policy with clickable links and works with the ad manager. onCreate builds a
 * manager for this activity and registers as its listener, and the back key tries to show the Back
 * interstitial. The activity closes at once when no ad is shown, or later when an interstitial
 * closes.
 */
package com.test.color.effects;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.test.color.effects.manager.WebelinxAdManager;

public class PrivacyPolicyActivity extends Activity implements WebelinxAdManager.AdManagerListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        new WebelinxAdManager(this, false);
        if (WebelinxAdManager.getInstance() != null) WebelinxAdManager.getInstance().setAdManagerListener(this);
        TextView privacyPolicyBody = this.findViewById(R.id.txtPrivacyPolicyBody);
        // LinkMovementMethod makes the link spans in these TextViews respond to taps.
        privacyPolicyBody.setMovementMethod(LinkMovementMethod.getInstance());

        TextView privacyPolicyLink = this.findViewById(R.id.txtPrivacyPolicyLink);
        privacyPolicyLink.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onBackPressed() {
        // When the Back ad shows, finish waits for onInterstitialClose; with no manager, or no ad
        // shown, the screen closes now.
        if (WebelinxAdManager.getInstance() == null || !WebelinxAdManager.getInstance().showAd(getString(R.string.Back))) {
            finish();
        }
    }


    @Override
    public void onBannerLoaded() {
    }

    @Override
    public void onNativeLoaded(@Nullable UnifiedNativeAd nativeAd) {
    }

    @Override
    public void onInterstitialShow(String adName) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the shared inApp flag false while this screen is paused, matching Main.
        WebelinxAdManager.inApp = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebelinxAdManager.inApp = true;
    }

    @Override
    public void onInterstitialClose(String adName) {
        // Closes after any interstitial, whatever its name.
        finish();
    }

    @Override
    public void onBannerClicked() {
    }

    @Override
    public void onBannerFailedToLoad() {
    }

    @Override
    public void onNativeClicked() {
    }
}
