/*
 * Queues announcement entries as JSON objects and speaks them one at a time through text-to-speech
 * engines for Indonesian and US English. addSpeak drops an entry whose idAntre and tag are already
 * queued, stamps it, appends it and calls checkNextSpeak, which starts entry 0 only when nothing
 * is speaking and no selected language is still pending. startSpeaking picks a text builder by the
 * entry's tag; the engines' listener callbacks then mark their language finished, remove entry 0
 * once no language is pending, and start the next entry. Entries that cannot be spoken are removed
 * at once through skipCurrentSpeak.
 */
package com.weldevik.speedid.utils.tts;

import android.content.Context;
import android.util.Log;

import com.weldevik.speedid.modul.GlobalClass;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.speedQ.TicketManager;
import com.weldevik.speedid.utils.json.ComparatorHelper;
import com.weldevik.speedid.utils.json.StaticJson;
import com.firebase.ui.auth.AuthUI;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallingManager {
    private final Context context;
    /**
     * Pending entries in speaking order; entry 0 is the one being spoken or the next to start, and
     * it stays in the list until it finishes or is skipped.
     */
    private JSONArray listCall;
    private boolean isSpeaking = false;
    /**
     * Per-language completion state held as a string: "false" while that language is speaking the
     * head entry, "true" once it has finished, "null" when it is not taking part;
     * completeTaskSpeaking treats only "false" as unfinished.
     */
    private String isIndoComplete = "null";
    private String isEngComplete = "null";
    /**
     * Set only by the engines' onInitSuccess callbacks; while false, the builders do not use that
     * language's engine.
     */
    private boolean isSupportInd = false;
    private boolean isSupportEng = false;
    /**
     * Language switches held as strings, "true" when selected and "null" otherwise; setToID and
     * setToEng each leave exactly one of them "true".
     */
    private String isInd;
    private String isEng;
    private TTS ttsInd;
    private TTS ttsEng;
    private SharedPref sharedPreferenceManager;

    /**
     * Starts with English selected and Indonesian off, so the English engine is created here and
     * setToID builds the Indonesian one when asked.
     */
    public CallingManager(final Context _context) {
        context = _context;
        listCall = new JSONArray();
        isEng = "true";
        isInd = "null";

        if (isInd.equals("true")) {
            ttsInd = new TTS(context, new Locale("in", "ID"), new TTS.OnTTSListener() {
                @Override
                public void onDone() {
                    isSpeaking = false;
                    isIndoComplete = "true";
                    // onDone and onError are handled alike so a failed utterance still advances
                    // the queue; entry 0 is removed only when no other selected language is still
                    // speaking it.
                    if (completeTaskSpeaking()) {
                        removeCurrentSpeakFromList();
                    }
                    checkNextSpeak();
                }

                @Override
                public void onError() {
                    isSpeaking = false;
                    isIndoComplete = "true";
                    if (completeTaskSpeaking()) {
                        removeCurrentSpeakFromList();
                    }
                    checkNextSpeak();
                }

                @Override
                public void onStart() {
                    // Marks Indonesian pending so checkNextSpeak holds the queue until this
                    // utterance ends.
                    isIndoComplete = "false";
                    isSpeaking = true;
                }

                @Override
                public void onInitSuccess() {
                    // Setting "true" once the engine is ready lets completeTaskSpeaking pass for
                    // this language before anything has been spoken.
                    isSupportInd = true;
                    isIndoComplete = "true";
                    Log.e("Calling Manager", "Is support IND");
                }
            });
        }

        if (isEng.equals("true")) {
            ttsEng = new TTS(context, Locale.US, new TTS.OnTTSListener() {
                @Override
                public void onDone() {
                    isSpeaking = false;
                    isEngComplete = "true";
                    // Same completion rule as the Indonesian listener: drop the finished head only
                    // if Indonesian is not still pending, then try the next entry.
                    if (completeTaskSpeaking()) {
                        removeCurrentSpeakFromList();
                    }
                    checkNextSpeak();
                }

                @Override
                public void onError() {
                    isSpeaking = false;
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
                    isSupportEng = true;
                    isEngComplete = "true";
                    Log.e("Calling Manager", "Is support ENG");
                }
            });
        }
    }

    /**
     * With isEng "true" and isInd "null", startSpeaking sets isEngComplete to "false" and
     * isIndoComplete to "null", so this returns false until the English onDone or onError sets
     * isEngComplete to "true".
     */
    private boolean completeTaskSpeaking() {
        boolean isNeedInd = false;
        boolean isNeedEng = false;
        if ((isInd.equals("true") || isInd.equals("null")) && (isIndoComplete.equals("true") || isIndoComplete.equals("null"))) {
            isNeedInd = true;
        }
        if ((isEng.equals("true") || isEng.equals("null")) && (isEngComplete.equals("true") || isEngComplete.equals("null"))) {
            isNeedEng = true;
        }
        return isNeedInd && isNeedEng;
    }


    /**
     * Switches to Indonesian only and creates its engine the first time; an English engine already
     * built is kept for setToEng.
     */
    public void setToID() {
        isEng = "null";
        isInd = "true";
        if (ttsInd == null) {
            ttsInd = new TTS(context, new Locale("in", "ID"), new TTS.OnTTSListener() {
                @Override
                public void onDone() {
                    isSpeaking = false;
                    isIndoComplete = "true";
                    if (completeTaskSpeaking()) {
                        removeCurrentSpeakFromList();
                    }
                    checkNextSpeak();
                }

                @Override
                public void onError() {
                    isSpeaking = false;
                    isIndoComplete = "true";
                    if (completeTaskSpeaking()) {
                        removeCurrentSpeakFromList();
                    }
                    checkNextSpeak();
                }

                @Override
                public void onStart() {
                    isIndoComplete = "false";
                    isSpeaking = true;
                }

                @Override
                public void onInitSuccess() {
                    isSupportInd = true;
                    isIndoComplete = "true";
                    Log.e("Calling Manager", "Is support IND");
                }
            });
        }
    }

    /**
     * Mirror of setToID for English; an Indonesian engine already built is kept but no longer used
     * by the language-gated builders.
     */
    public void setToEng() {
        isEng = "true";
        isInd = "null";
        if (ttsEng == null) {
            ttsEng = new TTS(context, Locale.US, new TTS.OnTTSListener() {
                @Override
                public void onDone() {
                    isSpeaking = false;
                    isEngComplete = "true";
                    if (completeTaskSpeaking()) {
                        removeCurrentSpeakFromList();
                    }
                    checkNextSpeak();
                }

                @Override
                public void onError() {
                    isSpeaking = false;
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
                    isSupportEng = true;
                    isEngComplete = "true";
                    Log.e("Calling Manager", "Is support ENG");
                }
            });
        }
    }

    /**
     * Entries need string fields idAntre and tag, since getString throws JSONException when either
     * is missing. The index field receives the current local time in dd-MM-yyyy HH:mm:ss form.
     */
    public void addSpeak(JSONObject speakData) throws JSONException {
        if (isNewCalling(speakData)) {
            Log.e("addSpeak:", speakData.toString());
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            Long timeInMilis = calendar.getTimeInMillis();
            String formattedDate = formatter.format(timeInMilis);
            speakData.put("index", formattedDate);
            listCall.put(speakData);
            // With three or more entries the list is re-sorted through ComparatorHelper on the tag
            // key. Sorting may move the head, so while it is mid-speech keepHeadFirst puts it back
            // at index 0; otherwise the finish callbacks would remove a different entry.
            if (listCall.length() > 2) {
                JSONObject head = listCall.getJSONObject(0);
                listCall = ComparatorHelper.getSortJSONArray(listCall, 1, "tag", 1, true);
                if (!completeTaskSpeaking()) {
                    keepHeadFirst(head);
                }
            }
            // Starts the new entry right away if the queue was idle.
            checkNextSpeak();
        }
    }

    /**
     * Called from the finish callbacks once no selected language is still pending, or from
     * skipCurrentSpeak, so entry 0 is the entry just handled.
     */
    private void removeCurrentSpeakFromList() {
        listCall = StaticJson.remove(0, listCall);
        Log.e("remove list:", listCall.toString());
    }

    /**
     * Finds head's match by idAntre and tag at index i, shifts entries 0..i-1 one place right,
     * then writes head at 0. Example: [B, A, C] with head A at 1; j=1 copies B to 1 giving [B, B,
     * C], then put(0, A) gives [A, B, C]. If head is already at 0 no later match exists, since
     * isNewCalling rejects duplicates, and nothing changes.
     */
    private void keepHeadFirst(JSONObject head) throws JSONException {
        for (int i = 1; i < listCall.length(); i++) {
            JSONObject item = listCall.getJSONObject(i);
            if (item.getString("idAntre").equals(head.getString("idAntre")) && item.getString("tag").equals(head.getString("tag"))) {
                for (int j = i; j > 0; j--) {
                    listCall.put(j, listCall.get(j - 1));
                }
                listCall.put(0, head);
                return;
            }
        }
    }

    /**
     * Resetting both flags to "null" makes completeTaskSpeaking true, so the head is dropped and
     * the next entry starts without waiting for any callback.
     */
    private void skipCurrentSpeak() {
        isIndoComplete = "null";
        isEngComplete = "null";
        removeCurrentSpeakFromList();
        checkNextSpeak();
    }

    private void checkNextSpeak() {
        // Needs something queued, no utterance in progress, and no language still pending on the
        // current head.
        if (listCall.length() > 0 && !isSpeaking && completeTaskSpeaking()) {
            try {
                startSpeaking(listCall.getJSONObject(0).getString("tag"), listCall.getJSONObject(0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Speaks the body only when audio is "1" and the English engine is ready, whichever language
     * is selected; otherwise the entry is skipped.
     */
    private void callingSpeedID(JSONObject _data) {
        try {
            if (_data.getString("audio").equals("1")) {
                String callText = _data.getString("body");
                if (isSupportEng) {
                    ttsEng.callText(callText, "bmring");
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
     * When TicketManager.isSpeakable rejects the entry's idAntre, the English engine calls
     * playNotif with "bmring" instead of reading callText.
     */
    private void callingLastQueue(JSONObject _data) {
        try {
            String callText = _data.getString("callText");
            if (isSupportEng) {
                TicketManager tManager = new TicketManager(context);
                if (tManager.isSpeakable(_data.getString("idAntre"))) {
                    ttsEng.callText(callText, "bmring");
                } else {
                    ttsEng.playNotif("bmring");
                }
            } else {
                skipCurrentSpeak();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a greeting entry from a JSON string: status "in" tags it greeting and "out"
     * greetingout, other statuses leave any existing tag. user falls back from nama to "-", and
     * idAntre from id_antre to antreId to "-", so addSpeak's duplicate check can read it; the
     * entry then goes to the GlobalClass application's addSpeak.
     */
    public static void doGreetingLocal(String data, String _sts) {
        try {
            JSONObject jo = new JSONObject(data);

            if (_sts.equals("in")) {
                jo.put("tag", "greeting");

            } else if (_sts.equals("out")) {
                jo.put("tag", "greetingout");
            }

            if (jo.has("nama"))
                jo.put("user", jo.getString("nama"));
            else
                jo.put("user", "-");

            if (jo.has("id_antre"))
                jo.put("idAntre", jo.getString("id_antre"));
            else if (jo.has("antreId"))
                jo.put("idAntre", jo.getString("antreId"));
            else
                jo.put("idAntre", "-");

            ((GlobalClass) AuthUI.getApplicationContext()).addSpeak(jo);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a queue-call announcement for each selected, ready language. DEFAULT in indo1/indo2
     * or english1/english2 is replaced by a built-in phrase, and the patient name appears only in
     * the Indonesian text when the call_name preference is set.
     */
    private void startCallingQueueKIOSK(JSONObject _data) {
        try {
            final String agent = _data.getString("initial");
            final String pasien = _data.getString("user");
            final String ruang = _data.getString("counter");
            String noAntrian = _data.getString("noAntre");

            String prefix;


            if (isSupportInd && isInd.equals("true")) {
                String antrian;
                String ip1 = _data.optString("indo1");
                String ip2 = _data.optString("indo2");

                if(ip1.equals("DEFAULT"))
                    ip1="Nomor Antrian";
                if(ip2.equals("DEFAULT"))
                    ip2="Silahkan Menuju, Counter";

                antrian = ip1;
                antrian += " ";
                antrian += agent;
                antrian += " ";
                antrian += noAntrian;
                antrian += ", ";

                if (sharedPreferenceManager.getBoolean("call_name")) {
                    prefix = "Atas nama ";
                    antrian += prefix;
                    antrian += pasien;
                    antrian += ", ";
                }

                antrian += ip2;
                antrian += " ";
                antrian += ruang;
                antrian += ". ";

                ttsInd.callText(antrian, true);
            }
            if (isSupportEng && isEng.equals("true")) {

                String antrian;
                String ep1 = _data.optString("english1");
                String ep2 = _data.optString("english2");

                if(ep1.equals("DEFAULT"))
                    ep1="Queue Number";
                if(ep2.equals("DEFAULT"))
                    ep2="Please come to ";

                // Example: english1 and english2 both DEFAULT, initial A, noAntre 12 and counter 3
                // give "Queue Number A 12, Please come to  3. ", the built-in phrase's trailing
                // space making a double space.
                antrian = ep1;
                antrian += " ";
                antrian += agent;
                antrian += " ";

                antrian += noAntrian;
                antrian += ", ";

                antrian += ep2;
                antrian += " ";
                antrian += ruang;
                antrian += ". ";
                ttsEng.callText(antrian, true);
            }
        } catch (JSONException e) {
            Log.e("startSpeaking", "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e("startSpeaking", "Exception: " + e.getMessage());
        }
    }


    /**
     * Speaks a fixed thank-you in each selected, ready language and skips the entry only when
     * neither can speak; e.g. Indonesian selected but its engine not yet initialised, with English
     * not selected, goes straight to skipCurrentSpeak.
     */
    private void startThankYou() {
        String prefix;

        if (isSupportInd && isInd.equals("true")) {
            prefix = "Terima Kasih";
            ttsInd.callText(prefix, false);
        }
        if (isSupportEng && isEng.equals("true")) {
            prefix = "Thank You";
            ttsEng.callText(prefix, false);
        } else if (!(isSupportInd && isInd.equals("true"))) {
            skipCurrentSpeak();
        }
    }


    /**
     * Greets user with a time-of-day word from ToWord.timeToWord, true for the Indonesian form and
     * false for English, using the same skip rule as startThankYou.
     */
    private void startWelcome(JSONObject data) {
        try {
            String user = data.getString("user");

            if (isSupportInd && isInd.equals("true")) {
                String dSlamat = "Selamat ";
                dSlamat += ToWord.timeToWord(true);
                dSlamat += " ";
                dSlamat += user;
                dSlamat += ". ";
                ttsInd.callText(dSlamat, false);
            }

            if (isSupportEng && isEng.equals("true")) {
                String dGood = "Good ";
                dGood += ToWord.timeToWord(false);
                dGood += " ";
                dGood += user;
                dGood += ". ";
                ttsEng.callText(dGood, false);
            } else if (!(isSupportInd && isInd.equals("true"))) {
                skipCurrentSpeak();
            }
        } catch (JSONException e) {
            Log.e("startSpeaking", "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e("startSpeaking", "Exception: " + e.getMessage());
        }

    }

    /**
     * Each selected language is marked pending before dispatch so completeTaskSpeaking stays false
     * until that engine reports back; unselected languages are set to "null" and ignored. Tags
     * other than the four handled ones are skipped.
     */
    private void startSpeaking(String tag, JSONObject _data) {
        if (isInd.equals("true")) isIndoComplete = "false";
        else isIndoComplete = "null";
        if (isEng.equals("true")) isEngComplete = "false";
        else isEngComplete = "null";

        if (tag.equals("calling")) {
            callingSpeedID(_data);
        } else if (tag.equals("calling_queue")) {
            callingLastQueue(_data);
        } else if (tag.equals("greeting")) {
            startWelcome(_data);
        } else if (tag.equals("greetingout")) {
            startThankYou();
        } else {
            skipCurrentSpeak();
        }
    }

    /**
     * Compares against every queued entry, including the head being spoken, so a repeat of the
     * current call is dropped as well.
     */
    private boolean isNewCalling(JSONObject speakData) throws JSONException {
        boolean isNew = true;

        if (listCall.length() > 0) {
            for (int i = 0; i < listCall.length(); i++) {
                if (speakData.getString("idAntre").equals(listCall.getJSONObject(i).getString("idAntre")) && speakData.getString("tag").equals(listCall.getJSONObject(i).getString("tag"))) {
                    isNew = false;
                    break;
                }
            }
        }
        return isNew;
    }
}
