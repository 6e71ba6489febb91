/*
 * Shows the profile settings screen: a voice-notification switch kept in step with the server, a
 * shortcut to the system notification settings, and a prompt when the Indonesian text-to-speech
 * voice is missing. onCreate sets up the toolbar and views, then loadData fetches the saved voice
 * value and stores it in SharedPref. On success, setData puts that value on the switch and picks
 * the calling manager's language. onResume runs initLayout again so the speech check and switch
 * state refresh after the user comes back from system settings. Tapping the switch posts the new
 * value, and the switch is set back if the update fails.
 */
package com.weldevik.speedid.profile;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.weldevik.speedid.R;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.modul.GlobalClass;
import com.weldevik.speedid.modul.LanguageManager;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.utils.NotifManager;
import com.weldevik.speedid.utils.dialog.CommonPopup;
import com.weldevik.speedid.utils.loader.LoaderView;
import com.weldevik.speedid.utils.tts.CallingManager4;
import com.weldevik.speedid.utils.tts.TTSManager;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileSetting extends AppCompatActivity {

    SharedPref sharedPref;
    LanguageManager langMan;
    String userID;
    /**
     * Assigned in initLayout; setData and the update callbacks use it, so initLayout must run
     * before either.
     */
    Switch swVoiceNotif;

    @Override
    protected void onResume() {
        super.onResume();
        // On first start this also runs right after onCreate, so initLayout must be safe to
        // repeat: it finds the views again and replaces their listeners.
        initLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_setting_activity);
        sharedPref = new SharedPref(this);
        langMan = new LanguageManager(this);
        userID = sharedPref.getString(SharedPref.TAG_USERID);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back_white_24));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        initLayout();
        // loadData comes after initLayout because its success path calls setData, which needs
        // swVoiceNotif. A failed load leaves the screen on the locally stored values.
        loadData(new OnData(){
            @Override
            public void onData(String _data) {
                setData();
            }

            @Override
            public void onError() {

            }
        });
    }

    private void setData(){
        // Reads the value loadData has just stored, so the switch matches the server.
        swVoiceNotif.setChecked(sharedPref.getInt(SharedPref.SETTING_VOICE_NOTIF) == 1);
        GlobalClass.getInstance().getCallingManager(new CallingManager4.OnCallingManager4 (){
            @Override
            public void onSuccess(CallingManager4 _callingManager) {
                // Indonesian wins when supported, and English is then turned off; otherwise
                // English is turned on if supported. If neither is supported, nothing is changed.
                if(_callingManager.SUPPORT_INDO){
                    _callingManager.useIndo(true);
                    _callingManager.useEnglish(false);
                }else if(_callingManager.SUPPORT_ENG){
                    _callingManager.useEnglish(true);
                }
            }

            @Override
            public void onError(String _msg) {
                // Reached when no calling manager can be obtained; OK sends the user to the system
                // text-to-speech settings.
                CommonPopup.customConfirmPopup(ProfileSetting.this, "Informasi", "Maaf Text to Speech tidak terdeteksi. <br/>Mohon lakukan pengaturan.", -1, "OK", getString(R.string.cancel), null, new CommonPopup.OnEvent() {
                    @Override
                    public void onOk() {
                        TTSManager.openTTSIntentSetting(ProfileSetting.this);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onOther() {

                    }
                });
            }
        });
    }

    /**
     * Expects a body like {"success":true,"data":[{"voice":1}]} and reads only the first element
     * of data. A missing voice key counts as 0. An empty data array makes getJSONObject(0) throw,
     * which ends in onError.
     */
    private void loadData(OnData listener){
        String url = "https://api.backend.example/Get_Pengaturan_Profile/" + userID;
        final LoaderView lv = new LoaderView(this);
        StringRequestMethod request = new StringRequestMethod(this, url, "GET");
        request.setCustomListener(new StringRequestMethod.CustomStrReqListener(){
            @Override
            public void onResponseCall(String result) {
                // The loader is dismissed first on every response path, so it never stays up after
                // a reply.
                lv.dismiss();
                try {
                    JSONObject json = new JSONObject(result);
                    if(json.getBoolean("success")){
                        JSONArray jsonArray = json.getJSONArray("data");
                        JSONObject jsonObj = jsonArray.getJSONObject(0);
                        int voice = jsonObj.has("voice") ? jsonObj.getInt("voice") : 0;
                        // Stored before the listener runs, because setData reads the value back
                        // from SharedPref.
                        sharedPref.setInt(SharedPref.SETTING_VOICE_NOTIF, voice);
                        if(listener != null){
                            listener.onData(result);
                        }
                    }else{
                        listener.onError();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError();
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                lv.dismiss();
                listener.onError();
                Toast.makeText(ProfileSetting.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
            }
        });
        request.call();
    }

    private void initLayout(){
        LinearLayout layLanguageIndo             = findViewById(R.id.lay_indo_language);
        // Hidden until the speech check below fails, so the row only appears when the Indonesian
        // voice cannot start.
        layLanguageIndo.setVisibility(View.GONE);

        LinearLayout layNotif = findViewById(R.id.lay_setting_popup_notif);
        // The notification-settings row is shown only on API 26 and above; older devices hide it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layNotif.setVisibility(View.VISIBLE);
            TextView tvNotif = findViewById(R.id.tv_setting_popup_notif);
            tvNotif.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NotifManager.openNotificationSetting(ProfileSetting.this);
                }
            });
        } else {
            layNotif.setVisibility(View.GONE);
        }

        // Starts speech with the in-ID locale only to test whether that voice works. Failure shows
        // the row, whose tap opens the system speech settings.
        TTSManager ttsMan = new TTSManager(this, new Locale("in", "ID"), new TTSManager.OnTTSInit (){
            @Override
            public void onSuccess() {
                layLanguageIndo.setVisibility(View.GONE);
            }

            @Override
            public void onError(String _msg) {
                layLanguageIndo.setVisibility(View.VISIBLE);
                TextView tvIndoLanguage = findViewById(R.id.tv_indo_language);
                tvIndoLanguage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TTSManager.openTTSIntentSetting(ProfileSetting.this);
                    }
                });
            }
        });

        swVoiceNotif = (Switch)findViewById(R.id.voice_notif);
        swVoiceNotif.setChecked(sharedPref.getInt("voicenotif")==1);
        // A click listener rather than a checked-change listener: the setChecked calls in setData
        // and in the update callbacks do not fire it, so they never send another request. By the
        // time onClick runs, isChecked already holds the new state.
        swVoiceNotif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendDataVoiceNotif(swVoiceNotif.isChecked());
            }
        });
    }

    /**
     * _sts is the state the user just chose. For example, turning the switch on gives _sts true
     * and "voice":"1" in the body. If the reply has success false, the switch is set back to off.
     */
    private void sendDataVoiceNotif(final boolean _sts){
        final LoaderView lv = new LoaderView(this);
        String url = "https://api.backend.example/Update_Pengaturan_Profile";
        String params = "{\"id_user\":\"" + userID + "\", \"voice\":\"" + (_sts ? "1" : "0") + "\"}";
        StringRequestMethod request = new StringRequestMethod(this, url, "POST", params);
        request.setCustomListener(new StringRequestMethod.CustomStrReqListener(){
            @Override
            public void onResponseCall(String result) {
                lv.dismiss();
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("success")) {
                        // The local value changes only after the server confirms, so SharedPref
                        // and the server stay in agreement.
                        sharedPref.setInt("voicenotif", _sts ? 1 : 0);
                        swVoiceNotif.setChecked(_sts);
                    } else {
                        Toast.makeText(ProfileSetting.this, getString(R.string.error_parsing_data), Toast.LENGTH_SHORT).show();
                        // Restores the state the switch had before the tap, because the server did
                        // not accept the change.
                        swVoiceNotif.setChecked(_sts ? false : true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    swVoiceNotif.setChecked(_sts ? false : true);
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                Toast.makeText(ProfileSetting.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
                lv.dismiss();
                swVoiceNotif.setChecked(_sts ? false : true);
            }
        });
        request.call();
    }

    /**
     * Callback for loadData: onData receives the raw response body, and onError covers a false
     * success flag, bad JSON and network failure.
     */
    private interface OnData {

        void onData(String _data);
        void onError();

    }

}
