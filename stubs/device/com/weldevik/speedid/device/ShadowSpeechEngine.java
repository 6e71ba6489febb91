// Device stand-in: the phone's text-to-speech engine. It takes each utterance it is given (speech or earcon) in turn
// and reports it started and done, in order, as a phone's engine does; a null text is refused (ERROR, no report), and
// stop() drops what was not yet spoken. What is spoken is still noted by Robolectric's shadow (getSpokenTextList).
package com.weldevik.speedid.device;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayDeque;

@Implements(TextToSpeech.class)
public class ShadowSpeechEngine extends ShadowTextToSpeech {
    private final ArrayDeque<String> pending = new ArrayDeque<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean reporting;

    @Implementation
    protected int speak(CharSequence text, int queueMode, Bundle params, String utteranceId) {
        if (text == null) return TextToSpeech.ERROR;
        int result = super.speak(text, queueMode, params, null);
        if (result == TextToSpeech.SUCCESS) report(utteranceId);
        return result;
    }

    @Implementation
    protected int playEarcon(String earcon, int queueMode, Bundle params, String utteranceId) {
        report(utteranceId);
        return TextToSpeech.SUCCESS;
    }

    @Implementation
    protected int stop() {
        pending.clear();
        return super.stop();
    }

    private void report(String utteranceId) {
        if (utteranceId == null) return;
        pending.add(utteranceId);
        if (!reporting) {
            reporting = true;
            main.post(this::next);
        }
    }

    /** The next utterance in the queue is spoken: started, then done. */
    private void next() {
        String id = pending.poll();
        if (id == null) {
            reporting = false;
            return;
        }
        UtteranceProgressListener listener = getUtteranceProgressListener();
        if (listener != null) {
            listener.onStart(id);
            listener.onDone(id);
        }
        main.post(this::next);
    }
}
