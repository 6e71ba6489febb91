/*
 * Wraps an Android TextToSpeech engine that starts asynchronously. When init succeeds it sets the
 * speech rate to 0.9, probes US English and Indonesian into two public flags, and reports the
 * outcome through OnTTSListener. The callText overloads and playNotif can play a raw sound
 * resource as an earcon named "start" with QUEUE_FLUSH and then queue the text with QUEUE_ADD;
 * with no sound, the text itself flushes the queue. Each speaking method has one branch for the
 * Lollipop Bundle API and one for the older HashMap API. Utterance IDs come from CALLBACK_ID,
 * which setCallBackID must set before a call. Static helpers ask the user about the engine's
 * data-install screen and launch it.
 */
package com.weldevik.speedid.utils.tts;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.weldevik.speedid.R;
import com.weldevik.speedid.utils.dialog.CommonPopup;

import java.util.HashMap;
import java.util.Locale;

public class TTS3
{
    private Context context;
    private TextToSpeech tts;
    /**
     * Both flags stay false until onInit reports SUCCESS and are never reset afterwards. The
     * Indonesian setLanguage call runs after the English one, so when it succeeds the engine is
     * left on Indonesian.
     */
    public boolean ISSUPPORT_IND = false;
    public boolean ISSUPPORT_ENG = false;
    /**
     * Utterance ID attached to speech by callText. It is read when each call starts, so changing
     * it affects only later calls, and it stays empty until setCallBackID runs.
     */
    String CALLBACK_ID = "";
    public boolean isSupportIND()
    {
        return ISSUPPORT_IND;
    }
    public boolean isSupportENG()
    {
        return ISSUPPORT_ENG;
    }
    /**
     * Within this class only onInitSuccess and onInitError are ever called, both from the init
     * callback.
     */
    public interface OnTTSListener
    {
        void onStart();
        void onInitSuccess();
        void onDone(String utteranceId);
        void onInitError(String error);
        void onError();
    }

    public void stop()
    {
        tts.stop();
    }
    public void shutDown()
    {
        // Releases the engine, so a new TTS3 is needed before speaking again.
        tts.shutdown();
    }
    public boolean isPlaying()
    {
        return tts.isSpeaking();
    }
    public TextToSpeech getTTS()
    {
        return tts;
    }
    public void setCallBackID(String ID)
    {
        Log.e("set ID",ID);
        CALLBACK_ID = ID;
    }
    /**
     * Returns before the engine is ready. The listener hears the init result later, from the
     * TextToSpeech callback.
     */
    public TTS3(Context context, Locale locale, final OnTTSListener listener)
    {
        init(context, locale, listener);
    }

