/*
 * Shows an untitled exit-confirmation dialog with yes and no image buttons over a transparent
 * window. Yes goes through onBackPressed, which asks the ad manager to show the interstitial for
 * the Back placement. If no ad is shown, the dialog closes and the activity finishes at once;
 * otherwise onInterstitialClose does this when that ad closes. The other ad callbacks are left
 * empty.
 */
package helpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.test.color.effects.R;
import com.test.color.effects.manager.WebelinxAdManager;

public class CustomDialog extends Dialog implements View.OnClickListener, WebelinxAdManager.AdManagerListener {

    /**
     * Set only by the Activity constructor; onBackPressed and onInterstitialClose read it for the
     * Back string and to finish.
     */
    public Activity activity;
    public Dialog dialog;
    public TextView info_text;
    public ImageView yes, no;


    public CustomDialog(Context context) {
        super(context);
    }


    public CustomDialog(Activity a) {
        super(a);
        this.activity = a;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog_exit);

        yes = findViewById(R.id.btn_yes);
        no = findViewById(R.id.btn_no);
        yes.setOnClickListener(this);
        no.setOnClickListener(this);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_yes:
                onBackPressed();
                break;

            case R.id.btn_no:
                dismiss();
                break;
            default:
                break;
        }
        // Runs after every click, so yes also closes the dialog while an interstitial is up.
        dismiss();
    }

    @Override
    public void onBackPressed() {
        // Close right away unless an interstitial is shown; otherwise onInterstitialClose finishes
        if (WebelinxAdManager.getInstance() == null || !WebelinxAdManager.getInstance().showAd(activity.getResources().getString(R.string.Back))) {

            System.gc();
            dismiss();
            activity.finish();
        }
    }

    @Override
    public void onInterstitialShow(String key) {

    }

    @Override
    public void onInterstitialClose(String key) {
        // Case-insensitive match against the Back string passed to showAd, so closes from other
        // placements leave the activity running.
        if (key.equalsIgnoreCase(activity.getString(R.string.Back))) {
            System.gc();
            dismiss();
            activity.finish();
        }
    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd unifiedNativeAd) {

    }

    @Override
    public void onNativeClicked() {

    }

    @Override
    public void onBannerLoaded() {

    }

    @Override
    public void onBannerFailedToLoad() {

    }

    @Override
    public void onBannerClicked() {

    }
}
