/*
 * Country picks go into two separate RegionMenu1 objects. Province and district are read only from
 * the living-country picker, and their row appears only while that country is Indonesia. The OK
 * button validates the picks and sendData posts them. Only a successful response stores the values
 * and hands control back to DataLogin through continueLogin. Any failure leaves the user on this
 * screen with a toast.
 */
package com.weldevik.speedid.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.weldevik.speedid.HomeLander;
import com.weldevik.speedid.R;
import com.weldevik.speedid.data.RegionMenu1;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.modul.LanguageManager;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.utils.dialog.CommonPopup;
import com.weldevik.speedid.utils.loader.LoaderView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Region step of the login flow, opened by DataLogin while the living or origin country is not
 * set. The user picks the country of origin, the country of residence and, for Indonesia, the
 * province and district. They are sent to the backend and stored as ProfileCitizen stores them,
 * then the login steps continue.
 */
public class RegionForm12 extends AppCompatActivity {

    TextView tvCountryOrigin, tvCountryLiving, tvProv, tvDistrict;
    View layRegion;
    /**
     * rmOrigin holds only the origin country. rmLiving holds the living country and also the
     * province and district picked under it.
     */
    RegionMenu1 rmOrigin, rmLiving;
    SharedPref sharedPref;
    /**
     * Selects which server message field is shown: "message" for Indonesian, "messageEng"
     * otherwise.
     */
    boolean isLangIndo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.region_form12_activity);

        isLangIndo = new LanguageManager(this).getLanguage().equals("in");
        sharedPref = new SharedPref(this);
        rmOrigin = new RegionMenu1(this);
        rmLiving = new RegionMenu1(this);

        TextView txtUser = findViewById(R.id.txtUser);
        txtUser.setText(getString(R.string.hi_people) + " " + sharedPref.getString(SharedPref.TAG_USERNAME));

        layRegion = findViewById(R.id.lay_region);
        // Stays hidden until a living country is picked and isIndonesia is true.
        layRegion.setVisibility(View.GONE);

        tvCountryOrigin = findViewById(R.id.tv_country_origin);
        tvCountryOrigin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On failure only a toast appears and the label keeps its old text. Cancelling
                // changes nothing.
                rmOrigin.selectCountries(new RegionMenu1.OnCountries() {
                    @Override
                    public void onFailed() {
                        Toast.makeText(RegionForm12.this, getString(R.string.con_failed), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCountries(String id, String name) {
                        tvCountryOrigin.setText(name);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });

        tvCountryLiving = findViewById(R.id.tv_country_living);
        tvCountryLiving.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rmLiving.selectCountries(new RegionMenu1.OnCountries() {
                    @Override
                    public void onFailed() {
                        Toast.makeText(RegionForm12.this, getString(R.string.con_failed), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCountries(String id, String name) {
                        tvCountryLiving.setText(name);
                        // Provinces and districts are Indonesian regions, as in ProfileCitizen.
                        layRegion.setVisibility(isIndonesia() ? View.VISIBLE : View.GONE);
                        // After every country pick, both labels are refreshed from whatever
                        // rmLiving now holds for province and district.
                        tvProv.setText(rmLiving.getProvinceName());
                        tvDistrict.setText(rmLiving.getDistrictName());
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });

        tvProv = findViewById(R.id.tvProv);
        tvProv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The province picker uses rmLiving, the same object as the living country. On
                // failure the label is set back to the name rmLiving still holds.
                rmLiving.selectProvince(new RegionMenu1.OnProvince() {
                    @Override
                    public void onFailed() {
                        tvProv.setText(rmLiving.getProvinceName());
                    }

                    @Override
                    public void onProvince(String id, String name) {
                        tvProv.setText(name);
                        // After a province pick, the district label is refreshed so it shows what
                        // rmLiving holds for the new province.
                        tvDistrict.setText(rmLiving.getDistrictName());
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });

        tvDistrict = findViewById(R.id.tvDistrict);
        tvDistrict.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rmLiving.selectDistrict(new RegionMenu1.OnDistrict() {
                    @Override
                    public void onFailed() {
                        // As with provinces, a failed district load puts back the name rmLiving
                        // still holds.
                        tvDistrict.setText(rmLiving.getDistrictName());
                    }

                    @Override
                    public void onDistrict(String id, String name) {
                        tvDistrict.setText(name);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });

        Button btnOk = findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: both countries first (an ID of 0 or below means not
                // chosen), then province and district only for Indonesia. For example, a living
                // country of Malaysia with no province still reaches sendData.
                if (rmOrigin.getCountryID() <= 0 || rmLiving.getCountryID() <= 0) {
                    Toast.makeText(RegionForm12.this, getString(R.string.please_choose_country), Toast.LENGTH_SHORT).show();
                } else if (isIndonesia() && rmLiving.getProvinceID() <= 0) {
                    Toast.makeText(RegionForm12.this, getString(R.string.please_choose_province), Toast.LENGTH_SHORT).show();
                } else if (isIndonesia() && rmLiving.getDistrictID() <= 0) {
                    Toast.makeText(RegionForm12.this, getString(R.string.please_choose_regency), Toast.LENGTH_SHORT).show();
                } else {
                    sendData();
                }
            }
        });
    }

    private boolean isIndonesia() {
        // Matches on the country name, ignoring case, so "INDONESIA" counts but any other spelling
        // does not.
        return rmLiving.getCountryName().equalsIgnoreCase("indonesia");
    }

    private void sendData() {
        // For a country other than Indonesia, province and district become 0 and "". A province or
        // district picked earlier under Indonesia is then neither sent nor stored.
        final int provId = isIndonesia() ? rmLiving.getProvinceID() : 0;
        final int kabId = isIndonesia() ? rmLiving.getDistrictID() : 0;
        final String provName = isIndonesia() ? rmLiving.getProvinceName() : "";
        final String kabName = isIndonesia() ? rmLiving.getDistrictName() : "";

        JSONObject body = new JSONObject();
        try {
            body.put("id_user", sharedPref.getString(SharedPref.TAG_USERID));
            body.put("id_negara", rmLiving.getCountryID());
            body.put("id_negara_asal", rmOrigin.getCountryID());
            body.put("id_prov", provId);
            body.put("id_kab", kabId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The loader shows while the request runs and is dismissed first in both callbacks.
        final LoaderView lv = new LoaderView(this);
        StringRequestMethod request = new StringRequestMethod(this, "https://api.backend.example/Update_Citizen_Status", "POST", body.toString());
        request.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                lv.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // When success is false, the server message is shown in the current language,
                    // nothing is stored and the user stays on this screen. A missing "success"
                    // field throws and goes to the parse-error toast.
                    if (!jsonObject.getBoolean("success")) {
                        Toast.makeText(RegionForm12.this, jsonObject.optString(isLangIndo ? "message" : "messageEng"), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Origin goes under the TAG_COUNTRY keys and residence under the LIVING keys.
                    // Province and district are stored twice: as strings under the TAG_ keys ("0"
                    // and "" outside Indonesia) and as ints under the LIVING_ keys.
                    sharedPref.setInt(SharedPref.TAG_COUNTRY_ID, rmOrigin.getCountryID());
                    sharedPref.setString(SharedPref.TAG_COUNTRY_NAME, rmOrigin.getCountryName());
                    sharedPref.setInt(SharedPref.LIVING_COUNTRY_ID, rmLiving.getCountryID());
                    sharedPref.setString(SharedPref.LIVING_COUNTRY_NAME, rmLiving.getCountryName());
                    sharedPref.setString(SharedPref.TAG_ID_PROV, String.valueOf(provId));
                    sharedPref.setString(SharedPref.TAG_ID_DISTRICT, String.valueOf(kabId));
                    sharedPref.setString(SharedPref.TAG_NAME_PROV, provName);
                    sharedPref.setString(SharedPref.TAG_NAME_DISTRICT, kabName);
                    sharedPref.setInt(SharedPref.LIVING_PROV_ID, provId);
                    sharedPref.setInt(SharedPref.LIVING_KAB_ID, kabId);
                    sharedPref.setString(SharedPref.LIVING_PROV_NAME, provName);
                    sharedPref.setString(SharedPref.LIVING_KAB_NAME, kabName);

                    JSONArray data = jsonObject.optJSONArray("data");
                    // District coordinates come from the first element of "data" only. When the
                    // array is absent or empty, the stored coordinates keep their previous values.
                    if (data != null && data.length() > 0) {
                        sharedPref.setString(SharedPref.KAB_LATITUDE, data.getJSONObject(0).optString("kab_lat"));
                        sharedPref.setString(SharedPref.KAB_LONGITUDE, data.getJSONObject(0).optString("kab_long"));
                    }

                    // Runs only after everything above is stored, so when DataLogin checks again
                    // it finds both countries set.
                    continueLogin();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(RegionForm12.this, getString(R.string.error_parsing_data), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                lv.dismiss();
                // A network error leaves the picks in place so the user can press OK again.
                Toast.makeText(RegionForm12.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
            }
        });
        request.call();
    }

    /**
     * This screen was opened in a cleared task, so it runs the remaining login steps itself.
     */
    private void continueLogin() {
        // No Google sign-in listener is set here. When the steps pass, the callback opens
        // HomeLander in a new, cleared task, the same way Login's callback does.
        new DataLogin(this, new DataLogin.CallbackLogin() {
            @Override
            public void callback() {
                Intent intent = new Intent(RegionForm12.this, HomeLander.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }).checkLoginData();
    }

    @Override
    public void onBackPressed() {
        CommonPopup.customConfirmPopup(this, getString(R.string.warning), getString(R.string.are_you_sure_close_app),
                getString(R.string.ok), getString(R.string.cancel), new CommonPopup.OnEvent() {
                    @Override
                    public void onOk() {
                        // finishAffinity closes every activity in this task, so back here exits
                        // the app.
                        finishAffinity();
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onOther() {

                    }
                });
    }
}
