/*
 * Keeps a queue of speech items, held as JSON objects in a ListSequencer, and plays them one at a
 * time through a TTSManager. addSpeak, doGreetingLocal and addStory put items in. checkNextSpeak
 * takes the queue head and, unless an item is already in progress, startSpeaking routes it by its
 * KEY_TAG to a reader. The reader picks a voice and calls startSpeak with uttCalMan. uttCalMan
 * removes the finished item by CURR_SPEAK_IDX and starts the next one, so CURR_SPEAK_IDX is the
 * shared state that chains the queue. The readers choose a language from the SUPPORT_ and USE_
 * flags at the moment each item plays.
 */
package com.weldevik.speedid.utils.tts;

import android.content.Context;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import com.weldevik.speedid.speedQ.TicketManager;
import com.weldevik.speedid.utils.arrays.ListSequencer;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queues speak requests and reads them one by one through {@link TTSManager}.
 */
public class CallingManager4 {
    private final Context context;

    /**
     * All four start as null. readStandard and readStoryMode treat null as off. The USE_ flags are
     * set through useEnglish and useIndo; the SUPPORT_ flags are public and nothing in this class
     * sets them.
     */
    public Boolean SUPPORT_INDO = null, SUPPORT_ENG = null,
            USE_INDO = null, USE_ENG = null;
    /**
     * The TAG_ values are what startSpeaking switches on. The KEY_ names are fields of a queue
     * item: KEY_TAG picks the reader, KEY_TEXT holds the words and KEY_LANGUAGE can override the
     * language.
     */
    public static final String TAG_CALLING_SPEEDQ = "02_calling",
            TAG_NOTIFICATION = "00_notification",
            TAG_NEWS_STICKER = "05_newssticker",
            TAG_SPEEDQ_GREETING = "00_greeting",
            TAG_SPEEDQ_GREETING_OUT = "01_greetingout",
            TAG_STORY_MODE = "06_story_mode",
            KEY_LANGUAGE = "language",
            KEY_TAG = "tag",
            KEY_TEXT = "callText";
    public static final String KEY_SOUND_INTRO = "soundIntro";

    public static final String TAG_SPEEDQ_NEXT_QUEUE = "03_calling_queue";
    public static final String TAG_STANDARD = "04_standard";
    /**
     * CURR_SPEAK_IDX holds the "index" of the item last started, and tells onDone and onError
     * which item to remove. CURR_TAG_SPEAK holds that item's tag for stopSpeak. Neither is cleared
     * when an item ends.
     */
    String CURR_SPEAK_IDX = "", CURR_TAG_SPEAK = "";
    TTSManager.OnTTSInit listenInitTTS;
    private TTSManager ttsMan;
    /**
     * When set, onDone hands off to it instead of calling checkNextSpeak, so its holder must call
     * checkNextSpeak itself to move the queue on. onError still advances the queue on its own.
     */
    UtteranceProgressListener customUtt = null;
    ListSequencer listSpeak;

