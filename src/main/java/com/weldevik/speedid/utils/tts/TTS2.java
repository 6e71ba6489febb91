/*
 * Wraps an Android TextToSpeech engine. The constructor creates the engine, and its asynchronous
 * init callback sets a speech rate and checks whether the requested Indonesian or US English voice
 * is available. It records the result in the ISSUPPORT flags and reports through OnTTSListener.
 * The callText and playNotif methods then queue an optional earcon from a raw resource followed by
 * text, and the progress listener installed at init forwards start, done and error to
 * OnTTSListener. Static helpers open the platform's voice-data install screen.
 */
package com.weldevik.speedid.utils.tts;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import com.weldevik.speedid.R;
import com.weldevik.speedid.utils.dialog.CommonPopup;

import java.util.HashMap;
import java.util.Locale;

public class TTS2 {
    private Context context;
    private TextToSpeech tts;
    /**
     * Set in init once the engine is up; at most one of the two becomes true per instance, chosen
     * by the locale passed in.
     */
    public boolean ISSUPPORT_IND = false;
    public boolean ISSUPPORT_ENG = false;

    public boolean isSupportIND(){
        return ISSUPPORT_IND;
    }
    public boolean isSupportENG(){
        return ISSUPPORT_ENG;
    }

    public void stop(){
        tts.stop();
    }

    public TTS2(Context context, Locale loc, OnTTSListener listener) {
        init(context, loc, listener);
    }

    public void shutDown(){
        tts.shutdown();
    }

    public boolean isPlaying(){
        return tts.isSpeaking();
    }

    public TextToSpeech getTTS() {
        return tts;
    }

    public void setCallBackID(String ids){
        Log.e("set ID",ids);
        this.CALLBACK_ID = ids;
    }

    /**
     * Serves as the utterance id for callText, and is what OnTTSListener.onDone receives. The
     * listener sees the value current when the utterance ends, not the value it was started with.
     */
    String CALLBACK_ID = "";
    public interface OnCallError{
        public void onError();
    }
    private void init(final Context context, final Locale loc, final OnTTSListener listener) {
        this.context = context;
        // The TextToSpeech constructor returns at once and onInit runs later, so tts is non-null
        // right after construction but the engine works only after a SUCCESS status.
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    Log.e("TextToSpeech.SUCCESS", "TextToSpeech.SUCCESS");

                    tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String utteranceId) {
                            if (listener!=null)
                                listener.onStart();
                        }

                        @Override
                        public void onDone(String utteranceId) {
                            // Passes CALLBACK_ID, not utteranceId, so utterances started by
                            // playNotif under "curcallID" also report CALLBACK_ID.
                            if (listener!=null)
                                listener.onDone(CALLBACK_ID);
                        }

