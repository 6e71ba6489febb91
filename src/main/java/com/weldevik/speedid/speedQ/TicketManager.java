/*
 * Keeps a list of ticket ids, each with a status flag, in a JSON array persisted in SharedPref
 * under notifTicket and loaded once in the constructor. setStatus adds or updates an entry in
 * memory only. saveList writes the array back, and syncList calls it after dropping entries whose
 * id is not among the active tickets. getSts and isSpeakable report whether an id's status is "1",
 * and notifCall hands a JSON object to the shared calling manager to be spoken.
 */
package com.weldevik.speedid.speedQ;

import android.content.Context;
import android.os.Build;

import com.weldevik.speedid.modul.GlobalClass;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.speedQ.adapter.TicketObject;
import com.weldevik.speedid.utils.json.StaticJson;
import com.weldevik.speedid.utils.tts.CallingManager4;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketManager {
    SharedPref sharedPref;
    /**
     * Each entry is an object with id and sts strings; setStatus checks isNewId first, so it adds
     * no id twice.
     */
    private JSONArray ticketList = new JSONArray();
    Context context;

    public TicketManager(Context context) {
        this.context = context;
        sharedPref = new SharedPref(context);
        getList();
    }

    public void saveList() {
        String s = ticketList.toString();
        sharedPref.setString("notifTicket", s);
    }

    /**
     * A missing key gives an empty array; stored text that fails to parse is printed and leaves
     * the array as it was, empty when called from the constructor.
     */
    private void getList(){
        try {
            String s = sharedPref.getString("notifTicket");
            ticketList = sharedPref.isContain("notifTicket") ? new JSONArray(s) : new JSONArray();
        } catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Linear scan by id; entries that fail to read are skipped, and an empty list returns true.
     */
    public boolean isNewId(String id){
        if (ticketList.length() < 1)
            return true;
        for (int i = 0; i < ticketList.length(); i++) {
            try {
                if (id.equals(ticketList.getJSONObject(i).getString("id"))){
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * True only when the first entry with this id has sts "1"; an unknown id gives false.
     */
    public boolean getSts(String id) {
        for (int i = 0; i < ticketList.length(); i++) {
            try {
                if (id.equals(ticketList.getJSONObject(i).getString("id"))){
                    return ticketList.getJSONObject(i).getString("sts").equals("1");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public String getStsStr(String id) {
        return getSts(id)? "1":"0";
    }

    /**
     * Updates only the first match and does nothing for an unknown id; read errors propagate to
     * the caller.
     */
    public void updateTicketItem(String id, String sts) throws JSONException {
        for (int i = 0; i < ticketList.length(); i++) {
            if (id.equals(ticketList.getJSONObject(i).getString("id"))) {
                ticketList.getJSONObject(i).put("sts", sts);
                return;
            }
        }
    }

    /**
     * JSONArray.remove exists from API 19 (KITKAT); older devices use StaticJson.remove instead.
     */
    public void removeList(int index){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ticketList.remove(index);
        } else {
            StaticJson.remove(index, ticketList);
        }
    }

    /**
     * Keeps only entries whose id equals getIdTicket of some active ticket, then persists; for
     * example stored ids a and b with only b active leaves just b.
     */
    public void syncList(List<TicketObject> activeTicket){
        // walk backwards so removing an entry does not skip the next one
        for (int i = ticketList.length() - 1; i >= 0; i--) {
            try {
                String id = ticketList.getJSONObject(i).getString("id");
                boolean isWarn = false;
                for (int x = 0; x < activeTicket.size(); x++) {
                    if (id.equals(activeTicket.get(x).getIdTicket())) {
                        isWarn = true;
                        break;
                    }
                }
                if (!isWarn)
                    removeList(i);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        saveList();
    }

    /**
     * Changes stay in memory until saveList runs.
     */
    public void setStatus(String id, String sts) {
        try {
            if (isNewId(id))
                ticketList.put(new org.json.JSONObject().put("id", id).put("sts", sts));
            else
                updateTicketItem(id, sts);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The object is queued with addSpeak once GlobalClass supplies the calling manager; on error
     * nothing happens.
     */
    public void notifCall(JSONObject _obj) {
        GlobalClass.getInstance().getCallingManager(new CallingManager4.OnCallingManager4() {
            @Override
            public void onSuccess(CallingManager4 callingManager) {
                callingManager.addSpeak(_obj);
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    /**
     * Same test as getSts, except a matching id with another status does not end the search.
     */
    public boolean isSpeakable(String id) {
        for (int i = 0; i < ticketList.length(); i++) {
            try {
                if (id.equals(ticketList.getJSONObject(i).getString("id"))
                        && ticketList.getJSONObject(i).getString("sts").equals("1")){
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
