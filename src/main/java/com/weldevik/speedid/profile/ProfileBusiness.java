/*
 * Opening the screen calls loadData, which fills the form from the server. The checkbox controls
 * whether the name and type fields are visible. saveData posts the form, and on success the screen
 * closes and returns RESULT_OK with changeData=true to the caller. A failed load or save leaves
 * the form open with a toast.
 */
package com.weldevik.speedid.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.weldevik.speedid.R;
import com.weldevik.speedid.data.Server;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.modul.LanguageManager;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.utils.loader.LoaderView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's business info: whether the user runs a business, and its name and type. Loaded from
 * Get_Bisnis_Status and saved with Update_Bisnis_Status.
 */
public class ProfileBusiness extends AppCompatActivity {

    CheckBox cbBusiness;
    EditText edName, edType;
    SharedPref sp;
    boolean isLangIndo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_business);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.business_info));
        }

        sp = new SharedPref(this);
        isLangIndo = new LanguageManager(this).getLanguage().equals("in");

        cbBusiness = findViewById(R.id.cb_business);
        edName = findViewById(R.id.ed_business_name);
        edType = findViewById(R.id.ed_business_type);
        cbBusiness.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Also fires when loadData calls setChecked(true), so a loaded business shows its
                // fields. setChecked(false) on a box that is already unchecked does not fire it.
                findViewById(R.id.lay_business).setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        // Hidden at start to match the box, which starts unchecked.
        findViewById(R.id.lay_business).setVisibility(View.GONE);

        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is required only when the box is ticked; the type is always optional.
                if (cbBusiness.isChecked() && edName.getText().toString().trim().equals("")) {
                    Toast.makeText(ProfileBusiness.this, getString(R.string.please_fill_business_name), Toast.LENGTH_SHORT).show();
                } else {
                    saveData();
                }
            }
        });

        loadData();
    }

    private void loadData() {
        final LoaderView lv = new LoaderView(this);
        // The user ID is appended directly to the GET URL.
        StringRequestMethod request = new StringRequestMethod(this, Server.GET_BUSINESS_STATUS + sp.getString(SharedPref.TAG_USERID), "GET");
        request.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                lv.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray data = jsonObject.optJSONArray("data");
                    // The form is filled only when success is true and "data" has at least one
                    // element. Otherwise it stays unchecked with the fields hidden.
                    if (jsonObject.getBoolean("success") && data != null && data.length() > 0) {
                        JSONObject business = data.getJSONObject(0);
                        // Only a value of 1 ticks the box. A missing field reads as 0 through
                        // optInt and leaves it unticked.
                        cbBusiness.setChecked(business.optInt("status_bisnis") == 1);
                        edName.setText(business.optString("nama_bisnis"));
                        edType.setText(business.optString("jenis_bisnis"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ProfileBusiness.this, getString(R.string.error_parsing_data), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                lv.dismiss();
                Toast.makeText(ProfileBusiness.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
            }
        });
        request.call();
    }

    private void saveData() {
        boolean hasBusiness = cbBusiness.isChecked();
        JSONObject body = new JSONObject();
        try {
            body.put("id_user", sp.getString(SharedPref.TAG_USERID));
            // When unticked, the request sends 0 and empty name and type, even if the hidden
            // fields still hold text.
            body.put("status_bisnis", hasBusiness ? 1 : 0);
            body.put("nama_bisnis", hasBusiness ? edName.getText().toString().trim() : "");
            body.put("jenis_bisnis", hasBusiness ? edType.getText().toString().trim() : "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final LoaderView lv = new LoaderView(this);
        StringRequestMethod request = new StringRequestMethod(this, Server.ADD_BUSINESS_STATUS, "POST", body.toString());
        request.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                lv.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The server message is shown whether or not the save succeeded.
                    Toast.makeText(ProfileBusiness.this, jsonObject.optString(isLangIndo ? "message" : "messageEng"), Toast.LENGTH_SHORT).show();
                    if (jsonObject.getBoolean("success")) {
                        // The caller gets changeData=true only on success. On failure this screen
                        // stays open for another try.
                        Intent result = new Intent();
                        result.putExtra("changeData", true);
                        setResult(RESULT_OK, result);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ProfileBusiness.this, getString(R.string.error_parsing_data), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                lv.dismiss();
                Toast.makeText(ProfileBusiness.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
            }
        });
        request.call();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
