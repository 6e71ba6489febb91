/*
 * Lets the user view and edit three social-media handles (fb, ig and twitter) stored on the
 * server. onCreate fetches the current values into fbId, igId and twitterId. Only a successful
 * load runs initLayout, which fills the fields and wires the Save button, so after a failed load
 * the form stays unbound and nothing can be saved. Saving checks that all three fields are
 * non-blank, posts them, and on success returns RESULT_OK and closes the screen.
 */
package com.weldevik.speedid.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.weldevik.speedid.R;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.modul.LanguageManager;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.utils.loader.LoaderView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileSosmed extends AppCompatActivity {

    SharedPref sharedPref;
    LanguageManager langMan;
    SharedPref spApps;

    String userId;
    TextView tvSave;
    /**
     * Null until initLayout runs; doSave and sendData read them, and both are reached only from
     * the Save button that initLayout wires.
     */
    EditText edFb, edTwitter, edIg;
    /**
     * Empty defaults, so the form opens blank when the server has no saved row.
     */
    String fbId = "";
    String twitterId = "";
    String igId = "";
    /**
     * Chooses which server message key is shown: "message" when the app language is "in",
     * "messageEng" otherwise.
     */
    boolean isLangIndo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_user_sosmed_activity);
        sharedPref = new SharedPref(this);
        userId = sharedPref.getString(SharedPref.TAG_USERID);

        langMan = new LanguageManager(this);
        // A one-time check made in onCreate; a later language change is not seen by this screen.
        isLangIndo = langMan.getLanguage().equals("in");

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

        loadData(new OnData(){
            @Override
            public void onData(String _data) {
                initLayout();
            }

            @Override
            public void onError() {

            }
        });
    }

    private void loadData(OnData listener){
        final LoaderView lv = new LoaderView(this);
        String url = "https://api.backend.example/Get_Data_Sosmed/" + userId;
        StringRequestMethod request = new StringRequestMethod(this, url, "GET");
        request.setCustomListener(new StringRequestMethod.CustomStrReqListener(){
            @Override
            public void onResponseCall(String result) {
                lv.dismiss();
                try {
                    JSONObject json = new JSONObject(result);
                    if(json.getBoolean("success")){
                        // optJSONArray returns null when data is missing. A null or empty array
                        // keeps the empty defaults, and onData is still called, so the form opens
                        // empty instead of failing.
                        JSONArray jsonArray = json.optJSONArray("data");
                        if(jsonArray != null && jsonArray.length() > 0) {
                            JSONObject jsonObj = jsonArray.getJSONObject(0);
                            // getString throws if any key is missing. The catch below shows an
                            // error and calls onError, so the form is never filled.
                            fbId = jsonObj.getString("fb");
                            igId = jsonObj.getString("ig");
                            twitterId = jsonObj.getString("twitter");
                        }
                        listener.onData(null);
                    }else{
                        // If the chosen message key is missing, getString throws, and the catch
                        // below shows the parsing-error toast instead.
                        Toast.makeText(ProfileSosmed.this, json.getString(isLangIndo ? "message" : "messageEng"), Toast.LENGTH_SHORT).show();
                        listener.onError();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ProfileSosmed.this, getString(R.string.error_parsing_data), Toast.LENGTH_SHORT).show();
                    listener.onError();
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                lv.dismiss();
                Toast.makeText(ProfileSosmed.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
                listener.onError();
            }
        });
        request.call();
    }

    private void initLayout(){
        // Views are bound here, after loading, instead of in onCreate. Save therefore only works
        // once data has arrived.
        tvSave = findViewById(R.id.tvSave);
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doSave();
            }
        });
        edFb = findViewById(R.id.edFb);
        edTwitter = findViewById(R.id.edTwitter);
        edIg = findViewById(R.id.edIg);

        edFb.setText(fbId);
        edIg.setText(igId);
        edTwitter.setText(twitterId);
    }

    private void doSave(){
        // Fields are checked in the order fb, ig, twitter, and the first blank one stops the save
        // with its own toast. Text is trimmed, so a field holding only spaces, such as "  ",
        // counts as empty.
        if(edFb.getText().toString().trim().equals("")){
            Toast.makeText(ProfileSosmed.this, getString(R.string.fill_fb), Toast.LENGTH_SHORT).show();
            return;
        }
        if(edIg.getText().toString().trim().equals("")) {
            Toast.makeText(ProfileSosmed.this, getString(R.string.fill_ig), Toast.LENGTH_SHORT).show();
            return;
        }
        if(edTwitter.getText().toString().trim().equals("")) {
            Toast.makeText(ProfileSosmed.this, getString(R.string.fill_twitter), Toast.LENGTH_SHORT).show();
            return;
        }
        sendData();
    }

    /**
     * Sends the trimmed values from all three fields. For example, an Instagram entry of a"b goes
     * out as "a\"b".
     */
    private void sendData(){
        final LoaderView lv = new LoaderView(this);
        String url = "https://api.backend.example/Update_Sosmed";
        // user input is quoted so it cannot break out of the JSON string values
        String params = "{\"id_user\":\"" + userId + "\", \"fb\":" + JSONObject.quote(edFb.getText().toString().trim()) + ", \"ig\":" + JSONObject.quote(edIg.getText().toString().trim()) + ", \"twitter\":" + JSONObject.quote(edTwitter.getText().toString().trim()) + "}";
        StringRequestMethod request = new StringRequestMethod(this, url, "POST", params);
        request.setCustomListener(new StringRequestMethod.CustomStrReqListener(){
            @Override
            public void onResponseCall(String result) {
                lv.dismiss();
                try {
                    JSONObject json = new JSONObject(result);
                    if(json.getBoolean("success")){
                        finishIntent();
                    }else{
                        // On a false success flag the screen stays open with the server's message,
                        // so the user can edit and try again.
                        Toast.makeText(ProfileSosmed.this,json.getString(isLangIndo ? "message" : "messageEng"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON is only logged; the screen stays open with no
                    // message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                lv.dismiss();
                Toast.makeText(ProfileSosmed.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
            }
        });
        request.call();
    }

    /**
     * A caller that started this screen for a result receives RESULT_OK, with an empty Intent,
     * only after the server accepts the update.
     */
    private void finishIntent(){
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    private interface OnData {
        void onData(String _data);
        void onError();
    }

}
