/*
 * Keeps a JSON queue of announcements and plays them one at a time through TTS2 engines for an
 * Indonesian and a US English locale. addSpeak stamps each item with an "index" time, re-sorts the
 * queue and calls checkNextSpeak, which starts the head item only when no engine is speaking and
 * every active language has finished. startSpeaking dispatches on the item's "tag" to a handler
 * that calls an engine. Each engine's onDone or onError marks its language complete, drops the
 * head item once all active languages are done and checks for the next item. Active languages are
 * kept as the strings "true" or "null" in IS_INDO and IS_ENG, and per-item progress as "true",
 * "false" or "null".
 */
package com.weldevik.speedid.utils.tts;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.weldevik.speedid.speedQ.TicketManager;
import com.weldevik.speedid.utils.json.ComparatorHelper;
import com.weldevik.speedid.utils.json.StaticJson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallingManager3 {
    private final Context context;

    /**
     * startSpeaking switches on these same literal strings, so a value changed here must also
     * change there; addSpeak passes "tag" and "index" to the sort.
     */
    public static String TAG_SPEEDQ_GREETING = "00_greeting";
    public static String TAG_SPEEDQ_GREETING_OUT = "01_greetingout";
    public static String TAG_CALLING_SPEEDQ = "02_calling";
    public static String TAG_SPEEDQ_NEXT_QUEUE = "03_calling_queue";
    public static String TAG_NEWSTICKER = "04_news_ticker";
    public static String TAG_STANDARD = "05_standard";
    public static String TAG_ID = "";
    public static String KEY_TAG = "tag";
    public static String KEY_TEXT = "callText";
    /**
     * Pending items. Position 0 is the item being spoken or the next one to speak, and it is
     * removed only after every active language reports completion or the item is skipped.
     */
    private JSONArray listCall = new JSONArray();
    /**
     * Set by an engine's onStart and cleared by onDone, onError and resetTTS; checkNextSpeak does
     * not start an item while it is true.
     */
    private boolean isSpeaking = false;
    /**
     * "true" marks a language as used and "null" as unused. Only English starts as "true", so the
     * constructor builds only the English engine.
     */
    public String IS_ENG = "true";
    public String IS_INDO = "null";
    /**
     * Progress of the head item per language: "false" while pending, "true" when finished, "null"
     * when the language is inactive. completeTaskSpeaking counts both "true" and "null" as done.
     */
    private String isIndoComplete = "null";
    private String isEngComplete = "null";

    /**
     * Set when an engine finishes initialising. callingSpeedID, callingLastQueue, startThankYou
     * and startWelcome check these flags before calling an engine.
     */
    public boolean IS_SUPPORT_IND = false;
    public boolean IS_SUPPORT_ENG = false;

    private TTS2 tts2Ind = null;
    private TTS2 tts2Eng = null;

    /**
     * Last listener passed to setToID, setToEng or a non-null addSpeak; clearNewsTicker hands it
     * to setToID when it rebuilds. Engine callbacks use the listener captured when the engine was
     * built, not this field.
     */
    public OnTTS listenerCalling = null;
    /**
     * Last callback_id read from a standard or news-ticker item.
     */
    String callBackName = "";

    /**
     * Builds an engine only for languages that are active at construction.
     */
    public CallingManager3(Context context) {
        this.context = context;
            if (IS_INDO.equals("true")) {
                tts2Ind = new TTS2(context, new Locale("in", "ID"), new TTS2.OnTTSListener() {
                    @Override
                    public void onDone(String s) {
                        isSpeaking = false;
                        isIndoComplete = "true";
                        // The head item is dropped only once all active languages have finished,
                        // so an item spoken in two languages is removed after the second one
                        // reports.
                        if (completeTaskSpeaking()) {
                            removeCurrentSpeakFromList();
                        }
                        Log.e("don", "::::" + s);
                        if(!s.equals("")){
                            Log.e("done TTS", "" + s);
                        }
                        checkNextSpeak();
                    }

                    @Override
                    public void onError() {
                        isSpeaking = false;

                    }

                    @Override
                    public void onStart() {
                        isIndoComplete = "false";
                        isSpeaking = true;

                    }

                    @Override
                    public void onInitSuccess() {
                        IS_SUPPORT_IND = true;
                        // Marking the language finished lets completeTaskSpeaking return true for
                        // the first queued item.
                        isIndoComplete = "true";
                        Log.e("Calling Manager", "Is support IND");
                    }

                    @Override
                    public void onInitError(String error) {

                    }
                });
            }

            if (IS_ENG.equals("true")) {
                tts2Eng = new TTS2(context, Locale.US, new TTS2.OnTTSListener() {
                    @Override
                    public void onDone(String s) {
                        isSpeaking = false;
                        isEngComplete = "true";
                        if (completeTaskSpeaking()) {
                            removeCurrentSpeakFromList();
                        }
                        Log.e("don", s);
                        if(!s.equals("")){
                            Log.e("done TTS", "" + s);
                        }

                        checkNextSpeak();
                    }

                    @Override
                    public void onError() {
                        isSpeaking = false;
                        // An error is handled like completion, so a failing item does not block
                        // the queue.
                        isEngComplete = "true";
                        if (completeTaskSpeaking()) {
                            removeCurrentSpeakFromList();
                        }
                        checkNextSpeak();
                    }

                    @Override
                    public void onStart() {
                        isSpeaking = true;
                        isEngComplete = "false";
                    }

                    @Override
                    public void onInitSuccess() {
                        IS_SUPPORT_ENG = true;
                        isEngComplete = "true";
                        Log.e("Calling Manager", "Is support ENG");
                    }

                    @Override
                    public void onInitError(String error) {
                    }
                });
            }

    }

    public String getListCallString() {
        return listCall.toString();
    }

    public CallingManager3.OnTTS getOnTTS() {
        return listenerCalling;
    }

    /**
     * Marks every active language finished and every inactive one "null", so completeTaskSpeaking
     * returns true and the next checkNextSpeak may start the head item; the queue itself is
     * unchanged.
     */
    public void resetTTS() {
        isSpeaking = false;
        if (IS_INDO.equals("true")) {
            isIndoComplete = "true";
        } else {
            isIndoComplete = "null";
        }

        if (IS_ENG.equals("true")) {
            isEngComplete = "true";
        } else {
            isEngComplete = "null";
        }
    }

    /**
     * Both the active flag and the progress must be "true" or "null". E.g. with IS_INDO "true" and
     * IS_ENG "null", startSpeaking sets isIndoComplete to "false" and isEngComplete to "null", so
     * this returns true only after the Indonesian onDone or onError sets "true".
     */
    private boolean completeTaskSpeaking() {
        boolean done1 = (IS_INDO.equals("true") || IS_INDO.equals("null")) && (isIndoComplete.equals("true") || isIndoComplete.equals("null"));
        boolean done2 = (IS_ENG.equals("true") || IS_ENG.equals("null")) && (isEngComplete.equals("true") || isEngComplete.equals("null"));
        return done1 && done2;
    }

    public TTS2 getTTSInd() {
        return tts2Ind;
    }

    public TTS2 getTTSEng() {
        return tts2Eng;
    }

    /**
     * Builds a temporary Indonesian engine only to report whether it initialises, then shuts it
     * down. The one-element array lets the callbacks reach the engine created by the same
     * expression.
     */
    public static void checkSupportIndo(Context context, final CallingManager3.OnTTS listener) {
        final TTS2[] probe = new TTS2[1];
        probe[0] = new TTS2(context, new Locale("in", "ID"), new TTS2.OnTTSListener() {
            @Override
            public void onDone(String s) {

            }

            @Override
            public void onError() {
                listener.onError("");
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onInitSuccess() {
                listener.onSuccess();
                probe[0].shutDown();
            }

            @Override
            public void onInitError(String error) {
                listener.onError(error);
                if (probe[0] != null) probe[0].shutDown();
            }
        });
    }

    /**
     * True only when Indonesian is active, its engine exists and that engine's ISSUPPORT_IND flag
     * is set.
     */
    public boolean getIsIndonesia() {
        if (IS_INDO.equals("true")) {
            if (tts2Ind != null) {
                if (tts2Ind.ISSUPPORT_IND) {
                    return true;
                }
            }
        }
        return false;
    }

    public void initTTS() {

    }

    public void setToID() {
        setToID(null);
    }

    public void getStatus() {
        Log.e("IS_ENG", IS_ENG);
        Log.e("IS_INDO", IS_INDO);
    }

    /**
     * Switches to Indonesian only: English becomes "null", and any existing Indonesian engine is
     * shut down and replaced. The English engine is not shut down here. The new engine's callbacks
     * drive the queue and also forward to listener.
     */
    public void setToID(final CallingManager3.OnTTS listener) {
        listenerCalling = listener;

        IS_ENG = "null";
        IS_INDO = "true";
        if (tts2Ind != null) {
            tts2Ind.shutDown();
            // A shut-down engine reports no onDone, so the queue is freed here.
            resetTTS();
        }
        // Built even when no engine existed before; IS_SUPPORT_IND keeps its old value until this
        // engine's init callback reports.
        tts2Ind = new TTS2(context, new Locale("in", "ID"), new TTS2.OnTTSListener() {
            @Override
            public void onDone(String s) {
                Log.e("dind","id:"+s);
                isSpeaking = false;
                isIndoComplete = "true";
                if (listener != null) {
                    listener.onDone(s);
                }

                if (completeTaskSpeaking()) {
                    removeCurrentSpeakFromList();
                }
                checkNextSpeak();

            }

            @Override
            public void onError() {
                isSpeaking = false;
                isIndoComplete = "true";
                if (listener != null) {
                    listener.onError("");
                }
                if (completeTaskSpeaking()) {
                    removeCurrentSpeakFromList();
                }
                checkNextSpeak();
            }

            @Override
            public void onStart() {
                isIndoComplete = "false";
                isSpeaking = true;
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onInitSuccess() {
                IS_SUPPORT_IND = true;
                isIndoComplete = "true";

                Log.e("Calling Manager", "Is support IND");
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onInitError(String error) {
                IS_SUPPORT_IND = false;
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
    }

    public void setToEng() {
        setToEng(null);
    }

    /**
     * Mirror of setToID for English: Indonesian becomes "null" and the English engine is rebuilt,
     * while the existing Indonesian engine is not shut down.
     */
    public void setToEng(final CallingManager3.OnTTS listener) {
        listenerCalling = listener;
        IS_ENG = "true";
        IS_INDO = "null";
        if (tts2Eng != null) {
            tts2Eng.shutDown();
            resetTTS();
        }
        tts2Eng = new TTS2(context, Locale.US, new TTS2.OnTTSListener() {
            @Override
            public void onDone(String s) {
                Log.e("deng","id:"+s);
                isSpeaking = false;
                isEngComplete = "true";

                if (listener != null) {
                    listener.onDone(s);
                }

                if (completeTaskSpeaking()) {
                    removeCurrentSpeakFromList();
                }
                checkNextSpeak();
            }

            @Override
            public void onError() {
                isSpeaking = false;
                isEngComplete = "true";
                if (listener != null) {
                    listener.onError("");
                }
                if (completeTaskSpeaking()) {
                    removeCurrentSpeakFromList();
                }
                checkNextSpeak();
            }

            @Override
            public void onStart() {
                isSpeaking = true;
                isEngComplete = "false";
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onInitSuccess() {
                IS_SUPPORT_ENG = true;
                isEngComplete = "true";

                Log.e("Calling Manager", "Is support ENG");
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onInitError(String error) {
                IS_SUPPORT_ENG = false;
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
    }

    public void addListenerCallText() {
    }

    /**
     * Passes the id to the engine of each active language.
     */
    public void setCallBackID(String s) {
        if (IS_INDO.equals("true")) {
            tts2Ind.setCallBackID(s);
        }
        if (IS_ENG.equals("true")) {
            tts2Eng.setCallBackID(s);
        }
    }

    /**
     * The startCall argument is passed as doubleCall: true queues the item even when a matching
     * one is already waiting.
     */
    public void addSpeak(JSONObject json, boolean startCall) throws JSONException {
        addSpeak(json, startCall, null);
    }

    /**
     * Queues json unless a waiting item has the same idAntre and tag, or queues it anyway when
     * doubleCall is true; a non-null listener replaces listenerCalling.
     */
    public void addSpeak(JSONObject json, boolean doubleCall, OnTTS listener) throws JSONException {
        if(listener != null){
            listenerCalling = listener;
        }
        if (isNewCalling(json) || doubleCall) {

            // put adds "index" to the caller's own object and returns it, so that object is
            // queued. The stamp has one-second resolution, so items added within the same second
            // share an index.
            listCall.put(json.put("index", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTimeInMillis())));
            Log.e("listCall===length", "length:"+listCall.length());
            // With one or two items nothing is re-sorted, so they stay in arrival order.
            if(listCall.length() > 2){
                // While the head item is in progress it keeps position 0 and only the rest is sorted.
                if (isSpeaking || !completeTaskSpeaking()) {
                    Object head = listCall.get(0);
                    JSONArray rest = ComparatorHelper.getSortJSONArray(StaticJson.remove(0, listCall), 1, "tag", "index", 1, false);
                    listCall = new JSONArray().put(head);
                    for (int i = 0; i < rest.length(); i++) {
                        listCall.put(rest.get(i));
                    }
                } else {
                    listCall = ComparatorHelper.getSortJSONArray(listCall, 1, "tag", "index", 1, false);
                }
            }
            // Starts playback only if nothing is in progress; otherwise the item waits for a
            // completion callback.
            checkNextSpeak();
        }
    }

    /**
     * Drops the head item; called after all active languages have finished it, or from
     * skipCurrentSpeak.
     */
    private void removeCurrentSpeakFromList() {
        if (listCall.length() > 0) {
            listCall = StaticJson.remove(0, listCall);
        }
    }

    /**
     * Used when a handler cannot speak an item: it marks the languages finished, drops the head
     * and starts the next item, so an unsupported item does not stall the queue. A run of skipped
     * items is handled by nested calls, one level per item.
     */
    private void skipCurrentSpeak() {
        resetTTS();
        removeCurrentSpeakFromList();
        checkNextSpeak();
    }

    /**
     * The head stays at position 0 while it plays; its completion callback removes it. A tag
     * outside the six values throws IllegalStateException from startSpeaking, which this catch
     * does not handle.
     */
    private void checkNextSpeak() {
        if (listCall.length() > 0 && !isSpeaking && completeTaskSpeaking()) {
            try {
                startSpeaking(((JSONObject) listCall.get(0)).getString("tag"), (JSONObject) listCall.get(0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Speaks "body" through the English engine only when "audio" is "1" and English has
     * initialised; otherwise the item is skipped.
     */
    private void callingSpeedID(JSONObject jsonObject) {
        try {
            if (jsonObject.getString("audio").equals("1")) {
                String callText = jsonObject.getString("body");
                if (IS_SUPPORT_ENG) {
                    tts2Eng.callText(callText, "bmring");
                } else {
                    skipCurrentSpeak();
                }
            } else {
                skipCurrentSpeak();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * With English available, the text is read aloud only if TicketManager reports the idAntre as
     * speakable; otherwise only playNotif runs. Both calls pass "bmring".
     */
    private void callingLastQueue(JSONObject jsonObject) {
        try {
            String callText = jsonObject.getString("callText");
            if (IS_SUPPORT_ENG) {
                if (new TicketManager(context).isSpeakable(jsonObject.getString("idAntre"))) {
                    tts2Eng.callText(callText, "bmring");
                } else {
                    tts2Eng.playNotif("bmring");
                }
            } else {
                skipCurrentSpeak();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Speaks in each active, supported language. The item is skipped only when neither language
     * applies, so otherwise an engine callback has to finish it.
     */
    private void startThankYou() {
        if (IS_SUPPORT_IND && IS_INDO.equals("true")) {
            tts2Ind.callText("Terima Kasih", false);
        }
        if (IS_SUPPORT_ENG && IS_ENG.equals("true")) {
            tts2Eng.callText("Thank You", false);
        } else if (!(IS_SUPPORT_IND && IS_INDO.equals("true"))) {
            skipCurrentSpeak();
        }
    }

    /**
     * Builds the greeting from ToWord.timeToWord and the "user" field in each active, supported
     * language. The flag passed to timeToWord is true for the Indonesian text and false for the
     * English text.
     */
    private void startWelcome(JSONObject jsonObject) {
        try {

            String username = jsonObject.getString("user");
            if (IS_SUPPORT_IND && IS_INDO.equals("true")) {
                String greeting = "Selamat " + ToWord.timeToWord(true) + " ";
                String wording = greeting + username + ". ";
                tts2Ind.callText(wording, false);
            }
            if (IS_SUPPORT_ENG && IS_ENG.equals("true")) {
                String greeting = "Good " + ToWord.timeToWord(false) + " ";
                String wording = greeting + username + ". ";
                tts2Eng.callText(wording, false);
            } else if (!(IS_SUPPORT_IND && IS_INDO.equals("true"))) {
                skipCurrentSpeak();
            }
        } catch (JSONException e) {
            Log.e("startSpeaking", "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e("startSpeaking", "Exception: " + e.getMessage());
        }
    }

    /**
     * Each active language is marked "false" and each inactive one "null" before dispatch, so
     * completeTaskSpeaking stays false until the engines report back.
     */
    private void startSpeaking(String tag, JSONObject json) {
        if (IS_INDO.equals("true")) {
            isIndoComplete = "false";
        } else {
            isIndoComplete = "null";
        }
        if (IS_ENG.equals("true")) {
            isEngComplete = "false";
        } else {
            isEngComplete = "null";
        }

        switch (tag) {
            case "01_greetingout":
                startThankYou();
                break;
            case "00_greeting":
                startWelcome(json);
                break;
            case "05_standard":
                readStandard(json);
                break;
            case "04_news_ticker":
                readNewsTicker(json);
                break;
            case "03_calling_queue":
                callingLastQueue(json);
                break;
            case "02_calling":
                callingSpeedID(json);
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + tag);
        }

    }

    /**
     * Optional key in standard and news-ticker items; its value is given to the chosen engine with
     * setCallBackID before the text is spoken.
     */
    public static final String CALLBACK_ID = "callback_id";

    /**
     * Picks the engine from IS_INDO alone, Indonesian when it is "true" and English otherwise,
     * without checking the IS_SUPPORT flags.
     */
    private void readStandard(JSONObject jsonObject) {
        try {
            if (jsonObject.has(CALLBACK_ID)) {
                callBackName = jsonObject.getString(CALLBACK_ID);
                if (IS_INDO.equals("true")) {
                    tts2Ind.setCallBackID(callBackName);
                } else {
                    tts2Eng.setCallBackID(callBackName);
                }
            }
            if (IS_INDO.equals("true")) {
                tts2Ind.callText(jsonObject.getString("callText"), false);
            } else {
                tts2Eng.callText(jsonObject.getString("callText"), false);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as readStandard, applied to news-ticker items.
     */
    private void readNewsTicker(JSONObject jsonObject) {
        try {
            if (jsonObject.has(CALLBACK_ID)) {
                callBackName = jsonObject.getString(CALLBACK_ID);
                if (IS_INDO.equals("true")) {
                    tts2Ind.setCallBackID(callBackName);
                } else {
                    tts2Eng.setCallBackID(callBackName);
                }
            }
            if (IS_INDO.equals("true")) {
                tts2Ind.callText(jsonObject.getString("callText"), false);
            } else {
                tts2Eng.callText(jsonObject.getString("callText"), false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * True if any queued item, including the one playing, has the news-ticker tag; an item without
     * "tag" is logged and skipped.
     */
    public boolean isTickerNewsData() {
        if (listCall.length() > 0) {
            for (int i = 0; i < listCall.length(); i++) {
                try {
                    if (listCall.getJSONObject(i).getString("tag").equals(TAG_NEWSTICKER)) {
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Removes every news-ticker item. The index steps back after each removal because later items
     * move down one place: for tags [ticker, ticker, standard], i=0 removes the first, i returns
     * to 0 and removes the second, and standard remains.
     */
    public void clearNewsTicker() {
        if (listCall.length() > 0) {
            for (int i = 0; i < listCall.length(); i++) {
                try {
                    if (listCall.getJSONObject(i).getString("tag").equals(TAG_NEWSTICKER)) {
                        listCall = StaticJson.remove(i, listCall);
                        i--;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Stops each engine that is playing; the Indonesian one is also shut down, and rebuilt
            // when Indonesian is active. resetTTS then marks active languages as finished so the
            // queue can move again. Nothing happens when the list is empty.
            if (tts2Ind != null && tts2Ind.isPlaying()) {
                tts2Ind.stop();
                tts2Ind.shutDown();
                if (IS_INDO.equals("true")) {
                    // Nulling the field first means setToID finds no engine and skips its own
                    // shutDown and resetTTS; resetTTS runs below instead.
                    tts2Ind = null;
                    setToID(listenerCalling);
                }
            }
            if (tts2Eng != null && tts2Eng.isPlaying()) {
                tts2Eng.stop();
            }

            resetTTS();
        }
    }

    /**
     * Requires tts2Ind to be non-null; a null engine throws NullPointerException here.
     */
    public boolean isPlayingIndo() {
        return tts2Ind.isPlaying();
    }

    /**
     * Requires tts2Eng to be non-null; a null engine throws NullPointerException here.
     */
    public boolean isPlayingEng() {
        return tts2Eng.isPlaying();
    }

    /**
     * False when a waiting item has the same "idAntre" and "tag" as json. An incoming item without
     * "idAntre" always counts as new, and a waiting item missing either key throws JSONException
     * out to addSpeak.
     */
    private boolean isNewCalling(JSONObject jsonObject) throws JSONException {
        //cek new calling
        if (listCall.length() > 0) {
            for (int i = 0; i < listCall.length(); i++) {
                if (jsonObject.has("idAntre")) {
                    if (jsonObject.getString("idAntre").equals(((JSONObject) listCall.get(i)).getString("idAntre"))
                            && jsonObject.getString("tag").equals(((JSONObject) listCall.get(i)).getString("tag"))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Creates a standalone engine outside the queue, Indonesian when the intent's "locale" extra
     * is "indo" and US English otherwise, and forwards its callbacks to listener. Without that
     * extra, getStringExtra returns null and the equals call throws.
     */
    public static void speedTaskSpeak(Context context, Intent intent, final OnTTS listener) {
        Locale locale = Locale.US;
        if (intent.getStringExtra("locale").equals("indo")) {
            locale = new Locale("in", "ID");
        }
        new TTS2(context, locale, new TTS2.OnTTSListener() {
            @Override
            public void onDone(String s) {
                if (listener != null) {
                    listener.onDone(s);
                }
            }

            @Override
            public void onError() {
                if (listener != null) {
                    listener.onError("Error SpeedTask speak");
                }
            }

            @Override
            public void onStart() {
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onInitSuccess() {
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onInitError(String error) {
                if (listener != null) {
                    listener.onError("Error init SpeedTask speak");
                }
            }
        });
    }

    /**
     * onSuccess reports engine initialisation; onError carries the init error text, an empty
     * string or a fixed message, depending on the caller.
     */
    public interface OnTTS {
        void onStart();

        void onDone(String s);

        void onError(String s);

        void onSuccess();
    }
}
