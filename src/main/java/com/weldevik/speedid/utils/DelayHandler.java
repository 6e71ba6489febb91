package com.weldevik.speedid.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs OnDelayHandler.nextEvent() once on the main thread after a delay. It starts on
 * construction; callers may touch views in nextEvent, also when they construct it from another
 * thread or a receiver.
 */
public class DelayHandler {

    /** Delay of the one-argument constructor: the event runs after the current work and layout. */
    private static final int DEFAULT_DELAY = 100;

    public DelayHandler(OnDelayHandler listener) {
        this(DEFAULT_DELAY, listener);
    }

    public DelayHandler(int delayMillis, final OnDelayHandler listener) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.nextEvent();
            }
        }, Math.max(0, delayMillis));
    }

    public interface OnDelayHandler {
        void nextEvent();
    }
}
