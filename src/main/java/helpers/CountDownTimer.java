/*
 * Counts down by reposting one Runnable on a main-looper Handler: each tick measures the time left
 * against stopTime and either reports onTick and schedules the next tick, or reports onFinish.
 * start loads the full duration and calls resume; pause cancels the pending tick and saves what
 * remains; resume rebuilds stopTime from that remainder and posts a tick at once.
 */
package helpers;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts down on the main thread, like android.os.CountDownTimer, and can also be paused and
 * resumed: pause keeps the time left and resume goes on from it.
 */
public abstract class CountDownTimer {
    private final long millisInFuture;
    private final long countDownInterval;
    private long millisLeft;
    private long stopTime;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Time left is read from the clock rather than counted in ticks, so late posts do not
            // add up to drift.
            millisLeft = stopTime - SystemClock.elapsedRealtime();
            if (millisLeft <= 0) {
                millisLeft = 0;
                onFinish();
            } else {
                onTick(millisLeft);
                // Capping the delay by the time left makes the last tick land on the deadline.
                handler.postDelayed(this, Math.min(countDownInterval, millisLeft));
            }
        }
    };

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public void start() {
        millisLeft = millisInFuture;
        resume();
    }

    public void pause() {
        handler.removeCallbacks(tick);
        millisLeft = Math.max(0, stopTime - SystemClock.elapsedRealtime());
    }

    public void resume() {
        // Dropping a pending tick first keeps a second resume from starting a second chain of
        // ticks.
        handler.removeCallbacks(tick);
        stopTime = SystemClock.elapsedRealtime() + millisLeft;
        handler.post(tick);
    }
}
