/*
 * Drives a timed loading overlay. A progress bar fills over six seconds in 200 ms steps while the
 * container swallows taps. When the timer ends, the overlay is hidden unless the ad manager shows
 * a start ad. Pause and Resume forward to the timer so the countdown can be held. hideLoading
 * drops the tap-blocking listener and hides the container after a short delay.
 */
package helpers;

import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.test.color.effects.manager.WebelinxAdManager;

public class LoadingHelper {
    int pStatus = 0;
    int loadingDuration = 6000;
    int loadingTick = 200;
    public ProgressBar progressBar;
    RelativeLayout loadingContainerR;
    TextView loadingText;
    CountDownTimer loadingTimer;
    boolean resumeCounter = false;

    public LoadingHelper(RelativeLayout _loadingContainerR, ProgressBar progressBar) {
        // Assumes the container's first child is the TextView; the cast fails for any other view.
        loadingText = (TextView) _loadingContainerR.getChildAt(0);
        loadingContainerR = _loadingContainerR;
        this.progressBar = progressBar;

        if (this.progressBar != null && loadingContainerR != null) {

            // Progress counts milliseconds, so the max equals the duration: 6000 / 200 gives 30
            // steps to full.
            this.progressBar.setMax(loadingDuration);
            loadingContainerR.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {    //Dont allow user to click on View
                }
            });
            loadingTimer = new CountDownTimer(loadingDuration, loadingTick) {
                public void onTick(long millisUntilFinished) {

                    pStatus += loadingTick;

                    if (pStatus <= loadingDuration) {
                        if (LoadingHelper.this.progressBar != null) {
                            LoadingHelper.this.progressBar.setProgress(pStatus);
                            // With under 400 ms (two ticks) left, the bar is forced to 6000 so it
                            // reads full even if pStatus has not yet reached it.
                            if (millisUntilFinished < 2 * loadingTick)
                                LoadingHelper.this.progressBar.setProgress(loadingDuration);
                        }
                    }
                }

                public void onFinish() {
                    // The overlay hides here unless the manager exists and showStartAd returns true.
                    if(WebelinxAdManager.getInstance() == null || !WebelinxAdManager.getInstance().showStartAd()){
                        hideLoading();
                    }
                    // Cleared so Pause and Resume do nothing once loading has ended.
                    loadingTimer = null;
                    Log.e("LOADINGTIMER", "FINISH");
                }
            };
            loadingTimer.start();
        }
    }

    public void Pause() {
        if (loadingTimer != null) {
            loadingTimer.pause();
            // Resume acts only after a Pause has set this flag.
            resumeCounter = true;
        }
    }

    public void Resume() {
        if (loadingTimer != null && resumeCounter) {
            loadingTimer.resume();
        }
    }

    public void hideLoading() {
        // The container is hidden when this 100 ms timer finishes, not at once; its 10 ms ticks do
        // nothing.
        new CountDownTimer(100, 10) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                if (loadingContainerR != null) {
                    loadingContainerR.setOnClickListener(null);
                    loadingContainerR.setVisibility(View.GONE);
                }
            }
        }.start();
    }
}