                        @Override
                        public void onError(String utteranceId) {
                            if (listener!=null)
                                listener.onError();
                        }
                    });
                    // 0.9 is slightly below the normal rate of 1.0.
                    tts.setSpeechRate(0.9f);

                    // setLanguage returns an availability code. A language counts as supported
                    // when that code is LANG_AVAILABLE or better. loc must be non-null because its
                    // language is read below.
                    int result = tts.setLanguage(Locale.US);
                    // Each probe also switches the engine's language, so after these two calls the
                    // engine is left on Indonesian until a branch below sets it again.
                    int resultIND = tts.setLanguage(new Locale("in", "ID"));
                    // Example: loc en_US with both voices available fails this test because loc's
                    // language is not "in", then sets ISSUPPORT_ENG in the next branch. A loc
                    // whose language is neither "in" nor "en", or an unavailable voice, lands in
                    // the last branch.
                    if (resultIND >= TextToSpeech.LANG_AVAILABLE &&
                            loc.getLanguage().equals("in")) {
                        tts.setLanguage(loc);
                        ISSUPPORT_IND = true;
                        Log.e("SUPPORT ID", "add ID");
                    } else if (result >= TextToSpeech.LANG_AVAILABLE &&
                                    loc.getLanguage().equals("en")) {
                        ISSUPPORT_ENG = true;
                        tts.setLanguage(Locale.US);
                        Log.e("SUPPORT US", "add EN");
                    } else {
                        // Falls back to the device default and opens the voice-data installer;
                        // onInitSuccess still fires, with both flags false.
                        tts.setLanguage(Locale.getDefault());
                        TTS2.installData(context);
                        Log.e("LANG_DEFAULT", "LANG_DEFAULT_SUPPORTED");
                    }

                    // onInitSuccess runs after the language checks, so ISSUPPORT_IND and
                    // ISSUPPORT_ENG are already set when it fires.
                    if (listener!=null)
                        listener.onInitSuccess();

                } else {
                    Log.e("TextToSpeech", "TextToSpeech.NOT_SUCCESS");

                    // A status that matches none of these branches produces no callback at all.
                    if (status == TextToSpeech.ERROR_NOT_INSTALLED_YET) {
                        Log.e("TextToSpeech", "ERROR_NOT_INSTALLED_YET");
                        if (listener!=null)
                        listener.onInitError("TextToSpeech.ERROR_NOT_INSTALLED_YET");
                    } else if (status == TextToSpeech.ERROR_SYNTHESIS) {
                        Log.e("TextToSpeech", "ERROR_SYNTHESIS");
                        if (listener!=null)
                        listener.onInitError("TextToSpeech.ERROR_SYNTHESIS");
                    } else if (status == TextToSpeech.ERROR) {
                        Log.e("TextToSpeech", "TextToSpeech.ERROR");
                        if (listener!=null)
                        listener.onInitError("TextToSpeech.ERROR");
                    } else if (status == TextToSpeech.LANG_MISSING_DATA) {
                        Log.e("TextToSpeech", "LANG_MISSING_DATA");
                        if (listener!=null)
                        listener.onInitError("TextToSpeech.LANG_MISSING_DATA");
                    } else if (status == TextToSpeech.LANG_NOT_SUPPORTED) {
                        if (listener!=null)
                        listener.onInitError("TextToSpeech.LANG_NOT_SUPPORTED");
                    }
                }
            }
        });
    }


    public interface OnTTSListener {
        void onInitSuccess();

        void onInitError(String message);

        void onStart();

        void onDone(String callbackId);

        void onError();
    }

    /**
     * Asks before opening the installer; cancel and the third button do nothing. lang_name only
     * fills in the message.
     */
    public static void dialogInstallData(final Context context, final String lang_name) {
        CommonPopup.simplePopup2(context, R.style.SpeedIDDialogTheme,
                "Missing TextToSpeech Language data, do you want to download " + lang_name + "?",
                context.getString(R.string.yes), context.getString(R.string.cancel), new CommonPopup.OnEvent() {
                    @Override
                    public void onOk() {
                        TTS2.installData(context);
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onOther() {

                    }
                });
    }

    public static void installData(Context context) {
        Intent installTTSData = new Intent();
        installTTSData.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the installer. When no app
        // handles the action, the exception is swallowed and nothing happens.
        installTTSData.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(installTTSData);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Reads the result code of a voice-data check. Only missing data leads to an action, opening
     * the installer; every other code is just logged, and an unmatched code is logged as a
     * connectivity problem.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
            Log.e("check", "TextToSpeech.Engine.CHECK_VOICE_DATA_PASS");
        } else if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA) {
            Log.e("check", "TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA try install..");

            Intent installTTSData = new Intent();
            installTTSData.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
            try {
                context.startActivity(installTTSData);
            } catch (ActivityNotFoundException e) {
            }

        } else if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_VOLUME) {
            Log.e("check", "CHECK_VOICE_DATA_MISSING_VOLUME");
        } else if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL) {
            Log.e("check", "CHECK_VOICE_DATA_FAIL");
        } else {
            Log.e("check", "Internet is not connected for download tts engine");
        }
    }


    public void callText(String text, String idRaw) {
        // The Bundle overloads with an utterance id need API 21. The older HashMap calls here pass
        // the id as KEY_PARAM_UTTERANCE_ID.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Bundle params = new Bundle();
                // Volume 1 is the top of the 0 to 1 range.
                params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, 1);

                Log.e("call", "API=" + Build.VERSION.SDK_INT + " " + text);
                String TTS_ID = CALLBACK_ID;
                if (idRaw != null) {
                    // getIdentifier returns 0 when no raw resource has that name.
                    int notif = context.getResources().getIdentifier(idRaw, "raw", context.getApplicationContext().getPackageName());
                    tts.addEarcon("start", context.getApplicationContext().getPackageName(), notif);
                    // The earcon flushes anything queued, and the text is added after it; with no
                    // idRaw the text itself flushes. Both share one utterance id, so progress
                    // callbacks can arrive for each.
                    tts.playEarcon("start", TextToSpeech.QUEUE_FLUSH, params, TTS_ID);
                }

                tts.speak(text, idRaw == null ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, params, TTS_ID);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            try {
                HashMap<String, String> params = new HashMap<>();
                // Before API 21 the utterance id travels in this params map, which the earcon and
                // the text share.
                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, CALLBACK_ID);
                params.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, "1");

                Log.e("call", "API=" + Build.VERSION.SDK_INT + " " + text);

                if (idRaw != null) {
                    int notif = context.getResources().getIdentifier(idRaw, "raw", context.getApplicationContext().getPackageName());
                    tts.addEarcon("start", context.getApplicationContext().getPackageName(), notif);
                    tts.playEarcon("start", TextToSpeech.QUEUE_FLUSH, params);
                }

                tts.speak(text, idRaw == null ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, params);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Plays the named raw sound as an earcon, then queues an empty utterance under the fixed id
     * "curcallID". With null idRaw only the empty utterance runs, and its QUEUE_FLUSH clears
     * whatever was queued.
     */
    public void playNotif(String idRaw) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                if (idRaw != null) {
                    int notif = context.getResources().getIdentifier(idRaw, "raw", context.getApplicationContext().getPackageName());
                    tts.addEarcon("start", context.getApplicationContext().getPackageName(), notif);
                    tts.playEarcon("start", TextToSpeech.QUEUE_FLUSH, null, "curcallID");
                }

                tts.speak("", idRaw == null ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, null, "curcallID");
            } catch (Exception e) {
            }

        } else {
            try {
                if (idRaw != null) {
                    int notif = context.getResources().getIdentifier(idRaw, "raw", context.getApplicationContext().getPackageName());
                    tts.addEarcon("start", context.getApplicationContext().getPackageName(), notif);
                    tts.playEarcon("start", TextToSpeech.QUEUE_FLUSH, null);
                }

                tts.speak("", idRaw == null ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, null);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    public void callText(String text, boolean isPlayNotif) {
        // Delegates with no error listener.
        callText(text, isPlayNotif, null);

    }

    /**
     * Follows the same flow as callText(text, idRaw), with the raw resource fixed to "notif" when
     * isPlayNotif is true. listener.onError fires only when an exception is thrown while queuing.
     * A failed utterance goes to OnTTSListener.onError instead.
     */
    public void callText(String text, boolean isPlayNotif, OnCallError listener) {

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Bundle params = new Bundle();
            params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, 1);

            try {
                Log.e("call", "API=" + Build.VERSION.SDK_INT + " " + text);
                String TTS_ID = CALLBACK_ID;
                if (isPlayNotif) {
                    int notif = context.getResources().getIdentifier("notif", "raw", context.getApplicationContext().getPackageName());

                    tts.addEarcon("start", context.getApplicationContext().getPackageName(), notif);
                    tts.playEarcon("start", TextToSpeech.QUEUE_FLUSH, params, TTS_ID);
                }
                tts.speak(text, isPlayNotif ? TextToSpeech.QUEUE_ADD : TextToSpeech.QUEUE_FLUSH, params, TTS_ID);
            } catch (Exception e) {
                if (listener != null)
                    listener.onError();

                e.printStackTrace();
            }
        } else {
            HashMap<String, String> params = new HashMap<>();
            // As in the other callText, the earcon and the text share this map and so the same
            // utterance id.
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, CALLBACK_ID);
            params.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, "1");

            try {
                Log.e("call", "API=" + Build.VERSION.SDK_INT + " " + text);

                if (isPlayNotif) {
                    int notif = context.getResources().getIdentifier("notif", "raw", context.getApplicationContext().getPackageName());

                    tts.addEarcon("start", context.getApplicationContext().getPackageName(), notif);
                    tts.playEarcon("start", TextToSpeech.QUEUE_FLUSH, params);
                }
                tts.speak(text, isPlayNotif ? TextToSpeech.QUEUE_ADD : TextToSpeech.QUEUE_FLUSH, params);
            } catch (Exception e) {
                if (listener != null)
                    listener.onError();

                e.printStackTrace();
            }
        }
    }

}
