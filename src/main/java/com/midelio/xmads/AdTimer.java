/*
 * Pairs a main-looper Handler with one Runnable, so at most one timeout is ever pending. start
 * replaces the pending timeout and stop cancels it. The callback is read only when the timeout
 * fires, so it may be set after start.
 */
package com.midelio.xmads;

import android.os.Handler;
import android.os.Looper;

/**
 * One-shot countdown that AdManager uses to rotate banners. The timeout runs on the main thread.
 */
public class AdTimer {
    public interface TimerCallback {
        void onTimeout();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TimerCallback callback = null;
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            callback.onTimeout();
        }
    };

    public void setCallback(TimerCallback cb) {
        callback = cb;
    }

    // Drops a pending timeout and counts anew.
    public void start(int seconds) {
        stop();
        // The long multiplier keeps a large seconds value from overflowing int; start(30) posts
        // the timeout 30000 ms ahead.
        handler.postDelayed(timeout, seconds * 1000L);
    }

    public void stop() {
        handler.removeCallbacks(timeout);
    }
}
