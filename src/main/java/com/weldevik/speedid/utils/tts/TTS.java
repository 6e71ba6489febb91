package com.weldevik.speedid.utils.tts;

import android.content.Context;

import java.util.Locale;

/**
 * The text-to-speech engine of TTS2 under the listener its older callers implement: onDone
 * without the callback id, and an init failure reported as onError.
 */
public class TTS extends TTS2 {

    public TTS(Context context, Locale loc, final OnTTSListener listener) {
        super(context, loc, listener == null ? null : new TTS2.OnTTSListener() {
            @Override
            public void onInitSuccess() {
                listener.onInitSuccess();
            }

            @Override
            public void onInitError(String message) {
                listener.onError();
            }

            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onDone(String callbackId) {
                listener.onDone();
            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }

    public interface OnTTSListener {
        void onInitSuccess();

        void onStart();

        void onDone();

        void onError();
    }
}
