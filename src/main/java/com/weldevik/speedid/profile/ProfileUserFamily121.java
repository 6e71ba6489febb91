/*
 * Edits the user's family-card identity record: the ID number, the name, the family card number,
 * the country and regional address, the current address with map coordinates, and the family
 * status. The record is then posted to the server. Startup runs from onCreate, which may first
 * resolve a religion name, to runInit, then checkAllListData (the family status list is cached or
 * fetched), then setData, which prefills the views from SharedPref. Region pickers, doSave and
 * sendData all share the selected IDs and names held in rmOrigin. Map coordinates and the desa
 * adat choice come back through onActivityResult under request codes 1 and 2. A successful save
 * stores a few values and finishes with RESULT_OK.
 */
package com.weldevik.speedid.profile;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.weldevik.speedid.LocationActivity12;
import com.weldevik.speedid.R;
import com.weldevik.speedid.data.RegionMenu1;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.login.DataLogin;
import com.weldevik.speedid.modul.LanguageManager;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.utils.arrays.StaticArray;
import com.weldevik.speedid.utils.dialog.CommonPopup;
import com.weldevik.speedid.utils.dialog.SimpleMenu;
import com.weldevik.speedid.utils.loader.LoaderView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileUserFamily121 extends AppCompatActivity {
    EditText edCurrAddress, edKK, edNIK, edName;
    CheckBox cbSameAddress, cbSameName;
    /**
     * Parallel arrays filled by populateFamilyStatus: index i holds the Indonesian label, the
     * English label and the server ID of the same status, and familyStatusInt indexes all three.
     */
    String familyStatusStr[], familyStatusStrEng[], familyStsIDLIst[];
    TextView tvStatusKK, tvSave;
    SharedPref sharedPref, spApps;
    RegionMenu1 rmOrigin;
    /**
     * -1 means no status chosen yet; doSave refuses to send while it is negative, and setData
     * never restores a previous choice.
     */
    int familyStatusInt = -1;
    ImageView ivMapCurrAddress;
    /**
     * The pair 0.0, 0.0 means no location picked; doSave blocks saving in that state while
     * ADD_LOCATION is true.
     */
    Double lat = 0.0, longt = 0.0;
    TextView tvCountryOrigin, tvProvince, tvDistrict, tvKecamatan, tvDesa, tvDesaAdat;
    LanguageManager langMan;
    boolean isLangIndo;
    String userID;
    /**
     * Set only by updateDesaAdatView; when true, doSave requires a desa adat and sendData adds
     * id_desa_adat, filled from the SearchPage result in onActivityResult.
     */
    boolean isDesaAdat = false;
    String adatID = "";
    /**
     * Controls both whether the map icon is shown and whether doSave insists on coordinates.
     */
    boolean ADD_LOCATION = true;
    /**
     * True when the chosen country name equals "indonesia" ignoring case; it shows the
     * province-to-desa layout and turns on the region checks in doSave.
     */
    boolean isSubRegion = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Every load failure path (runInit, the religion lookup, the confirm popup) also ends
        // here, so the caller sees RESULT_CANCELED with toProfile=true whether the user backed out
        // or loading failed.
        Intent intent = new Intent();
        intent.putExtra("toProfile", true);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * initLayout must run before checkAllListData, because the success path calls setData, which
     * writes into the views it looks up; the loader is dismissed on both outcomes.
     */
    private void runInit(final LoaderView lvd) {
        initLayout();
        checkAllListData(new OnData() {
            @Override
            public void onData(String data) {
                lvd.dismiss();
                setData();
            }

            @Override
            public void onError() {
                lvd.dismiss();
                onBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_user_family_activity);
        sharedPref = new SharedPref(this);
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

        langMan = new LanguageManager(this);
        isLangIndo = langMan.getLanguage().equals("in");
        rmOrigin = new RegionMenu1(this);
        spApps = new SharedPref(this, SharedPref.SHAREDPREF_APPS);
        userID = sharedPref.getString(SharedPref.TAG_USERID);
        final LoaderView loader = new LoaderView(this);
        // Only when the stored country ID equals 62 is a religion required: an empty religion ID
        // shows a popup whose OK leaves the screen, and no form is built.
        if (sharedPref.getInt(SharedPref.TAG_COUNTRY_ID) == 62) {
            if (sharedPref.getString(SharedPref.TAG_RELIGION_ID).equals("")) {
                loader.dismiss();
                CommonPopup.customConfirmPopup(this, getS(R.string.warning), getS(R.string.fill_profile_data), -1, "OK", null, null, new CommonPopup.OnEvent() {
                    @Override
                    public void onOk() {
                        onBackPressed();
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onOther() {

                    }
                });
            } else {
                // The religion name is resolved and stored before the form is built because
                // updateDesaAdatView compares TAG_RELIGION_NAME with "hindu"; the stored ID must
                // be numeric text for parseInt.
                if (!sharedPref.getString(SharedPref.TAG_RELIGION_ID).equals("") && sharedPref.getString(SharedPref.TAG_RELIGION_NAME).equals("")) {
                    ProfileUser1.getAgamaName(this, Integer.parseInt(sharedPref.getString(SharedPref.TAG_RELIGION_ID)), new DataLogin.OnData() {
                        @Override
                        public void onData(String data) {
                            sharedPref.setString(SharedPref.TAG_RELIGION_NAME, data);
                            runInit(loader);
                        }

                        @Override
                        public void onError(String error) {
                            loader.dismiss();
                            onBackPressed();
                        }
                    });
                } else {
                    runInit(loader);
                }
            }
        } else {
            runInit(loader);
        }
    }

    private void initLayout() {
        // init layout
        edNIK = findViewById(R.id.ed_nik);
        edName = findViewById(R.id.edtName);
        cbSameName = findViewById(R.id.cb_same_name);
        // Checked means the name comes from the account (setEditName(false) copies TAG_USERNAME
        // and disables the field); unchecking re-enables it and keeps the current text.
        cbSameName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditName(!cbSameName.isChecked());
            }
        });
        cbSameAddress = findViewById(R.id.cb_same_address);
        cbSameAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A checked box locks the address views and copies the profile address into them
                // (see setEditAddress).
                boolean editable = !cbSameAddress.isChecked();
                setEditAddress(editable);
            }
        });

        tvProvince = findViewById(R.id.tv_province);
        tvProvince.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label text doubles as an in-flight flag: while it reads "Loading..." a
                // second tap is ignored, so only one picker request runs at a time.
                if (tvProvince.getText().toString().equals("Loading...")) return;
                tvProvince.setText("Loading...");
                rmOrigin.selectProvince(new RegionMenu1.OnProvince() {
                    @Override
                    public void onProvince(String provID, String provName) {
                        // After a new province, the lower levels show whatever names rmOrigin now
                        // holds, and the desa adat row is re-evaluated because it depends on the
                        // province name.
                        tvProvince.setText(provName);
                        tvDistrict.setText(rmOrigin.getDistrictName());
                        tvKecamatan.setText(rmOrigin.getKecamatanName());
                        tvDesa.setText(rmOrigin.getDesaName());
                        updateDesaAdatView();
                    }

                    @Override
                    public void onFailed() {
                        // Failure and cancel both put back the last confirmed name from rmOrigin,
                        // so "Loading..." never stays on the label.
                        tvProvince.setText(rmOrigin.getProvinceName());
                    }

                    @Override
                    public void onCancel() {
                        tvProvince.setText(rmOrigin.getProvinceName());
                    }
                });
            }
        });
        tvDistrict = findViewById(R.id.tv_district);
        tvDistrict.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tvDistrict.getText().toString().equals("Loading...")) return;
                tvDistrict.setText("Loading...");
                rmOrigin.selectDistrict(new RegionMenu1.OnDistrict() {
                    @Override
                    public void onDistrict(String id, String name) {
                        // Choosing a district refreshes only the kecamatan and desa labels below
                        // it; the province is left as it was.
                        tvDistrict.setText(name);
                        tvKecamatan.setText(rmOrigin.getKecamatanName());
                        tvDesa.setText(rmOrigin.getDesaName());
                    }

                    @Override
                    public void onFailed() {
                        tvDistrict.setText(rmOrigin.getDistrictName());
                    }

                    @Override
                    public void onCancel() {
                        tvDistrict.setText(rmOrigin.getDistrictName());
                    }
                });
            }
        });
        tvKecamatan = findViewById(R.id.tv_kecamatan);
        tvKecamatan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tvKecamatan.getText().toString().equals("Loading...")) return;
                tvKecamatan.setText("Loading...");
                rmOrigin.selectKecamatan(new RegionMenu1.OnDistrict() {
                    @Override
                    public void onDistrict(String id, String name) {
                        tvKecamatan.setText(name);
                        tvDesa.setText(rmOrigin.getDesaName());
                    }

                    @Override
                    public void onFailed() {
                        tvKecamatan.setText(rmOrigin.getKecamatanName());
                    }

                    @Override
                    public void onCancel() {
                        tvKecamatan.setText(rmOrigin.getKecamatanName());
                    }
                });
            }
        });
        tvDesa = findViewById(R.id.tv_desa);
        tvDesa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tvDesa.getText().toString().equals("Loading...")) return;
                tvDesa.setText("Loading...");
                rmOrigin.selectDesa(new RegionMenu1.OnDistrict() {
                    @Override
                    public void onDistrict(String id, String name) {
                        // The desa is the lowest level, so only its own label changes.
                        tvDesa.setText(name);
                    }

                    @Override
                    public void onFailed() {
                        tvDesa.setText(rmOrigin.getDesaName());
                    }

                    @Override
                    public void onCancel() {
                        tvDesa.setText(rmOrigin.getDesaName());
                    }
                });
            }
        });

        edCurrAddress = findViewById(R.id.ed_curr_address);
        ivMapCurrAddress = findViewById(R.id.iv_map_cur_address);
        // Hidden when ADD_LOCATION is false, and then doSave also skips the coordinate check.
        ivMapCurrAddress.setVisibility(ADD_LOCATION ? View.VISIBLE : View.GONE);
        ivMapCurrAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddressMap();
            }
        });
        edKK = findViewById(R.id.ed_kk);
        tvStatusKK = findViewById(R.id.tv_status_kk);
        tvSave = findViewById(R.id.tvSave);
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSave();
            }
        });
        tvCountryOrigin = findViewById(R.id.tv_country_origin);
        tvCountryOrigin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tvCountryOrigin.getText().toString().equals("Loading...")) return;
                tvCountryOrigin.setText("Loading...");
                rmOrigin.selectCountries(new RegionMenu1.OnCountries() {
                    @Override
                    public void onCountries(String id, String name) {
                        Log.e("id country", id);
                        tvCountryOrigin.setText(name);
                        // Recomputed from the picked name, e.g. "Indonesia" gives true and shows
                        // the sub-region layout, while any other country hides it.
                        isSubRegion = name.equalsIgnoreCase("indonesia");
                        setSubRegionForm(isSubRegion);
                    }

                    @Override
                    public void onFailed() {
                        tvCountryOrigin.setText(rmOrigin.getCountryName());
                    }

                    @Override
                    public void onCancel() {
                        tvCountryOrigin.setText(rmOrigin.getCountryName());
                    }
                });
            }
        });
    }

    /**
     * Showing the layout also re-runs the desa adat check, since the province may already be Bali.
     */
    private void setSubRegionForm(boolean isVisible) {
        LinearLayout layout = findViewById(R.id.lay_sub_region);
        layout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (isVisible) {
            updateDesaAdatView();
        }
    }

    private void openAddressMap() {
        Intent intent = new Intent(this, LocationActivity12.class);
        // Request code 1 is handled in onActivityResult, which takes the address text and lat/lng
        // from the result.
        startActivityForResult(intent, 1);
    }

    private String getS(int resID) {
        return getResources().getString(resID);
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast, so the user fixes
     * one field at a time; sendData is reached only when all pass.
     */
    private void doSave() {
        if (edNIK.getText().toString().trim().equals("")) {
            Toast.makeText(this, getS(R.string.fill_nik), Toast.LENGTH_SHORT).show();
            return;
        }
        if (edName.getText().toString().trim().equals("")) {
            Toast.makeText(this, getS(R.string.please_fill_name), Toast.LENGTH_SHORT).show();
            return;
        }
        if (tvCountryOrigin.getText().toString().trim().equals("")) {
            Toast.makeText(this, getS(R.string.please_choose_country), Toast.LENGTH_SHORT).show();
            return;
        }
        // Province and district are always required for the Indonesian form. Kecamatan and desa
        // are also required when the NIK is exactly 16 characters, e.g. a 16-digit NIK with no
        // desa selected is rejected here.
        if (isSubRegion) {
            if (rmOrigin.getProvinceName().equals("") || rmOrigin.getDistrictName().equals("")) {
                Toast.makeText(this, getS(R.string.please_choose_region), Toast.LENGTH_SHORT).show();
                return;
            }
            if (edNIK.getText().toString().trim().length() == 16) {
                if (rmOrigin.getKecamatanName().equals("") || rmOrigin.getDesaName().equals("")) {
                    Toast.makeText(this, getS(R.string.please_choose_region), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            if (isDesaAdat) {
                if (tvDesaAdat.getText().toString().trim().equals("") || adatID.equals("")) {
                    Toast.makeText(this, getS(R.string.fill_desa_adat_mipil), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }

        if (edCurrAddress.getText().toString().trim().equals("")) {
            Toast.makeText(this, getS(R.string.please_fill_address), Toast.LENGTH_SHORT).show();
            return;
        }
        // Both coordinates at zero counts as no location chosen; lat 0 with longt set is accepted.
        if (longt == 0 && lat == 0 && ADD_LOCATION) {
            Toast.makeText(this, getS(R.string.please_choose_location), Toast.LENGTH_SHORT).show();
            return;
        }
        if (edKK.getText().toString().trim().equals("")) {
            Toast.makeText(this, getS(R.string.please_fill_kk), Toast.LENGTH_SHORT).show();
            return;
        }
        // For Indonesia, the NIK and card number must each be exactly 16 characters (e.g. 15 or 17
        // fails). For other countries, only minimums apply: at least 7 for the NIK and 5 for the
        // card number.
        if (rmOrigin.getCountryName().equalsIgnoreCase("indonesia")) {
            if (edNIK.getText().toString().trim().length() > 16 || edNIK.getText().toString().trim().length() < 16) {
                Toast.makeText(this, getS(R.string.incorect_nik), Toast.LENGTH_SHORT).show();
                return;
            }
            if (edKK.getText().toString().trim().length() < 16 || edKK.getText().toString().trim().length() > 16) {
                Toast.makeText(this, getS(R.string.wrong_kk), Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            if (edNIK.getText().toString().trim().length() < 7) {
                Toast.makeText(this, getS(R.string.incorect_nik), Toast.LENGTH_SHORT).show();
                return;
            }
            if (edKK.getText().toString().trim().length() < 5) {
                Toast.makeText(this, getS(R.string.wrong_kk), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (familyStatusInt < 0) {
            Toast.makeText(this, getS(R.string.please_fill_family_status), Toast.LENGTH_SHORT).show();
            return;
        }

        sendData();
    }

    private void sendData() {
        // Kept final so the success handler stores exactly the values that were sent, even if the
        // fields are edited while the request runs.
        final String _kk = edKK.getText().toString().trim();
        final String _nik = edNIK.getText().toString().trim();
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("id_user", userID);
            jsonData.put("nik", _nik);
            jsonData.put("no_kk", _kk);
            jsonData.put("ktp_nama", edName.getText().toString().trim());
            // Math.max turns unset region IDs such as the -1 that setEditAddress stores for a
            // blank kecamatan or desa into 0 in the payload.
            jsonData.put("ktp_negara", Math.max(rmOrigin.getCountryID(), 0));
            jsonData.put("ktp_prov", Math.max(rmOrigin.getProvinceID(), 0));
            jsonData.put("ktp_kab", Math.max(rmOrigin.getDistrictID(), 0));
            jsonData.put("ktp_kecamatan", Math.max(rmOrigin.getKecamatanID(), 0));
            jsonData.put("ktp_desa", Math.max(rmOrigin.getDesaID(), 0));
            if (isDesaAdat) {
                jsonData.put("id_desa_adat", adatID);
            }
            jsonData.put("ktp_alamat", edCurrAddress.getText().toString());
            // Maps the chosen list position to the server's status ID; doSave has already ensured
            // familyStatusInt is not negative.
            jsonData.put("id_family_status", familyStsIDLIst[familyStatusInt]);
            jsonData.put("ktp_req_status", "0");
            jsonData.put("ktp_alamat_lat", lat);
            jsonData.put("ktp_alamat_long", longt);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final LoaderView lv = new LoaderView(this);
        StringRequestMethod strReq = new StringRequestMethod(this,
                "https://api.service.example/Update_Data_Family",
                "POST", jsonData.toString());
        // The loader is dismissed first in both callbacks so it never outlives the request.
        strReq.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                lv.dismiss();
                try {
                    JSONObject jsonData = new JSONObject(response);
                    boolean success = jsonData.getBoolean("success");
                    // On success, the card number, NIK and country are written back to SharedPref
                    // so other screens see the new values before the activity returns RESULT_OK.
                    if (success) {
                        sharedPref.setString(SharedPref.TAG_KK, _kk);
                        sharedPref.setString(SharedPref.TAG_NIK, _nik);
                        sharedPref.setInt(SharedPref.TAG_COUNTRY_ID, rmOrigin.getCountryID());
                        sharedPref.setString(SharedPref.TAG_COUNTRY_NAME, rmOrigin.getCountryName());
                        finishIntent();
                    } else {
                        // The server message is read from "message" or "messageEng" to match the
                        // app language; the screen stays open for another try.
                        String msg = jsonData.getString(isLangIndo ? "message" : "messageEng");
                        Toast.makeText(ProfileUserFamily121.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                lv.dismiss();
                Toast.makeText(ProfileUserFamily121.this, getS(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
            }
        });
        strReq.call();
    }

    private void finishIntent() {
        // RESULT_OK without the toProfile extra distinguishes a saved record from the cancel path
        // in onBackPressed.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * Disabling overwrites the name with the account username; enabling leaves whatever text is
     * present.
     */
    private void setEditName(boolean editable) {
        edName.setEnabled(editable);
        if (!editable) {
            edName.setText(sharedPref.getString(SharedPref.TAG_USERNAME));
        }
    }

    private void setEditAddress(boolean editable) {
        // Every call, with either flag, first resets the country label and isSubRegion from the
        // stored profile country, so toggling the checkbox off also reverts a country picked on
        // this screen.
        tvCountryOrigin.setText(sharedPref.getString(SharedPref.TAG_COUNTRY_NAME));
        isSubRegion = sharedPref.getString(SharedPref.TAG_COUNTRY_NAME).equalsIgnoreCase("indonesia");
        setSubRegionForm(isSubRegion);

        // Region pickers are toggled only when the Indonesian sub-form is shown; country, address
        // and map icon follow the flag in all cases.
        if (isSubRegion) {
            tvProvince.setEnabled(editable);
            tvDistrict.setEnabled(editable);
            tvKecamatan.setEnabled(editable);
            tvDesa.setEnabled(editable);
        }
        edCurrAddress.setEnabled(editable);
        tvCountryOrigin.setEnabled(editable);
        ivMapCurrAddress.setEnabled(editable);
        if (!editable) {
            if (!sharedPref.getString(SharedPref.TAG_COUNTRY_NAME).equals("")) {
                rmOrigin.setCountryID(sharedPref.getInt(SharedPref.TAG_COUNTRY_ID));
                rmOrigin.setCountryName(sharedPref.getString(SharedPref.TAG_COUNTRY_NAME));
            }
            edCurrAddress.setText(sharedPref.getString(SharedPref.TAG_ADDRESS));
            if (isSubRegion) {
                // TAG_ID_PROV and TAG_ID_DISTRICT must hold numeric text here; isSameAddress has
                // checked they are non-empty before the checkbox can be shown for an Indonesian
                // address.
                rmOrigin.setProvinceID(Integer.parseInt(sharedPref.getString(SharedPref.TAG_ID_PROV)));
                rmOrigin.setProvinceName(sharedPref.getString(SharedPref.TAG_NAME_PROV));
                tvProvince.setText(rmOrigin.getProvinceName());
                rmOrigin.setDistrictID(Integer.parseInt(sharedPref.getString(SharedPref.TAG_ID_DISTRICT)));
                rmOrigin.setDistrictName(sharedPref.getString(SharedPref.TAG_NAME_DISTRICT));
                tvDistrict.setText(sharedPref.getString(SharedPref.TAG_NAME_DISTRICT));
                // A blank stored kecamatan becomes -1: the name lookup is skipped and the picker
                // is re-enabled so the user can choose one despite the locked form.
                int kecID = sharedPref.getString(SharedPref.TAG_KECAMATAN_ID).equals("") ? -1 : Integer.parseInt(sharedPref.getString(SharedPref.TAG_KECAMATAN_ID));
                rmOrigin.setKecamatanID(kecID);
                if (kecID != -1) {
                    // The name is fetched asynchronously, so the label updates later; on error the
                    // picker is unlocked so the user can pick manually.
                    rmOrigin.getKecamatanName(kecID, new RegionMenu1.OnData() {
                        @Override
                        public void onData(String data) {
                            tvKecamatan.setText(rmOrigin.getKecamatanName());
                        }

                        @Override
                        public void onError() {
                            tvKecamatan.setEnabled(true);
                            tvKecamatan.setText(rmOrigin.getKecamatanName());
                        }
                    });
                } else {
                    tvKecamatan.setEnabled(true);
                    tvKecamatan.setText(rmOrigin.getKecamatanName());
                }

                int desaID = sharedPref.getString(SharedPref.TAG_DESA_ID).equals("") ? -1 : Integer.parseInt(sharedPref.getString(SharedPref.TAG_DESA_ID));
                rmOrigin.setDesaID(desaID);
                if (desaID != -1) {
                    // The desa lookup needs both the kecamatan ID and the desa ID; a failed lookup
                    // or a blank stored desa unlocks the desa picker in the same way.
                    rmOrigin.getDesaName(kecID, desaID, new RegionMenu1.OnData() {
                        @Override
                        public void onData(String data) {
                            tvDesa.setText(rmOrigin.getDesaName());
                        }

                        @Override
                        public void onError() {
                            tvDesa.setEnabled(true);
                            tvDesa.setText(rmOrigin.getDesaName());
                        }
                    });
                } else {
                    tvDesa.setEnabled(true);
                    tvDesa.setText(rmOrigin.getDesaName());
                }
                // The restored province may be Bali, so the desa adat row is re-evaluated after
                // the region fields are set.
                updateDesaAdatView();
            }

            // The stored strings are parsed directly; the checkbox is only visible when
            // isSameAddress found both non-empty and non-zero.
            lat = Double.parseDouble(sharedPref.getString(SharedPref.TAG_LATITUDE));
            longt = Double.parseDouble(sharedPref.getString(SharedPref.TAG_LONGITUDE));
        }
    }

    /**
     * Decides whether the same-address checkbox is offered, and all three conditions must hold.
     * First, the profile must have an address and non-zero coordinates. Second, for the Indonesian
     * form, the country label must read Indonesia and all four region IDs must be stored. Third,
     * CITIZEN_STATUS_INT_TMP in the app prefs must equal 0, and a missing value defaults to -1,
     * which fails.
     */
    private boolean isSameAddress() {
        boolean res1 = false;
        if (!sharedPref.getString(SharedPref.TAG_ADDRESS).equals("")
                && !sharedPref.getString(SharedPref.TAG_LATITUDE).equals("")
                && Double.parseDouble(sharedPref.getString(SharedPref.TAG_LATITUDE)) != 0
                && !sharedPref.getString(SharedPref.TAG_LONGITUDE).equals("")
                && Double.parseDouble(sharedPref.getString(SharedPref.TAG_LONGITUDE)) != 0) {
            res1 = true;
        }

        boolean res2 = true;
        if (isSubRegion) {

            if (!tvCountryOrigin.getText().toString().equalsIgnoreCase("indonesia")
                    || sharedPref.getString(SharedPref.TAG_ID_PROV).equals("")
                    || sharedPref.getString(SharedPref.TAG_ID_DISTRICT).equals("")
                    || sharedPref.getString(SharedPref.TAG_KECAMATAN_ID).equals("")
                    || sharedPref.getString(SharedPref.TAG_DESA_ID).equals("")
            ) {
                res2 = false;
            }
        }


        boolean res3 = true;
        if (spApps.getInt(SharedPref.CITIZEN_STATUS_INT_TMP, -1) != 0) {
            res3 = false;
        }

        return (res1 && res2 && res3);
    }

    /**
     * Runs once the family status arrays exist. It prefills the fields from the stored family-card
     * data, with TAG_NIK_NAME and TAG_NIK_ADDRESS rather than the account name and address.
     */
    private void setData() {
        edKK.setText(sharedPref.getString(SharedPref.TAG_KK));
        edName.setText(sharedPref.getString(SharedPref.TAG_NIK_NAME));
        edNIK.setText(sharedPref.getString(SharedPref.TAG_NIK));
        rmOrigin.setCountryID(sharedPref.getInt(SharedPref.TAG_COUNTRY_ID));
        rmOrigin.setCountryName(sharedPref.getString(SharedPref.TAG_COUNTRY_NAME));
        tvCountryOrigin.setText(rmOrigin.getCountryName());
        isSubRegion = tvCountryOrigin.getText().toString().equalsIgnoreCase("indonesia");
        setSubRegionForm(isSubRegion);

        // Both checkboxes start unchecked with the fields editable; setEditAddress(true) re-reads
        // the country from TAG_COUNTRY_NAME, the same source used just above, so the labels agree.
        cbSameName.setChecked(false);
        setEditName(true);
        cbSameAddress.setChecked(false);
        setEditAddress(true);

        edCurrAddress.setText(sharedPref.getString(SharedPref.TAG_NIK_ADDRESS));
        // Evaluated after isSubRegion is set from the stored country, because res2 depends on it.
        cbSameAddress.setVisibility(isSameAddress() ? View.VISIBLE : View.GONE);
        // The status listener is attached here, not in initLayout, because the label arrays only
        // exist after checkAllListData has succeeded.
        tvStatusKK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Labels follow the app language, and the current familyStatusInt is preselected;
                // it is -1 on the first open, so no item starts selected. Cancel leaves the
                // previous choice unchanged.
                SimpleMenu.singleChoice(ProfileUserFamily121.this, tvStatusKK, getS(R.string.choose),
                        isLangIndo ? familyStatusStr : familyStatusStrEng, familyStatusInt,
                        new SimpleMenu.ChooserBuilderListener() {
                            @Override
                            public void onOK(int selectedPos) {
                                familyStatusInt = selectedPos;
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }
        });
    }

    /**
     * The desa adat row appears only when the province name is "bali" and the stored religion name
     * is "hindu", both ignoring case. In every other case isDesaAdat becomes false, so a
     * previously picked adatID is neither required nor sent.
     */
    private void updateDesaAdatView() {
        LinearLayout layout = findViewById(R.id.lay_desa_adat);
        tvDesaAdat = findViewById(R.id.tv_adat);
        boolean isThisBali = rmOrigin.getProvinceName().equalsIgnoreCase("bali")
                && sharedPref.getString(SharedPref.TAG_RELIGION_NAME).equalsIgnoreCase("hindu");

        isDesaAdat = isThisBali;
        if (isThisBali) {
            layout.setVisibility(View.VISIBLE);
            tvDesaAdat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ProfileUserFamily121.this, SearchPage.class);
                    // Request code 2 is handled in onActivityResult only when the result is
                    // RESULT_OK.
                    startActivityForResult(intent, 2);
                }
            });
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Callback for the family status load: onData receives the JSON array text from
     * loadFamilyStatusData, while checkAllListData passes null to runInit, which ignores it.
     */
    private interface OnData {
        void onData(String res);

        void onError();
    }

    /**
     * The list is cached as raw JSON array text in the app prefs under FAMILY_STATUS_LIST. An
     * empty cache triggers a fetch whose result is stored before parsing. Cached text that is not
     * a JSON array reports onError, which runInit turns into leaving the screen.
     */
    private void checkAllListData(final OnData onData) {
        String listFamilyStatus = spApps.getString(SharedPref.FAMILY_STATUS_LIST);
        if (listFamilyStatus.equals("")) {
            loadFamilyStatusData(new OnData() {
                @Override
                public void onData(String res) {
                    spApps.setString(SharedPref.FAMILY_STATUS_LIST, res);
                    try {
                        populateFamilyStatus(new JSONArray(res));
                        onData.onData(null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onData.onError();
                    }
                }

                @Override
                public void onError() {
                    onData.onError();
                }
            });
        } else {
            try {
                populateFamilyStatus(new JSONArray(listFamilyStatus));
                onData.onData(null);
            } catch (JSONException e) {
                e.printStackTrace();
                onData.onError();
            }
        }
    }

    /**
     * Builds the three parallel arrays from items with family_status, family_status_eng and a
     * numeric id_family_status; a read error is logged and the loop moves on to the next item.
     */
    private void populateFamilyStatus(JSONArray jsonArray) {
        ArrayList<String> familyStatusArr = new ArrayList<>();
        ArrayList<String> familyStatusArrEng = new ArrayList<>();
        ArrayList<String> familyStatusIDArr = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonItem = jsonArray.getJSONObject(i);
                familyStatusArr.add(jsonItem.getString("family_status"));
                familyStatusArrEng.add(jsonItem.getString("family_status_eng"));
                familyStatusIDArr.add(String.valueOf(jsonItem.getInt("id_family_status")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        familyStatusStr = StaticArray.getStringArray(familyStatusArr);
        familyStatusStrEng = StaticArray.getStringArray(familyStatusArrEng);
        familyStsIDLIst = StaticArray.getStringArray(familyStatusIDArr);
    }

    /**
     * A GET request with no body. On success, the "data" array is passed on as text; a false
     * success flag shows the server message in the app language and reports onError, as do parse
     * and network errors.
     */
    private void loadFamilyStatusData(final OnData onData) {
        StringRequestMethod strReq = new StringRequestMethod(this,
                "https://api.service.example/Get_Family_Status",
                "GET");
        strReq.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                try {
                    JSONObject jsonData = new JSONObject(response);
                    boolean success = jsonData.getBoolean("success");
                    if (success) {
                        JSONArray jsonArray = jsonData.getJSONArray("data");
                        onData.onData(jsonArray.toString());
                    } else {
                        String msg = jsonData.getString(isLangIndo ? "message" : "messageEng");
                        Toast.makeText(ProfileUserFamily121.this, msg, Toast.LENGTH_SHORT).show();
                        onData.onError();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onData.onError();
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                onData.onError();
            }
        });
        strReq.call();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The map result is handled without checking resultCode. The coordinates come from the
        // extras, and Bundle.getDouble gives 0.0 for a missing key, which doSave treats as no
        // location. The address text replaces the field only when it is non-empty.
        if (requestCode == 1) {
            if (data != null) {
                Bundle locs = data.getExtras();
                if (locs != null) {
                    String address = locs.getString("location");
                    lat = locs.getDouble("lat");
                    longt = locs.getDouble("lng");

                    if (address != null && !address.equals("")) {
                        edCurrAddress.setText(address);
                    }
                }
            }
        }

        // A picked desa adat sets both the visible name and adatID; doSave requires both when
        // isDesaAdat is true, and sendData sends the ID.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            if (data != null) {
                Bundle locs = data.getExtras();
                String dName = locs.getString("text");
                adatID = locs.getString("id");
                tvDesaAdat.setText(dName);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
