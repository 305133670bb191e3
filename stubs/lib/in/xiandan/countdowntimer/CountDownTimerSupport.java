// Stand-in for the CountDownTimerSupport library (in.xiandan.countdowntimer.CountDownTimerSupport):
// a countdown of millisInFuture ms that ticks every countDownInterval ms, driven by a Handler on
// the main Looper. start() ticks at once with the full time left, then on each interval boundary,
// and calls onFinish when the time is up; stop() cancels it (onCancel) so the next start() begins
// again from the full time.
package in.xiandan.countdowntimer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class CountDownTimerSupport {

    private final long millisInFuture;
    private final long countDownInterval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private OnCountDownTimerListener listener;
    private long stopTimeInFuture;
    private boolean running;

    public CountDownTimerSupport(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval > 0 ? countDownInterval : 1000L;
    }

    public void setOnCountDownTimerListener(OnCountDownTimerListener listener) {
        this.listener = listener;
    }

    /** Starts the countdown from the full time; ignored while it is already running. */
    public void start() {
        if (running) {
            return;
        }
        running = true;
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
        handler.post(tick);
    }

    /** Cancels a running countdown and reports onCancel; nothing happens when it is not running. */
    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        handler.removeCallbacks(tick);
        if (listener != null) {
            listener.onCancel();
        }
    }

    private void tick() {
        if (!running) {
            return;
        }
        long left = stopTimeInFuture - SystemClock.elapsedRealtime();
        if (left <= 0) {
            running = false;
            if (listener != null) {
                listener.onFinish();
            }
            return;
        }
        if (listener != null) {
            listener.onTick(left);
        }
        if (!running) {
            return; // the listener stopped it
        }
        // Next run on the next interval boundary counted from the end (or at the end itself).
        long delay = left % countDownInterval;
        if (delay == 0) {
            delay = countDownInterval;
        }
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, delay);
    }
}