    /**
     * Starts a TTSManager with a null locale and do-nothing init callbacks; checkSupportIndo or
     * checkSupportEnglish replace it.
     */
    public CallingManager4(Context context) {
        this.context = context;
        listSpeak = new ListSequencer(context, "");

        listenInitTTS = new TTSManager.OnTTSInit() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(String msg) {

            }

        };
        ttsMan = new TTSManager(context, null, listenInitTTS);

    }

    public void useEnglish(boolean status) {
        USE_ENG = status;
    }

    public void useIndo(boolean status) {
        USE_INDO = status;
    }

    public void setCustomUtt(UtteranceProgressListener listen) {
        customUtt = listen;
    }

    public TTSManager getTTS() {
        return ttsMan;
    }

    /**
     * Replaces ttsMan with a new TTSManager for Indonesian that reports through the given
     * listener; this class keeps no reference to the earlier instance. checkSupportEnglish does
     * the same for US English.
     */
    public void checkSupportIndo(TTSManager.OnTTSInit listenInitTTS) {
        this.listenInitTTS = listenInitTTS;
        ttsMan = new TTSManager(context, new Locale("in", "ID"), this.listenInitTTS);
    }

    public void checkSupportEnglish(TTSManager.OnTTSInit listenInitTTS) {
        this.listenInitTTS = listenInitTTS;
        ttsMan = new TTSManager(context, new Locale("en", "US"), this.listenInitTTS);
    }

    /**
     * A new item starts only if the queue head is not the item already playing. Adding while the
     * head is playing leaves it running, and an item that the sort put before it waits for its
     * onDone.
     */
    public void addSpeak(JSONObject obj) {
        listSpeak.addItem(obj, true, KEY_TAG);
        checkNextSpeak();
    }

    public void checkNextSpeak() {
        if (listSpeak.getFirstItem() != null)
            try {
                JSONObject obj = new JSONObject(listSpeak.getFirstItem());
                // Starts the head only when it is not the item already started and that item is no
                // longer in the list. While the current item is still queued nothing new starts;
                // its onDone or onError removes it and calls back here.
                if (!CURR_SPEAK_IDX.equals(obj.getString("index")) && !isQueued(CURR_SPEAK_IDX))
                    startSpeaking(obj.getString(KEY_TAG), obj);

            } catch (JSONException e) {
                // A head item lacking "index" or KEY_TAG surfaces here as a RuntimeException.
                throw new RuntimeException(e);
            }
    }


    /**
     * Scans the whole list for an item whose "index" equals the given one, so the cost grows with
     * the queue length.
     */
    private boolean isQueued(String index) throws JSONException {
        for (int i = 0; i < listSpeak.getList().length(); i++)
            if (listSpeak.getList().getJSONObject(i).getString("index").equals(index)) return true;
        return false;
    }

    /**
     * Every utterance this class starts reports here. The queue moves on here or in a handler that
     * skips its item, so a handler in startSpeaking that neither calls startSpeak nor skips leaves
     * its item at the head and the queue stops.
     */
    private UtteranceProgressListener uttCalMan = new UtteranceProgressListener() {
        @Override
        public void onStart(String s) {
            if (customUtt != null)
                customUtt.onStart(s);
        }

        @Override
        public void onDone(String s) {
            // Removes by the stored index, not by the utterance id s.
            listSpeak.removeItem(CURR_SPEAK_IDX);

            Log.e("utteranceId", "utteranceId done:" + s);
            if (customUtt != null)
                customUtt.onDone(s);
            else
                checkNextSpeak(); //don't run next if custom speak used, just standard speak
        }

        @Override
        public void onError(String s) {
            listSpeak.removeItem(CURR_SPEAK_IDX);
            checkNextSpeak();
        }
    };


    /**
     * Speaks only items whose "audio" is "1", reading "body" after the "bmring" intro; English is
     * tried before Indonesian here. Any other "audio" value drops the item and moves on.
     */
    private void callingSpeedID(JSONObject obj) {
        try {
            if (obj.getString("audio").equals("1")) {
                String text = obj.getString("body");
                if (SUPPORT_ENG && USE_ENG) {
                    ttsMan.setVoiceUse(Locale.ENGLISH);
                    ttsMan.startSpeak(text, "bmring", TAG_CALLING_SPEEDQ, uttCalMan);
                } else if (SUPPORT_INDO && USE_INDO) {
                    ttsMan.setVoiceUse(new Locale("in", "ID"));
                    ttsMan.startSpeak(text, "bmring", TAG_CALLING_SPEEDQ, uttCalMan);
                }
            } else {
                listSpeak.removeItem(CURR_SPEAK_IDX);
                checkNextSpeak();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    private void callingLastQueue(JSONObject json) {
        try {
            String text = json.getString(KEY_TEXT);

            // The ticket's "idAntre" decides whether the text is read. When it is not speakable,
            // startSpeak still runs with null text and the same intro, so the item is handed to
            // startSpeak instead of being skipped.
            TicketManager ticketMan = new TicketManager(context);
            if (ticketMan.isSpeakable(json.getString("idAntre")))
                ttsMan.startSpeak(text, "bmring", TAG_SPEEDQ_NEXT_QUEUE, uttCalMan);
            else
                ttsMan.startSpeak(null, "bmring", TAG_SPEEDQ_NEXT_QUEUE, uttCalMan);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Turns a raw greeting JSON string into a queue item. Tag "in" or "out" sets the greeting tag,
     * and any other tag keeps whatever KEY_TAG the JSON already had. "nama" is copied to "user",
     * and "id_antre", or else "antreId", to "idAntre"; "-" fills either when absent. For example
     * {"antreId":"12"} with tag "out" becomes an item tagged TAG_SPEEDQ_GREETING_OUT with user "-"
     * and idAntre "12". Malformed JSON is only logged.
     */
    public void doGreetingLocal(String json, String tag) {
        try {
            JSONObject obj = new JSONObject(json);
            if (tag.equals("in"))
                obj.put(KEY_TAG, TAG_SPEEDQ_GREETING);
            else if (tag.equals("out"))
                obj.put(KEY_TAG, TAG_SPEEDQ_GREETING_OUT);

            if (obj.has("nama"))
                obj.put("user", obj.getString("nama"));
            else
                obj.put("user", "-");

            if (obj.has("id_antre"))
                obj.put("idAntre", obj.getString("id_antre"));
            else if (obj.has("antreId"))
                obj.put("idAntre", obj.getString("antreId"));
            else
                obj.put("idAntre", "-");
            addSpeak(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefers Indonesian when both languages are supported and in use, the reverse of
     * callingSpeedID. The item's own fields are not read.
     */
    private void startThankYou() {
        if (SUPPORT_INDO && USE_INDO) {
            ttsMan.setVoiceUse(new Locale("in", "ID"));
            ttsMan.startSpeak("Terima Kasih", null, TAG_SPEEDQ_GREETING_OUT, uttCalMan);
        } else if (SUPPORT_ENG && USE_ENG) {
            ttsMan.setVoiceUse(Locale.US);
            ttsMan.startSpeak("Thank You", null, TAG_SPEEDQ_GREETING_OUT, uttCalMan);
        }
    }


    private void startWelcome(JSONObject obj) {
        try {
            String strAppend = obj.has("user") ? obj.getString("user") : "";
            // The timeToWord result sits between "Selamat" and the user name; with no "user" the
            // text ends in a space and a period.
            String strWelcome = "Selamat " + ToWord.timeToWord(true) + " " + strAppend + ".";

            // Only Indonesian support is checked, not USE_INDO. Without that support the greeting
            // is skipped and the next item starts.
            if (SUPPORT_INDO) {
                ttsMan.setVoiceUse(new Locale("in", "ID"));
                ttsMan.startSpeak(strWelcome, null, TAG_SPEEDQ_GREETING, uttCalMan);
            } else {
                listSpeak.removeItem(CURR_SPEAK_IDX);
                checkNextSpeak();
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }


    }


    /**
     * tag is the item's KEY_TAG. An item with an unknown tag is dropped and the next one starts.
     */
    private void startSpeaking(String tag, JSONObject obj) {

        // An item without "index" leaves both fields at the previous item's values.
        if (obj.has("index")) try {
            CURR_SPEAK_IDX = obj.getString("index");
            CURR_TAG_SPEAK = obj.has(KEY_TAG) ? obj.getString(KEY_TAG) : "";
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        switch (tag) {
            case TAG_SPEEDQ_GREETING_OUT:
                startThankYou();
                break;

            case TAG_SPEEDQ_GREETING:
                startWelcome(obj);
                break;

            case TAG_CALLING_SPEEDQ:
                callingSpeedID(obj);
                break;

            case TAG_SPEEDQ_NEXT_QUEUE:
                callingLastQueue(obj);
                break;

            // Notification items are read like standard ones and spoken under TAG_STANDARD, but
            // CURR_TAG_SPEAK keeps their own KEY_TAG for stopSpeak.
            case TAG_NOTIFICATION:
            case TAG_STANDARD:
                readStandard(obj);
                break;

            case TAG_NEWS_STICKER:
                readNewsTicker(obj);
                break;

            case TAG_STORY_MODE:
                readStoryMode(obj);
                break;

            default:
                listSpeak.removeItem(CURR_SPEAK_IDX);
                checkNextSpeak();
        }


    }

    private void readNewsTicker(JSONObject obj) {
        try {
            // The two checks are independent. With both languages supported and in use, startSpeak
            // is called twice: Indonesian first, then English.
            if (SUPPORT_INDO && USE_INDO) {
                ttsMan.setVoiceUse(new Locale("in", "ID"));
                ttsMan.startSpeak(obj.getString(KEY_TEXT), null, TAG_NEWS_STICKER, uttCalMan);
            }
            if (SUPPORT_ENG && USE_ENG) {
                ttsMan.setVoiceUse(Locale.ENGLISH);
                ttsMan.startSpeak(obj.getString(KEY_TEXT), null, TAG_NEWS_STICKER, uttCalMan);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void readStandard(JSONObject obj) {
        Log.e("readStandard", "readStandard=" + obj.toString());
        try {
            // A "language" of "id" or "en" picks that language for this item alone; an item
            // without one is read in the language in use (USE_INDO, USE_ENG).
            boolean indoUse = obj.has(KEY_LANGUAGE) ? obj.getString(KEY_LANGUAGE).equals("id") : false;
            boolean engUse = obj.has(KEY_LANGUAGE) ? obj.getString(KEY_LANGUAGE).equals("en") : false;
            // Worked cases: language "en" gives indoOn false and engOn true, while "fr" or no
            // language matches neither, so both fall back to USE_INDO and USE_ENG.
            Boolean indoOn = indoUse || engUse ? (Boolean) indoUse : USE_INDO;
            Boolean engOn = indoUse || engUse ? (Boolean) engUse : USE_ENG;

            String introSound = obj.has(KEY_SOUND_INTRO) ? obj.getString(KEY_SOUND_INTRO) : null;
            // As in readNewsTicker, both blocks can run for one item when both languages are on.
            if (SUPPORT_INDO != null && SUPPORT_INDO) {
                if (indoOn != null && indoOn) {
                    ttsMan.setVoiceUse(new Locale("in", "ID"));
                    ttsMan.startSpeak(obj.getString(KEY_TEXT), introSound, TAG_STANDARD, uttCalMan);
                }
            }
            if (SUPPORT_ENG != null && SUPPORT_ENG) {
                if (engOn != null && engOn) {
                    ttsMan.setVoiceUse(new Locale("en", "US"));
                    ttsMan.startSpeak(obj.getString(KEY_TEXT), introSound, TAG_STANDARD, uttCalMan);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks the sequencer to drop queued items by the given key and tag value; a JSONException from
     * it becomes a RuntimeException.
     */
    public void listRemover(String key, String tag) {
        try {
            listSpeak.itemRemover(key, tag);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Stops playback only when the given tag equals the KEY_TAG of the item last started. The item
     * itself stays in the queue.
     */
    public void stopSpeak(String tag) {
        if (tag.equals(CURR_TAG_SPEAK)) {
            ttsMan.stop();
        }
    }

    public void addStory(String story) {
        // split the story into sentences and queue each one
        String[] values;
        // Splits at each '.', '!' or '?' together with the whitespace after it. "Satu. Dua! "
        // gives ["Satu", "Dua"] because split drops trailing empty strings. "Satu..Dua" gives
        // ["Satu", "", "Dua"], and the empty middle string is queued too.
        String patternS = "[.!?]\\s*";
        values = story.split(patternS);
        for (int i = 0; i < values.length; i++) {

            try {
                JSONObject obj = new JSONObject()
                        .put(KEY_TEXT, values[i])
                        .put(KEY_TAG, TAG_STORY_MODE);
                // Only the first sentence carries the "silence" intro sound.
                if (i == 0)
                    obj.put(KEY_SOUND_INTRO, "silence");

                // Forcing "id" makes readStoryMode read every sentence in Indonesian whatever
                // USE_ENG says, provided Indonesian is supported.
                obj.put(KEY_LANGUAGE, "id");

                // Each addSpeak tries to start the head, so the first sentence can begin while
                // later ones are still being added.
                addSpeak(obj);

            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public void stopAndRemoveStory() {
        // Stops the current sentence only when a story item was the last one started, then drops
        // every queued story item.
        stopSpeak(TAG_STORY_MODE);
        listRemover(KEY_TAG, TAG_STORY_MODE);
    }

    /**
     * Uses the same language rule as readStandard; its utterances go out under TAG_STORY_MODE.
     */
    private void readStoryMode(JSONObject obj) {
        try {
            boolean indoUse = obj.has(KEY_LANGUAGE) ? obj.getString(KEY_LANGUAGE).equals("id") : false;
            boolean engUse = obj.has(KEY_LANGUAGE) ? obj.getString(KEY_LANGUAGE).equals("en") : false;
            Boolean indoOn = indoUse || engUse ? (Boolean) indoUse : USE_INDO;
            Boolean engOn = indoUse || engUse ? (Boolean) engUse : USE_ENG;

            String introSound = obj.has(KEY_SOUND_INTRO) ? obj.getString(KEY_SOUND_INTRO) : null;
            if (SUPPORT_INDO != null && SUPPORT_INDO) {
                if (indoOn != null && indoOn) {
                    ttsMan.setVoiceUse(new Locale("in", "ID"));
                    ttsMan.startSpeak(obj.getString(KEY_TEXT), introSound, TAG_STORY_MODE, uttCalMan);
                }
            }
            if (SUPPORT_ENG != null && SUPPORT_ENG) {
                if (engOn != null && engOn) {
                    ttsMan.setVoiceUse(new Locale("en", "US"));
                    ttsMan.startSpeak(obj.getString(KEY_TEXT), introSound, TAG_STORY_MODE, uttCalMan);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Callback pair that passes an instance on success or a message on failure; nothing in this
     * class calls it.
     */
    public interface OnCallingManager4 {
        void onSuccess(CallingManager4 callingManager);

        void onError(String msg);
    }
}
