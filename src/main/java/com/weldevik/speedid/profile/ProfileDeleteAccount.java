/*
 * The delete button checks the consent box and then shows a confirmation popup. Only OK in that
 * popup calls deleteAccount, which posts the user ID. logOut runs only when the response says
 * success. Any refusal, parse error or network error leaves the user signed in on this screen with
 * a toast.
 */
package com.weldevik.speedid.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.weldevik.speedid.R;
import com.weldevik.speedid.data.Server;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.login.DataLogin;
import com.weldevik.speedid.login.Login;
import com.weldevik.speedid.modul.LanguageManager;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.speedResto.helper.SessionResto;
import com.weldevik.speedid.speedSales.helper.SessionSpeedSales;
import com.weldevik.speedid.utils.dialog.CommonPopup;
import com.weldevik.speedid.utils.loader.LoaderView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deletes (deactivates) the user's account on the backend after the user ticks the consent box and
 * confirms. Then the user is signed out, the user stores are wiped as ProfileMenu's logout does,
 * and the login screen opens in a new task.
 */
public class ProfileDeleteAccount extends AppCompatActivity {

    SharedPref sp;
    boolean isLangIndo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_delete_account);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.delete_account));
        }

        sp = new SharedPref(this);
        isLangIndo = new LanguageManager(this).getLanguage().equals("in");

        // Declared final so the click listener below can read it.
        final CheckBox cbAgree = findViewById(R.id.cb_agree);
        findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the box unticked, a hint is shown and neither the popup nor the request
                // happens.
                if (!cbAgree.isChecked()) {
                    Toast.makeText(ProfileDeleteAccount.this, getString(R.string.delete_account_agree), Toast.LENGTH_SHORT).show();
                    return;
                }
                CommonPopup.customConfirmPopup(ProfileDeleteAccount.this, getString(R.string.warning), getString(R.string.delete_account_q),
                        0, getString(R.string.ok), getString(R.string.cancel), null, new CommonPopup.OnEvent() {
                            @Override
                            public void onOk() {
                                deleteAccount();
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

    private void deleteAccount() {
        JSONObject body = new JSONObject();
        try {
            // Only the user ID is sent; the backend identifies the account from it.
            body.put("id_user", sp.getString(SharedPref.TAG_USERID));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final LoaderView lv = new LoaderView(this);
        StringRequestMethod request = new StringRequestMethod(this, Server.URL_NONAKTIF_USER, "POST", body.toString());
        request.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                lv.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only success=true leads to logout. Otherwise the server message appears in
                    // the current language and no local data is touched.
                    if (jsonObject.getBoolean("success")) {
                        logOut();
                    } else {
                        Toast.makeText(ProfileDeleteAccount.this, jsonObject.optString(isLangIndo ? "message" : "messageEng"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ProfileDeleteAccount.this, getString(R.string.error_parsing_data), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                lv.dismiss();
                Toast.makeText(ProfileDeleteAccount.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
            }
        });
        request.call();
    }

    private void logOut() {
        // Signs out first, then clears the default store, the banner, SpeedQ, CRM and news stores,
        // and the Resto and Sales sessions.
        DataLogin.firebaseSignOut(getApplicationContext());
        sp.deleteSharedPref();
        new SharedPref(this, SharedPref.SHAREDPREF_BANNER).deleteSharedPref();
        new SharedPref(this, SharedPref.SHAREPREF_SPEEDQ).deleteSharedPref();
        new SessionResto(this).deleteSession();
        new SessionSpeedSales(this).deleteSession();
        new SharedPref(this, SharedPref.SHAREDPREF_CRM).deleteSharedPref();
        new SharedPref(this, SharedPref.SHAREPREF_SPEEDNEWS).deleteSharedPref();

        // Uses the application context because this activity finishes right after, while the toast
        // is still showing.
        Toast.makeText(getApplicationContext(), getString(R.string.delete_account_done), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this, Login.class);
        // NEW_TASK with CLEAR_TASK removes every screen in the task, so back from Login cannot
        // return to signed-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
