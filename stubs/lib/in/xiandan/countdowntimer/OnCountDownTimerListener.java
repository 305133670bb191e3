// Stand-in for the CountDownTimerSupport library (in.xiandan.countdowntimer.OnCountDownTimerListener):
// events of a countdown, delivered on the main thread.
package in.xiandan.countdowntimer;

public interface OnCountDownTimerListener {

    void onTick(long millisUntilFinished);

    void onFinish();

    void onCancel();
}