    private void init(final Context context, final Locale locale, final OnTTSListener listener)
    {
        this.context = context;
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS)
                {
                    Log.e("TextToSpeech.SUCCESS", "TextToSpeech.SUCCESS");
                    tts.setSpeechRate(0.9f);
                    // setLanguage returns 0, 1 or 2 when the language is usable at some level, and
                    // a negative code otherwise. For example, LANG_NOT_SUPPORTED (-2) gives false.
                    ISSUPPORT_ENG = tts.setLanguage(Locale.US) >= TextToSpeech.LANG_AVAILABLE;
                    ISSUPPORT_IND = tts.setLanguage(new Locale("in","ID")) >= TextToSpeech.LANG_AVAILABLE;
                    // onInitSuccess runs after the rate, language and support flags are set.
                    if(listener!=null)
                        listener.onInitSuccess();
                }else{
                    Log.e("TextToSpeech","TextToSpeech.NOT_SUCCESS");
                    // Only the statuses compared below lead to onInitError. Any other failure
                    // status is logged but the listener hears nothing.
                    if(status==TextToSpeech.ERROR_NOT_INSTALLED_YET) {
                        Log.e("TextToSpeech","ERROR_NOT_INSTALLED_YET");
                        if (listener != null)
                            listener.onInitError("TextToSpeech.ERROR_NOT_INSTALLED_YET");
                    }else if(status==TextToSpeech.ERROR_SYNTHESIS){
                        Log.e("TextToSpeech","ERROR_SYNTHESIS");
                        if (listener != null)
                            listener.onInitError("TextToSpeech.ERROR_SYNTHESIS");
                    }
                    else if(status==TextToSpeech.ERROR)
                    {
                        Log.e("TextToSpeech","TextToSpeech.ERROR");
                        if(listener!=null)
                            listener.onInitError("TextToSpeech.ERROR");
                    }
                    else if(status==TextToSpeech.LANG_MISSING_DATA)
                    {
                        Log.e("TextToSpeech","LANG_MISSING_DATA");
                        if(listener!=null)
                            listener.onInitError("TextToSpeech.LANG_MISSING_DATA");
                    }
                    else if(status==TextToSpeech.LANG_NOT_SUPPORTED)
                    {
                        if(listener!=null)
                            listener.onInitError("TextToSpeech.LANG_NOT_SUPPORTED");
                    }
                }
            }
        });
    }
    /**
     * Asks the user to download data for the named language. Only "yes" acts, by launching
     * installData; cancel and other do nothing.
     */
    public static void dialogInstallData(final Context context, String language)
    {
        CommonPopup.simplePopup2(context, R.style.SpeedIDDialogTheme, "Missing TextToSpeech Language data, do you want to download "+language+"?", context.getString(R.string.yes),context.getString(R.string.cancel),new CommonPopup.OnEvent(){
            @Override
            public void onOk() {
                installData(context);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onOther() {

            }
        });
    }
    public static void installData(Context context){
        Intent install = new Intent();
        install.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
        // NEW_TASK is needed because the context may not be an Activity, and starting an activity
        // from a non-Activity context requires that flag.
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // If no app handles the install action, the exception is swallowed and the user sees
            // nothing.
            context.startActivity(install);
        }
        catch(ActivityNotFoundException ex) {
        }
    }
    /**
     * Handles the result code of a voice-data check; requestCode and data are ignored. Only
     * MISSING_DATA triggers an action, which is a launch of the install screen.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(resultCode ==  TextToSpeech.Engine.CHECK_VOICE_DATA_PASS){
            Log.e("check",   "TextToSpeech.Engine.CHECK_VOICE_DATA_PASS");
        } else if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA) {
            Log.e("check",  "TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA try install..");
            Intent check = new Intent();
            check.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
            try {
                // Unlike installData, this launch sets no NEW_TASK flag, so it relies on the
                // stored context being able to start activities without it.
                context.startActivity(check);
            }
            catch(ActivityNotFoundException ex) {
            }
        }
        else if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_VOLUME) {
            Log.e("check",   "CHECK_VOICE_DATA_MISSING_VOLUME");
        }
        else if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL) {
            Log.e("check",  "CHECK_VOICE_DATA_FAIL");
        }
        else {
            // Any result code not matched above lands here.
            Log.e("check", "Internet is not connected for download tts engine");
        }
    }

    // Plays the given raw sound first when voiceFirst is set, then queues the text
    public void callText(String text, String voiceFirst)
    {
        // Lollipop and later use the speak and playEarcon overloads that take a Bundle and an
        // utterance ID; older versions pass the ID inside a HashMap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            try
            {

                Bundle bundle = new Bundle();
                bundle.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, 1);
                Log.e("call","API="+Build.VERSION.SDK_INT+" "+text);
                // Takes one snapshot of the ID so the earcon and the text carry the same utterance
                // ID.
                String curCallID = CALLBACK_ID;

                if(voiceFirst!=null)
                {
                    // getIdentifier returns 0 when no raw resource has that name.
                    int rawId = context.getResources().getIdentifier(voiceFirst, "raw", context.getApplicationContext().getPackageName());
                    // Each call re-registers the "start" earcon, replacing whatever sound was
                    // stored under that name before.
                    tts.addEarcon("start", context.getApplicationContext().getPackageName(), rawId);
                    tts.playEarcon("start", TextToSpeech.QUEUE_FLUSH, bundle, curCallID);
                }
                // With a sound, the text is added after the earcon; without one, the text flushes
                // pending speech. For example, callText("Hi", "beep") queues beep then "Hi", while
                // callText("Hi", null) cuts off anything still playing.
                tts.speak(text, voiceFirst==null?TextToSpeech.QUEUE_FLUSH:TextToSpeech.QUEUE_ADD, bundle, curCallID);

            }
            catch(Exception ex)
            {
                // Failures are only printed; the caller is not told.
                ex.printStackTrace();
            }
        }
        else
        {
            try
            {
                HashMap<String, String> params = new HashMap<>();
                // The pre-Lollipop API takes the utterance ID as a map entry rather than as an
                // argument.
                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, CALLBACK_ID);
                params.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, "1");
                Log.e("call","API="+Build.VERSION.SDK_INT+" "+text);

                if(voiceFirst!=null){
                    int rawId = context.getResources().getIdentifier(voiceFirst, "raw", context.getApplicationContext().getPackageName());
                    tts.addEarcon("start", context.getApplicationContext().getPackageName(), rawId);
                    tts.playEarcon("start", TextToSpeech.QUEUE_FLUSH, params);
                }
                tts.speak(text, voiceFirst==null?TextToSpeech.QUEUE_FLUSH:TextToSpeech.QUEUE_ADD, params);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }
    /**
     * Plays a raw sound through the same earcon-then-speak pattern, but speaks empty text under
     * the fixed ID "curcallID" rather than CALLBACK_ID. It passes no parameters, so no volume is
     * set. With a null name it only queues an empty utterance with QUEUE_FLUSH, which drops any
     * pending speech.
     */
    public void playNotif(String voiceFirst)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            try
            {
                if(voiceFirst!=null)
                {
                    int rawId = context.getResources().getIdentifier(voiceFirst, "raw", context.getApplicationContext().getPackageName());
                    tts.addEarcon("start", context.getApplicationContext().getPackageName(), rawId);
                    tts.playEarcon("start", TextToSpeech.QUEUE_FLUSH, null, "curcallID");
                }
                tts.speak("", voiceFirst==null?TextToSpeech.QUEUE_FLUSH:TextToSpeech.QUEUE_ADD, null, "curcallID");

            }
            catch(Exception ex)
            {

            }
        }
        else
        {
            try
            {
                if(voiceFirst!=null){

                    int rawId = context.getResources().getIdentifier(voiceFirst, "raw", context.getApplicationContext().getPackageName());
                    tts.addEarcon("start", context.getApplicationContext().getPackageName(), rawId);
                    tts.playEarcon("start", TextToSpeech.QUEUE_FLUSH, null);
                }

                tts.speak("", voiceFirst==null?TextToSpeech.QUEUE_FLUSH:TextToSpeech.QUEUE_ADD, null);

            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }
    // Plays the "notif" raw sound first when notif is set, then queues the text
    public void callText(final String text, final boolean notif)
    {
        // Same as the three-argument form without an error callback, so failures are only printed.
        callText(text,notif,null);
    }
    /**
     * Works like the String overload but always uses the raw resource named "notif", and reports
     * exceptions to callError.
     */
    public void callText(final String text, final boolean notif, final OnCallError callError)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Bundle bundle = new Bundle();
            bundle.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, 1);

            try
            {
                Log.e("call","API="+Build.VERSION.SDK_INT+" "+text);
                String curCallID = CALLBACK_ID;
                if(notif)
                {
                    int rawId = context.getResources().getIdentifier("notif", "raw", context.getApplicationContext().getPackageName());
                    tts.addEarcon("start", context.getApplicationContext().getPackageName(), rawId);
                    tts.playEarcon("start", TextToSpeech.QUEUE_FLUSH, bundle, curCallID);
                }
                // The notif flag chooses the queue mode: true appends the text after the sound,
                // false flushes pending speech.
                tts.speak(text, notif?TextToSpeech.QUEUE_ADD:TextToSpeech.QUEUE_FLUSH, bundle, curCallID);
            }
            catch(Exception ex)
            {
                // Runs only for exceptions thrown during the calls. A speak or playEarcon that
                // returns TextToSpeech.ERROR does not reach it.
                if(callError!=null)
                {
                    callError.onError();
                }
                ex.printStackTrace();
            }
        }
        else
        {
            // Built outside the try, unlike the Lollipop branch's logging and ID snapshot, so the
            // map is ready before any call can fail.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, CALLBACK_ID);
            params.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, "1");
            try
            {
                Log.e("call","API="+Build.VERSION.SDK_INT+" "+text);
                if(notif){

                    int rawId = context.getResources().getIdentifier("notif", "raw", context.getApplicationContext().getPackageName());
                    tts.addEarcon("start", context.getApplicationContext().getPackageName(), rawId);
                    tts.playEarcon("start", TextToSpeech.QUEUE_FLUSH, params);
                }
                tts.speak(text, notif?TextToSpeech.QUEUE_ADD:TextToSpeech.QUEUE_FLUSH, params);
            }
            catch(Exception ex)
            {
                if(callError!=null)
                {
                    callError.onError();
                }
                ex.printStackTrace();
            }
        }
    }
    /**
     * Failure callback for the three-argument callText, invoked from its catch blocks.
     */
    public interface OnCallError
    {
        void onError();
    }


}
