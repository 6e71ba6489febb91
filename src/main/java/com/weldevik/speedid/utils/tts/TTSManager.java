/*
 * Wraps a TextToSpeech engine whose init settles on a locale: the given one, else the default,
 * else English. It checks that the locale is available, sets rate and language, and on Lollipop
 * and later also requires an installed Voice with exactly that locale, reporting success or a
 * named error string to OnTTSInit. startSpeak then queues an optional raw earcon and the text,
 * tagging them with utterance IDs built from the caller's uid plus "_EARCON" and "_END", so an
 * UtteranceProgressListener can tell them apart. The listener passed to startSpeak is kept in
 * UTPListener; stop() halts speech, notifies it on API 23 and later, and clears the field.
 */
package com.weldevik.speedid.utils.tts;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

public class TTSManager
{
    private TextToSpeech tts;
    private Locale locale;
    /**
     * Suffix that marks the final utterance of a startSpeak call. stop() passes this bare suffix,
     * not the uid-prefixed ID, to onStop.
     */
    private String UID_SPEAK = "_END";
    /**
     * Filled only by a successful init on Lollipop or later; setVoiceUse does nothing while this
     * is null.
     */
    Set<Voice> voices = null;
    Voice selectedVoice = null;
    /**
     * Package name of the default engine, recorded on both init outcomes and empty before init
     * finishes.
     */
    String TTSEngine = "";
    public UtteranceProgressListener UTPListener;
    public interface OnTTSInit{
        public void onSuccess();
        public void onError(String error);
    }
    Context context;
    public TTSManager(final Context context, final Locale _locale, final OnTTSInit listener){
        this.context = context;
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {

                if(status == TextToSpeech.SUCCESS) {

                    TTSEngine = tts.getDefaultEngine();
                    Log.e("TTSEngine",TTSEngine);

                    locale = _locale;
                    if(locale==null){
                        Locale default_=Locale.getDefault();
                        if(default_==null)
                            default_=Locale.ENGLISH;
                        locale = default_;
                    }

                    // isLanguageAvailable returns 0 to 2 for usable levels and negative codes
                    // otherwise; the negative codes are mapped to error names in the else branch.
                    int result = tts.isLanguageAvailable(locale);
                    if (result >= 0) {
                        tts.setSpeechRate(0.9f);
                        tts.setLanguage(locale);
                        // On Lollipop and later, success also needs a matching Voice that setVoice
                        // accepts. Otherwise VOICE_NOT_FOUND is reported even though the language
                        // was already set.
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                            selectedVoice = null;
                            voices = tts.getVoices();
                            if(voices!=null) {

                                for (Voice v : voices) {
                                    // Locale.equals compares language, country and variant
                                    // exactly, so en_US does not match a voice whose locale is
                                    // plain "en". The first match in the set's iteration order
                                    // wins.
                                    if (v.getLocale().equals(locale)) {
                                        selectedVoice = v;
                                            break;
                                    }
                                }
                                if(selectedVoice!=null) {
                                    int v = tts.setVoice(selectedVoice);
                                    if (v == TextToSpeech.SUCCESS) {
                                        if (listener != null) {
                                            listener.onSuccess();
                                        }
                                        // Returning here skips the VOICE_NOT_FOUND report below.
                                        return;
                                    }
                                }
                            }
                            if (listener != null) {
                                listener.onError("VOICE_NOT_FOUND");
                            }

                        }else{
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        }
                    }else{
                        if(result==TextToSpeech.LANG_MISSING_DATA)
                        {
                            if(listener!=null)
                                listener.onError("LANG_MISSING_DATA");
                        }
                        else if(result==TextToSpeech.LANG_NOT_SUPPORTED)
                        {
                            if(listener!=null)
                                listener.onError("LANG_NOT_SUPPORTED");
                        }
                        else if(result==TextToSpeech.ERROR_NOT_INSTALLED_YET)
                        {
                            if(listener!=null)
                                listener.onError("ERROR_NOT_INSTALLED_YET");
                        }
                        else{
                            if(listener!=null)
                                listener.onError("UNKOWN_TTS_ERROR "+result);
                        }
                    }
                }else{

                    // The engine name is recorded even on failure, so callers can pass it to
                    // openTTSIntentSetting.
                    TTSEngine = tts.getDefaultEngine();
                    if(listener!=null){
                        listener.onError("TTS_ERROR STATUS :"+status);
                    }
                }

            }
        });
    }
    /**
     * The listener is called directly with interrupted true, and only on API 23 and later, where
     * UtteranceProgressListener has onStop. The field is then cleared whatever the API level.
     */
    public void stop(){
        if(tts.isSpeaking())
            tts.stop();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && UTPListener!=null)
        {
            UTPListener.onStop(UID_SPEAK,true);
        }
        UTPListener = null;

    }
    public String getDefaultEngine()
    {
        return TTSEngine;
    }
    public TextToSpeech getTTS()
    {
        return tts;
    }
    /**
     * Switches to the first cached voice whose locale equals language exactly. It does nothing
     * before a Lollipop-level init or when nothing matches, and leaves the locale field unchanged.
     * The choice persists because startSpeak reapplies selectedVoice.
     */
    public void setVoiceUse(Locale language){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && voices != null) {
            for(Voice v :voices) {
                if (v.getLocale().equals(language)) {
                    selectedVoice = v;
                    tts.setVoice(v);
                    break;
                }
            }
        }
    }
    public static void openTTSIntentSetting(Context context)
    {
        // A null engine name takes the non-Samsung path.
        openTTSIntentSetting(context,null);
    }
    /**
     * Picks a settings screen by engine name. A name containing "samsung" opens accessibility
     * settings, falling back to the TTS settings action. Any other name tries the install-data
     * screen, then TTS settings, then accessibility settings. The last launch in each chain is not
     * caught, so a final ActivityNotFoundException reaches the caller.
     */
    public static void openTTSIntentSetting(Context context, String defEngine)
    {
        if(defEngine!=null && defEngine.toLowerCase().contains("samsung")){
            Intent check = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            check.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(check);
            }
            catch(ActivityNotFoundException ex) {
                check = new Intent();
                check.setAction("com.android.settings.TTS_SETTINGS");
                check.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(check);
            }
        }else{
            Intent check = new Intent();
            check.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
            check.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(check);
            }
            catch(ActivityNotFoundException ex) {
                check = new Intent();
                check.setAction("com.android.settings.TTS_SETTINGS");
                check.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(check);
                }
                catch(ActivityNotFoundException ex1) {
                    check = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    check.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(check);
                }
            }
        }

    }
    public UtteranceProgressListener getUTPListener()
    {
        return UTPListener;
    }
    public void startSpeak(String text){

        // No sound, uid "0", and the current listener left unchanged.
        startSpeak(text,null,null,null);
    }
    public void startSpeak(
            String text,
            String voiceFirst,
            String uid, UtteranceProgressListener listener
    ){
        // A null or empty uid becomes "0". For example, startSpeak("Hi", "beep", null, l) tags the
        // earcon "0_EARCON" and the text "0_END".
        if(uid==null || uid.equals(""))
        {
            uid = "0";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Bundle bundle=new Bundle();
            bundle.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, 1);
            if (voiceFirst!=null)
            {
                int rawId = context.getResources().getIdentifier(voiceFirst, "raw", context.getApplicationContext().getPackageName());
                tts.addEarcon("start", context.getApplicationContext().getPackageName(), rawId);
                // With empty text the earcon flushes the queue and gets the ID "7_EARCON_END".
                // Otherwise it is appended after pending speech.
                tts.playEarcon("start", (text==null||text.equals("")) ? TextToSpeech.QUEUE_FLUSH:TextToSpeech.QUEUE_ADD,
                        bundle, uid + "_EARCON" + ((text==null||text.equals("")) ? UID_SPEAK : "") );
                Log.e("[voice]","[voice]: "+"SPEEDID NOTIF");
            }
            // The stored listener is replaced only when a new one is given; otherwise the
            // previously registered listener keeps receiving events.
            if(listener!=null){
                UTPListener = listener;
                tts.setOnUtteranceProgressListener(listener);
            }
            // The chosen voice is reapplied before each text, so a voice picked with setVoiceUse
            // stays in effect.
            if(selectedVoice!=null)
            {
                tts.setVoice(selectedVoice);
            }
            // The text is always appended, so without an earcon new text waits behind any pending
            // speech. Only an earcon with empty text flushes the queue.
            tts.speak(text, TextToSpeech.QUEUE_ADD, bundle, uid+UID_SPEAK);
            Log.e("[voice]","[voice]: "+text);
        }
        else
        {
            // One map carries the earcon's ID first and is then rewritten with the text's ID
            // before speak.
            HashMap<String, String> params = new HashMap<>();
            params.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, "1");

            if(voiceFirst!=null){

                int rawId = context.getResources().getIdentifier(voiceFirst, "raw", context.getApplicationContext().getPackageName());
                tts.addEarcon("start", context.getApplicationContext().getPackageName(), rawId);
                // Same IDs as the Lollipop branch. For example, uid "7" with empty text gives
                // "7_EARCON_END".
                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
                        uid + "_EARCON" + ((text==null||text.equals("")) ? UID_SPEAK : ""));
                tts.playEarcon("start", (text==null||text.equals("")) ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, params);
                Log.e("[voice]","[voice]: "+"SPEEDID SOUND");
            }
            if(listener!=null){
                UTPListener = listener;
                tts.setOnUtteranceProgressListener(listener);
            }
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, uid+UID_SPEAK);
            tts.speak(text, TextToSpeech.QUEUE_ADD, params);
            Log.e("[voice]","[voice]: "+text);
        }
    }

}
