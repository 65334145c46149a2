/*
 * Wraps Android's CountDownTimer and passes each tick and the finish to a listener, tagged with
 * what so one listener can tell several timers apart.
 */
package com.dalrafen.washer.task;

public class CountDownTimer extends android.os.CountDownTimer {
    private OnTimeChangeListenner listenner;
    private int what;

    public CountDownTimer(OnTimeChangeListenner listenner, int what, long inTotalTime, long intervalTime) {
        super(inTotalTime, intervalTime);

        this.listenner = listenner;
        this.what = what;
    }

    public interface OnTimeChangeListenner {
        void onTick(int what, long surplusTimeMs);
        void onFinish(int what);
    }

    @Override
    public void onTick(long surplusTimeMs) {
        if (listenner != null) {
            listenner.onTick(what, surplusTimeMs);
        }
    }

    @Override
    public void onFinish() {
        // The timer is cancelled before the listener is told it finished.
        cancel();

        if (listenner != null) {
            listenner.onFinish(what);
        }
    }
}
