/*
 * Edits a user's residence and citizen status profile and posts it back to a server. onCreate
 * first makes sure the citizen status and purpose lists are cached in app-wide preferences,
 * fetching any that are missing. It then loads the user's saved record, maps server ids to list
 * indexes and lays out the form through setFormStatusCitizen. That method decides whether the
 * origin country row, the Indonesian region pickers, the desa adat row and the purpose and date
 * rows are shown. Pickers write their choices into two RegionMenu1 holders and into fields; doSave
 * validates in a fixed order, and sendData posts JSON, copies the saved values into user
 * preferences and finishes with a result.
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
import com.weldevik.speedid.modul.LanguageManager;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.utils.arrays.StaticArray;
import com.weldevik.speedid.utils.dialog.CommonPopup;
import com.weldevik.speedid.utils.dialog.DateSelect2TxView;
import com.weldevik.speedid.utils.dialog.SimpleMenu;
import com.weldevik.speedid.utils.loader.LoaderView;
import com.weldevik.speedid.utils.time.StaticTime;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileCitizen extends AppCompatActivity {
    /**
     * Views are bound in initLayout, which onCreate calls before any network callback can touch
     * them.
     */
    TextView tvCountryOrigin, tvCountryLiving, tvProvince, tvDistrict, tvKecamatan,
            tvDesa, tvPurposes, tvCitizenStatus, tvAdat, tvDateFrom, tvDateTo, tvSave;
    LinearLayout layCountryOrigin, layCountryLiving;
    CheckBox cbAddress;
    EditText edCurrentAddress, edNote;
    ImageView ivMap;

    /**
     * sharedPref holds per-user values (ids, names, address, coordinates) that this screen both
     * reads and overwrites. spApps is opened on SharedPref.SHAREDPREF_APPS and holds the cached
     * status and purpose lists and the desa adat names keyed by id.
     */
    SharedPref sharedPref, spApps;
    LanguageManager langman;
    String userID;

    /**
     * Coordinates of the current address. doSave treats both being 0.0 as no location chosen. They
     * are filled by loadData, by the map picker result, or from the stored NIK coordinates when
     * the same-address box is checked.
     */
    double lat = 0.0, longt = 0.0;
    String livingAddress = "", dateFrom = "", dateTo = "";
    /**
     * Indexes into the parallel status and purpose arrays, not server ids; -1 means nothing
     * chosen. sendData turns them back into ids through citizenStsIDList and
     * citizenPurposesIDList.
     */
    int citizenStatusInt = -1, purposesInt = -1;
    /**
     * Set by setFormStatusCitizen from the chosen status. It controls whether the purpose and date
     * rows are visible, whether doSave checks them and whether sendData sends them.
     */
    boolean purposesVisible = false;

    String noteCitizen = "", noteCitizenHint = "";

    /**
     * Parallel arrays built by populateCitizenStatus and populateCitizenPuposes, where position i
     * in each status array describes the same server row. citizenPurposeVisList holds "true" or
     * "false" strings telling whether that status needs a purpose.
     */
    String[] citizenStsStr, citizenStsIDList, citizenStsStrEng, citizenPurposesStr,
            citizenPurposesIDList, citizenPurposesStrEng, citizenPurposeVisList;

    /**
     * Region ids from the loaded record, -1 when the record omits them. setSubRegion copies them
     * into rmLiving, and the pickers overwrite them.
     */
    int livingCountryId = -1, countryIdOrigin = -1, provinceId = -1;
    int districtId = -1, kecamatanID = -1, desaID = -1;
    /**
     * tmpAddress holds the address from the server or the map picker and fills the address field
     * once loading is done.
     */
    String livingCountryName = "", tmpAddress = "";

    boolean isLangIndo = false;

    /**
     * isDesaAdat is recomputed by updateDesaAdatView. adatID is "" when no desa adat is set,
     * including when the server sends "0".
     */
    boolean isDesaAdat = false;
    String adatID = "";

    /**
     * rmOrigin carries the country of origin; rmLiving carries the living country and the whole
     * province-to-desa chain. doSave and sendData read ids and names from these holders, not from
     * the text views.
     */
    RegionMenu1 rmOrigin, rmLiving;
    /**
     * Controls whether the map icon is shown and whether doSave demands coordinates.
     */
    boolean ADD_LOCATION = true;
    /**
     * True when the living country label reads Indonesia, case ignored. It gates the region
     * pickers, the desa adat row and the same-address rule.
     */
    boolean isSubRegion = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.profile_user_citizen_activity);

        langman = new LanguageManager(this);
        // The language code "in" selects the Indonesian strings from each server reply and list;
        // any other code uses the English ones.
        isLangIndo = langman.getLanguage().equals("in");

        sharedPref = new SharedPref(this);
        userID = sharedPref.getString(SharedPref.TAG_USERID);

        spApps = new SharedPref(this, SharedPref.SHAREDPREF_APPS);

        rmLiving = new RegionMenu1(this);
        rmOrigin = new RegionMenu1(this);

        // Must run before the list loads below so that their callbacks find the views bound.
        initLayout();

        // The loader is dismissed on every ending of the load chain: list failure, profile success
        // and profile failure.
        final LoaderView lvList = new LoaderView(this);

        // the list check may report ready more than once; profile data is loaded only the first time
        final boolean[] checkList = {false};

        // The profile is loaded only after both lists are in place. loadData maps the server's
        // status and purpose ids to indexes with getCitizenStsInt and getCitizenPurposesInt, and
        // those read the list arrays.
        checklistData(new OnData() {
            @Override
            public void onData(String strResp) {
                if (!checkList[0]) {
                    checkList[0] = true;

                    loadData(new OnData() {
                        @Override
                        public void onData(String strResp) {
                            lvList.dismiss();

                            ivMap.setVisibility(ADD_LOCATION ? View.VISIBLE : View.GONE);

                            // loadData has just stored the origin country id in sharedPref, so
                            // this reads it back. The name comes from the value saved by the last
                            // successful sendData.
                            rmOrigin.setCountryID(sharedPref.getInt(SharedPref.TAG_COUNTRY_ID));
                            rmOrigin.setCountryName(sharedPref.getString(SharedPref.TAG_COUNTRY_NAME));

                            tvCountryOrigin.setText(rmOrigin.getCountryName());
                            // The label stays "Loading..." until the async name lookup returns,
                            // and the country picker ignores taps while it reads so.
                            tvCountryLiving.setText("Loading...");

                            // The living country name is looked up from the id loadData stored.
                            // Once it arrives the form is laid out again, because
                            // setFormStatusCitizen derives isSubRegion from this label. For
                            // example, a name of "Indonesia" shows the region pickers that the
                            // first pass hid.
                            rmLiving.getCountryName(sharedPref.getInt(SharedPref.LIVING_COUNTRY_ID), new RegionMenu1.OnData() {
                                @Override
                                public void onData(String countries) {
                                    sharedPref.setString(SharedPref.LIVING_COUNTRY_NAME, countries);
                                    tvCountryLiving.setText(countries);

                                    setFormStatusCitizen();
                                }

                                @Override
                                public void onError() {
                                    // On a failed lookup the label falls back to the name rmLiving
                                    // already holds, and the layout from the earlier synchronous
                                    // pass is kept.
                                    tvCountryLiving.setText(rmLiving.getCountryName());
                                }
                            });

                            edNote.setHint(noteCitizenHint);
                            edNote.setText(noteCitizen);

                            edCurrentAddress.setText(tmpAddress);
                            // First layout pass, made while the living label still reads
                            // "Loading...". isSubRegion is therefore false here, and the region
                            // rows stay hidden until the lookup above returns.
                            setFormStatusCitizen();

                        }

                        @Override
                        public void onError(String msg) {
                            lvList.dismiss();
                            // An empty message means loadData already reported the failure with a
                            // toast. A non-empty one is the server's profile_valid refusal, shown
                            // in a popup whose close button leaves the screen.
                            if (!msg.equals("")) {
                                CommonPopup.customConfirmPopup(ProfileCitizen.this, getString(R.string.warning), msg, -1,
                                        null, getString(R.string.close), null, new CommonPopup.OnEvent() {
                                            @Override
                                            public void onOk() {

                                            }

                                            @Override
                                            public void onCancel() {
                                                onBackPressed();
                                            }

                                            @Override
                                            public void onOther() {

                                            }
                                        });
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(String msg) {
                // Without the status and purpose lists the form can't be filled, so the screen
                // closes.
                lvList.dismiss();
                onBackPressed();
            }
        });
    }

    /**
     * Shows or hides the province-to-desa pickers. When shown, it pushes the ids from the loaded
     * record into rmLiving and, for each level whose name rmLiving doesn't yet hold, fetches the
     * name asynchronously. Each picker is enabled once its lookup ends, whether it succeeded or
     * not, because initLayout starts them disabled.
     */
    private void setSubRegion(boolean visible) {
        LinearLayout layout = (LinearLayout) findViewById(R.id.lay_sub_region);

        if (visible) {
            rmLiving.setProvinceID(provinceId);
            rmLiving.setDistrictID(districtId);
            rmLiving.setKecamatanID(kecamatanID);
            rmLiving.setDesaID(desaID);

            layout.setVisibility(View.VISIBLE);

            // updateDesaAdatView is re-run after the province name resolves because its check
            // compares that name with "bali". Running it before would see an empty name.
            if (rmLiving.getProvinceName().equals("")) {
                rmLiving.getProvinceName(rmLiving.getProvinceID(), new RegionMenu1.OnData() {
                    @Override
                    public void onData(String province) {
                        rmLiving.setProvinceName(province);

                        tvProvince.setText(province);
                        tvProvince.setEnabled(true);
                        updateDesaAdatView();
                    }

                    @Override
                    public void onError() {
                        tvProvince.setEnabled(true);
                        tvProvince.setText("");
                        updateDesaAdatView();
                    }
                });
            } else {
                tvProvince.setEnabled(true);
                tvProvince.setText(rmLiving.getProvinceName());
                updateDesaAdatView();
            }

            if (rmLiving.getDistrictName().equals("")) {
                // The district lookup needs both the province id and the district id.
                rmLiving.getDistrictName(rmLiving.getProvinceID(), rmLiving.getDistrictID(), new RegionMenu1.OnData() {
                    @Override
                    public void onData(String district) {
                        rmLiving.setDistrictName(district);
                        tvDistrict.setText(district);
                        tvDistrict.setEnabled(true);
                    }

                    @Override
                    public void onError() {
                        tvDistrict.setEnabled(true);
                        tvDistrict.setText("");
                    }
                });
            } else {
                tvDistrict.setEnabled(true);
                tvDistrict.setText(rmLiving.getDistrictName());
            }

            if (rmLiving.getKecamatanName().equals("")) {
                // The kecamatan lookup is keyed by the kecamatan id alone.
                rmLiving.getKecamatanName(rmLiving.getKecamatanID(), new RegionMenu1.OnData() {
                    @Override
                    public void onData(String kecamatan) {
                        tvKecamatan.setText(kecamatan);
                        tvKecamatan.setEnabled(true);
                    }

                    @Override
                    public void onError() {
                        tvKecamatan.setEnabled(true);
                        tvKecamatan.setText("");
                    }
                });
            } else {
                tvKecamatan.setEnabled(true);
                tvKecamatan.setText(rmLiving.getKecamatanName());
            }

            if (rmLiving.getDesaName().equals("")) {
                // The desa lookup needs the kecamatan id as well as the desa id.
                rmLiving.getDesaName(rmLiving.getKecamatanID(), rmLiving.getDesaID(), new RegionMenu1.OnData() {
                    @Override
                    public void onData(String desa) {
                        tvDesa.setText(desa);
                        tvDesa.setEnabled(true);
                    }

                    @Override
                    public void onError() {
                        tvDesa.setEnabled(true);
                        tvDesa.setText("");
                    }
                });
            } else {
                tvDesa.setEnabled(true);
                tvDesa.setText(rmLiving.getDesaName());
            }
        } else
            layout.setVisibility(View.GONE);
        // Runs on both branches so that hiding the sub region also hides the desa adat row, since
        // isDesaAdat requires isSubRegion.
        updateDesaAdatView();
    }

    /**
     * Decides whether the same-address checkbox is offered. The stored address and both stored
     * coordinates must be present and nonzero; the && chain checks each string for emptiness
     * before parsing it. When living in Indonesia, it also needs an origin label of Indonesia and
     * all four stored region ids. For example, origin Indonesia with an empty stored desa id hides
     * the box, while a living country outside Indonesia depends only on address and coordinates.
     */
    private boolean isSameAddress() {
        boolean isHistDomicile = isSubRegion && (!tvCountryOrigin.getText().toString().equalsIgnoreCase("indonesia") || sharedPref.getString(SharedPref.TAG_ID_PROV).equals("")
                || sharedPref.getString(SharedPref.TAG_ID_DISTRICT).equals("") || sharedPref.getString(SharedPref.TAG_KECAMATAN_ID).equals("")
                || sharedPref.getString(SharedPref.TAG_DESA_ID).equals(""));

        int visibleAddress = !sharedPref.getString(SharedPref.TAG_ADDRESS)
                .equals("") && !sharedPref.getString(SharedPref.TAG_LATITUDE).equals("") && Double.parseDouble(sharedPref.getString(SharedPref.TAG_LATITUDE)) != 0.0 && !sharedPref.getString(SharedPref.TAG_LONGITUDE).equals("") && Double.parseDouble(sharedPref.getString(SharedPref.TAG_LONGITUDE)) != 0.0 ? 1 : 0;

        boolean visible = (!isHistDomicile) && (visibleAddress != 0);

        return visible;
    }

    /**
     * Lays the form out from citizenStatusInt and the living country label. It is called after
     * loading, after each country pick and after each status pick.
     */
    private void setFormStatusCitizen() {
        // Example: index 1 with the Indonesian language shows citizenStsStr[1], the same index in
        // English shows citizenStsStrEng[1], and -1 shows an empty label.
        String citizenStatus = citizenStatusInt > -1 ? isLangIndo ? citizenStsStr[citizenStatusInt]
                : citizenStsStrEng[citizenStatusInt] : "";
        tvCitizenStatus.setText(citizenStatus);

        // Only status index 3 shows the origin country row; the living row is shown for every
        // status.
        if (citizenStatusInt == 3) {
            layCountryOrigin.setVisibility(View.VISIBLE);
            layCountryLiving.setVisibility(View.VISIBLE);
        } else {
            layCountryOrigin.setVisibility(View.GONE);
            layCountryLiving.setVisibility(View.VISIBLE);
        }

        // This compares the label text, so it is false while the label reads "Loading..." or any
        // other name.
        isSubRegion = tvCountryLiving.getText().toString().equalsIgnoreCase("indonesia");

        setSubRegion(isSubRegion);

        // Re-evaluated on every pass because isSameAddress depends on the isSubRegion value set
        // just above.
        cbAddress.setVisibility(isSameAddress() ? View.VISIBLE : View.GONE);

        // The flag is the string stored by populateCitizenStatus for the same index. With -1 the
        // check short-circuits before the array is read.
        purposesVisible = citizenStatusInt > -1 && Boolean.parseBoolean(citizenPurposeVisList[citizenStatusInt]);
        LinearLayout layPurposes = (LinearLayout) findViewById(R.id.lay_purposes);
        LinearLayout layDate = (LinearLayout) findViewById(R.id.lay_from_to);

        if (purposesVisible) {
            layPurposes.setVisibility(View.VISIBLE);

            String purposes = purposesInt > -1 ? isLangIndo ? citizenPurposesStr[purposesInt]
                    : citizenPurposesStrEng[purposesInt] : "";
            tvPurposes.setText(purposes);

            layDate.setVisibility(View.VISIBLE);
            tvDateFrom.setText(dateFrom);
            tvDateTo.setText(dateTo);
        } else {
            layPurposes.setVisibility(View.GONE);
            layDate.setVisibility(View.GONE);
        }
    }

    /**
     * Makes sure both lists are cached, then parses them into the arrays and reports readiness
     * with a null payload. A missing list starts its request; on success that request stores the
     * list and calls this method again. Readiness is therefore reported from the call that finds
     * both stored strings. Request failures report onError("") through the same callback.
     */
    private void checklistData(final OnData callback) {
        if (spApps.getString(SharedPref.CITIZEN_STATUS_LIST).equals("")) {
            loadCitizenStatus(callback);
        }

        if (spApps.getString(SharedPref.CITIZEN_PURPOSES_LIST).equals("")) {
            loadCitizenPurposes(callback);
        }

        boolean checkListData = !spApps.getString(SharedPref.CITIZEN_STATUS_LIST).equals("") && !spApps.getString(SharedPref.CITIZEN_PURPOSES_LIST).equals("");

        if (checkListData) {
            try {
                JSONArray jsonArray = new JSONArray(spApps.getString(SharedPref.CITIZEN_STATUS_LIST));
                populateCitizenStatus(jsonArray);

                JSONArray jsonArrayPurp = new JSONArray(spApps.getString(SharedPref.CITIZEN_PURPOSES_LIST));
                populateCitizenPuposes(jsonArrayPurp);

                callback.onData(null);
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onError("");
            }
        }
    }

    /**
     * Fetches the purpose list. On success the "data" array is cached as its JSON text in spApps
     * and control returns to checklistData. When the success flag is false, the server message is
     * shown in the current language.
     */
    private void loadCitizenPurposes(final OnData callback) {
        StringRequestMethod stringRequestMethod = new StringRequestMethod(this, "https://api.example/Get_Arrival_Purpose", "GET");
        stringRequestMethod.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        spApps.setString(SharedPref.CITIZEN_PURPOSES_LIST, jsonArray.toString());
                        checklistData(callback);
                    } else {
                        Toast.makeText(ProfileCitizen.this, jsonObject.getString(
                                isLangIndo ? "message" : "messageEng"), Toast.LENGTH_SHORT).show();
                        callback.onError("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.error_parsing_data), Toast.LENGTH_SHORT).show();
                    callback.onError("");
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                Toast.makeText(getApplicationContext(), getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
                callback.onError("");
            }
        });

        stringRequestMethod.call();
    }

    /**
     * Turns the cached purpose rows into three parallel arrays indexed like the rows. A
     * JSONException is only printed, and the loop goes on to the next row.
     */
    private void populateCitizenPuposes(JSONArray jsonArray) {
        ArrayList<String> citizenPurposesStr = new ArrayList<>();
        ArrayList<String> citizenPurposesStrEng = new ArrayList<>();
        ArrayList<String> citizenPurposesID = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                citizenPurposesStr.add(jsonObject.getString("tujuan"));
                citizenPurposesStrEng.add(jsonObject.getString("tujuan_eng"));
                // Ids are kept as strings; getCitizenPurposesInt parses them back, and sendData
                // sends them as they are.
                citizenPurposesID.add(String.valueOf(jsonObject.getInt("id_tujuan")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        this.citizenPurposesStr = StaticArray.getStringArray(citizenPurposesStr);
        this.citizenPurposesStrEng = StaticArray.getStringArray(citizenPurposesStrEng);
        this.citizenPurposesIDList = StaticArray.getStringArray(citizenPurposesID);
    }

    /**
     * Same flow as loadCitizenPurposes, for the citizen status list under
     * SharedPref.CITIZEN_STATUS_LIST.
     */
    private void loadCitizenStatus(final OnData callback) {
        StringRequestMethod stringRequestMethod = new StringRequestMethod(this, "https://api.example/Get_Citizen_Status", "GET");
        stringRequestMethod.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.getBoolean("success");

                    if (success) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        spApps.setString(SharedPref.CITIZEN_STATUS_LIST, jsonArray.toString());
                        checklistData(callback);
                    } else {
                        Toast.makeText(ProfileCitizen.this, jsonObject.getString(
                                isLangIndo ? "message" : "messageEng"), Toast.LENGTH_SHORT).show();
                        callback.onError("");
                    }
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_parsing_data), Toast.LENGTH_SHORT).show();
                    callback.onError("");
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                Toast.makeText(getApplicationContext(), getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
                callback.onError("");
            }
        });

        stringRequestMethod.call();
    }

    /**
     * Turns the cached status rows into four parallel arrays: Indonesian label, English label,
     * server id and purpose-visibility flag.
     */
    private void populateCitizenStatus(JSONArray jsonArray) {
        ArrayList<String> citizenStsStr = new ArrayList<>();
        ArrayList<String> citizenStsStrEng = new ArrayList<>();
        ArrayList<String> citizenStsID = new ArrayList<>();
        ArrayList<String> citizenPurposeVis = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                citizenStsStr.add(jsonObject.getString("citizen_status"));
                citizenStsStrEng.add(jsonObject.getString("citizen_status_eng"));
                citizenStsID.add(String.valueOf(jsonObject.getInt("id_citizen_status")));

                // A row without isi_tujuan defaults to "false"; when the key is present, only the
                // value 1 gives "true".
                String visible = "false";
                if (jsonObject.has("isi_tujuan")) {
                    visible = String.valueOf(jsonObject.getInt("isi_tujuan") == 1);
                }

                citizenPurposeVis.add(visible);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        this.citizenStsStr = StaticArray.getStringArray(citizenStsStr);
        this.citizenStsStrEng = StaticArray.getStringArray(citizenStsStrEng);
        citizenStsIDList = StaticArray.getStringArray(citizenStsID);
        citizenPurposeVisList = StaticArray.getStringArray(citizenPurposeVis);
    }

    /**
     * Loads the user's saved record and copies it into fields and preferences before calling back.
     * The status and purpose arrays must already be populated, because the id-to-index lookups
     * read them.
     */
    private void loadData(final OnData callback) {
        String url = "https://api.example/Get_Data_Citizen/" + userID;

        StringRequestMethod stringRequestMethod = new StringRequestMethod(this, url, "GET");
        stringRequestMethod.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // A profile_valid of "0" stops the load before the data array is read and
                    // passes the localized message to the caller for display.
                    if (jsonObject.has("profile_valid") && jsonObject.getString("profile_valid").equals("0")) {
                        callback.onError(isLangIndo ? jsonObject.getString("message")
                                : jsonObject.getString("messageEng"));

                        return;
                    }

                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        // Only the first element of the data array is used.
                        JSONObject data = jsonArray.getJSONObject(0);

                        // The server id is turned into an array index. An id absent from the list
                        // gives -1, which the form shows as no status.
                        citizenStatusInt = data.has("id_citizen_status") ? getCitizenStsInt(data.getInt("id_citizen_status")) : -1;
                        spApps.setInt(SharedPref.CITIZEN_STATUS_INT_TMP, citizenStatusInt);

                        livingCountryId = data.has("id_negara") ? data.getInt("id_negara") : -1;
                        sharedPref.setInt(SharedPref.LIVING_COUNTRY_ID, livingCountryId);
                        rmLiving.setCountryID(livingCountryId);

                        countryIdOrigin = data.has("id_negara_asal") ? data.getInt("id_negara_asal") : -1;
                        // Written to sharedPref so that onCreate's callback can read it back into
                        // rmOrigin.
                        sharedPref.setInt(SharedPref.TAG_COUNTRY_ID, countryIdOrigin);
                        rmOrigin.setCountryID(countryIdOrigin);

                        // Unlike the other ids, id_prov and id_kab are read without a has() check.
                        // A missing key throws, and the load ends in the parse-error branch.
                        provinceId = data.getInt("id_prov");
                        sharedPref.setInt(SharedPref.LIVING_PROV_ID, provinceId);

                        districtId = data.getInt("id_kab");
                        sharedPref.setInt(SharedPref.LIVING_KAB_ID, districtId);

                        kecamatanID = data.has("id_kecamatan") ? data.getInt("id_kecamatan") : -1;
                        desaID = data.has("id_desa") ? data.getInt("id_desa") : -1;
                        // An id_desa_adat of "0" is treated as absent and yields "".
                        adatID = (data.has("id_desa_adat") && !data.getString("id_desa_adat").equals("0")) ? data.getString("id_desa_adat") : "";

                        tmpAddress = data.getString("alamat");
                        lat = data.getDouble("alamat_lat");
                        longt = data.getDouble("alamat_long");

                        // Stored here so that isSameAddress sees a non-empty address when the
                        // record has one.
                        sharedPref.setString(SharedPref.TAG_ADDRESS, tmpAddress);

                        purposesInt = data.has("id_citizen_tujuan") ? getCitizenPurposesInt(data.getInt("id_citizen_tujuan")) : -1;

                        // Empty or all-zero dates become "". Other values are reformatted from
                        // DEFAULT_DATE_FORMAT0 to DEFAULT_DATE_FORMAT2 for display, and sendData
                        // converts them back. optString gives "" for a missing key, so absent
                        // dates take the empty path.
                        dateFrom = !data.optString("tinggal_dari")
                                .equals("") && !data.optString("tinggal_dari")
                                .equals("0000-00-00") ? StaticTime.formatDateFromString(
                                StaticTime.DEFAULT_DATE_FORMAT0,
                                StaticTime.DEFAULT_DATE_FORMAT2,
                                data.optString("tinggal_dari")) : "";
                        dateTo = !data.optString("tinggal_sampai").equals("") && !data.optString("tinggal_sampai")
                                .equals("0000-00-00") ? StaticTime.formatDateFromString(
                                StaticTime.DEFAULT_DATE_FORMAT0,
                                StaticTime.DEFAULT_DATE_FORMAT2,
                                data.optString("tinggal_sampai")) : "";

                        noteCitizen = data.has("note_citizen") ? data.getString("note_citizen") : "";

                        // The hint comes from the top-level object, not the data row. The presence
                        // of placeholder_note alone decides between the server text and
                        // R.string.note.
                        noteCitizenHint = jsonObject.has("placeholder_note") ? jsonObject.getString(isLangIndo ? "placeholder_note" : "placeholder_note_eng") : getString(R.string.note);

                        // Missing values are stored as "", replacing any older values.
                        sharedPref.setString(SharedPref.KAB_LATITUDE, data.has("kab_lat") ? data.getString("kab_lat") : "");
                        sharedPref.setString(SharedPref.KAB_LONGITUDE, data.has("kab_long") ? data.getString("kab_long") : "");

                        if (callback != null)
                            callback.onData(response);
                    } else {
                        Toast.makeText(ProfileCitizen.this, isLangIndo ? jsonObject.getString("message")
                                : jsonObject.getString("messageEng"), Toast.LENGTH_SHORT).show();
                        callback.onError("");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.error_parsing_data), Toast.LENGTH_SHORT).show();
                    callback.onError("");
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                Toast.makeText(getApplicationContext(), getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
                callback.onError("");
            }
        });

        stringRequestMethod.call();
    }

    /**
     * Linear search for the first position whose stored id equals statusId. For example, ids
     * {"1","2","5"} and statusId 5 give 2; no match gives -1.
     */
    private int getCitizenStsInt(int statusId) {
        int number = -1;
        for (int i = 0; i < citizenStsIDList.length; i++) {
            if (statusId == Integer.parseInt(citizenStsIDList[i])) {
                number = i;
                break;
            }
        }

        return number;
    }

    /**
     * Same search over the purpose ids. For example, ids {"3","4"} and purposeId 4 give 1.
     */
    private int getCitizenPurposesInt(int purposeId) {
        int number = -1;
        for (int i = 0; i < citizenPurposesIDList.length; i++) {
            if (purposeId == Integer.parseInt(citizenPurposesIDList[i])) {
                number = i;
                break;
            }
        }

        return number;
    }

    /**
     * Binds the views and wires every picker. Each async picker uses its own label as a busy flag:
     * a tap while it reads "Loading..." is ignored. On failure or cancel the label goes back to
     * the name the RegionMenu1 holder keeps.
     */
    private void initLayout() {
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        this.getSupportActionBar().setHomeAsUpIndicator(this.getResources().getDrawable(R.drawable.ic_back_white_24));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileCitizen.this.onBackPressed();
            }
        });

        layCountryOrigin = findViewById(R.id.lay_country);
        tvCountryOrigin = findViewById(R.id.tv_country_origin);
        // Both country rows start hidden, and setFormStatusCitizen decides later whether to show
        // them.
        layCountryOrigin.setVisibility(View.GONE);

        tvCountryOrigin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tvCountryOrigin.getText().toString().equals("Loading..."))
                    return;

                tvCountryOrigin.setText("Loading...");

                // A chosen origin country re-runs the layout, because the form depends on the
                // country labels.
                rmOrigin.selectCountries(new RegionMenu1.OnCountries() {
                    @Override
                    public void onCountries(String id, String countries) {
                        tvCountryOrigin.setText(countries);
                        setFormStatusCitizen();
                    }

                    @Override
                    public void onFailed() {
                        Toast.makeText(ProfileCitizen.this, getString(R.string.con_failed), Toast.LENGTH_SHORT).show();
                        tvCountryOrigin.setText(rmOrigin.getCountryName());
                    }

                    @Override
                    public void onCancel() {
                        tvCountryOrigin.setText(rmOrigin.getCountryName());
                    }
                });
            }
        });

        layCountryLiving = findViewById(R.id.lay_country_living);
        tvCountryLiving = findViewById(R.id.tv_country_living1);
        layCountryLiving.setVisibility(View.GONE);

        tvCountryLiving.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tvCountryLiving.getText().toString().equals("Loading..."))
                    return;

                tvCountryLiving.setText("Loading...");

                // Changing the living country re-runs setFormStatusCitizen. It recomputes
                // isSubRegion from the new label and shows or hides the region pickers to match.
                rmLiving.selectCountries(new RegionMenu1.OnCountries() {
                    @Override
                    public void onCountries(String id, String countries) {
                        tvCountryLiving.setText(countries);
                        setFormStatusCitizen();
                    }

                    @Override
                    public void onFailed() {
                        Toast.makeText(ProfileCitizen.this, getString(R.string.con_failed), Toast.LENGTH_SHORT).show();
                        tvCountryLiving.setText(rmLiving.getCountryName());
                    }

                    @Override
                    public void onCancel() {
                        Log.e("cancelled", "true");
                        tvCountryLiving.setText(rmLiving.getCountryName());
                    }
                });
            }
        });

        tvProvince = findViewById(R.id.tv_province);

        tvProvince.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tvProvince.getText().toString().equals("Loading..."))
                    return;
                tvProvince.setText("Loading...");

                rmLiving.selectProvince(new RegionMenu1.OnProvince() {
                    @Override
                    public void onProvince(String id, String province) {
                        // The new province id is kept in the field, and the lower labels are
                        // refreshed from whatever names rmLiving now holds for them. The desa adat
                        // row is re-checked because it depends on the province name.
                        provinceId = Integer.parseInt(id);
                        tvProvince.setText(province);
                        tvDistrict.setText(rmLiving.getDistrictName());
                        tvKecamatan.setText(rmLiving.getKecamatanName());
                        tvDesa.setText(rmLiving.getDesaName());
                        updateDesaAdatView();
                    }

                    @Override
                    public void onFailed() {
                        tvProvince.setText(rmLiving.getProvinceName());
                    }

                    @Override
                    public void onCancel() {
                        tvProvince.setText(rmLiving.getProvinceName());
                    }
                });
            }
        });

        tvDistrict = findViewById(R.id.tv_district);

        tvDistrict.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tvDistrict.getText().toString().equals("Loading..."))
                    return;

                tvDistrict.setText("Loading...");
                rmLiving.selectDistrict(new RegionMenu1.OnDistrict() {
                    @Override
                    public void onDistrict(String id, String district) {
                        // The new district id is kept, and the kecamatan and desa labels are
                        // refreshed from rmLiving.
                        districtId = Integer.parseInt(id);
                        tvDistrict.setText(district);
                        tvKecamatan.setText(rmLiving.getKecamatanName());
                        tvDesa.setText(rmLiving.getDesaName());
                    }

                    @Override
                    public void onFailed() {
                        tvDistrict.setText(rmLiving.getDistrictName());
                    }

                    @Override
                    public void onCancel() {
                        tvDistrict.setText(rmLiving.getDistrictName());
                    }
                });
            }
        });

        tvKecamatan = findViewById(R.id.tv_kecamatan);
        tvKecamatan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tvKecamatan.getText().toString().equals("Loading..."))
                    return;
                tvKecamatan.setText("Loading...");

                rmLiving.selectKecamatan(new RegionMenu1.OnDistrict() {
                    @Override
                    public void onDistrict(String id, String kecamatan) {
                        // The new kecamatan id is kept, and the desa label is refreshed from
                        // rmLiving.
                        kecamatanID = Integer.parseInt(id);
                        tvKecamatan.setText(kecamatan);
                        tvDesa.setText(rmLiving.getDesaName());
                    }

                    @Override
                    public void onFailed() {
                        tvKecamatan.setText(rmLiving.getKecamatanName());
                    }

                    @Override
                    public void onCancel() {
                        tvKecamatan.setText(rmLiving.getKecamatanName());
                    }
                });
            }
        });

        tvDesa = findViewById(R.id.tv_desa);
        tvDesa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tvDesa.getText().toString().equals("Loading..."))
                    return;
                tvDesa.setText("Loading...");

                rmLiving.selectDesa(new RegionMenu1.OnDistrict() {
                    @Override
                    public void onDistrict(String id, String desa) {
                        // Only the desa id and label change, since desa is the lowest level.
                        desaID = Integer.parseInt(id);
                        tvDesa.setText(desa);
                    }

                    @Override
                    public void onFailed() {
                        tvDesa.setText(rmLiving.getDesaName());
                    }

                    @Override
                    public void onCancel() {
                        tvDesa.setText(rmLiving.getDesaName());
                    }
                });
            }
        });


        // The region pickers start disabled. setSubRegion enables each one once its name lookup
        // ends, and setEditAddress toggles them with the checkbox.
        tvProvince.setEnabled(false);
        tvDistrict.setEnabled(false);
        tvKecamatan.setEnabled(false);
        tvDesa.setEnabled(false);

        edCurrentAddress = findViewById(R.id.ed_curr_address);

        ivMap = findViewById(R.id.iv_map_cur_address);
        ivMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMapIntent();
            }
        });

        tvCitizenStatus = findViewById(R.id.tv_citizen_status);
        tvCitizenStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chooser gets the current index so it can preselect it. A new choice re-runs
                // the layout, because the origin and purpose rows depend on the status.
                SimpleMenu.singleChoice(ProfileCitizen.this, tvCitizenStatus, getString(R.string.choose),
                        isLangIndo ? citizenStsStr : citizenStsStrEng, citizenStatusInt, new SimpleMenu.ChooserBuilderListener() {
                            @Override
                            public void onOK(int which) {
                                citizenStatusInt = which;
                                setFormStatusCitizen();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }
        });

        cbAddress = findViewById(R.id.cb_same_address);
        cbAddress.setChecked(false);
        cbAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked means the stored NIK address is used, so the address and region fields
                // become read-only.
                boolean editable = !cbAddress.isChecked();
                setEditAddress(editable);
            }
        });

        tvPurposes = findViewById(R.id.tv_purpose);
        tvPurposes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SimpleMenu.singleChoice(ProfileCitizen.this, tvPurposes, getString(R.string.choose),
                        isLangIndo ? citizenPurposesStr : citizenPurposesStrEng, purposesInt, new SimpleMenu.ChooserBuilderListener() {
                            @Override
                            public void onOK(int which) {
                                // Only the index changes. No new layout pass is needed, because
                                // row visibility depends on the status, not the purpose.
                                purposesInt = which;
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }
        });

        tvDateFrom = findViewById(R.id.tv_from);
        tvDateFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date dialog receives the text view and a pattern, and its instance isn't
                // kept. doSave and sendData read the chosen date back from the text view.
                DateSelect2TxView dsFrom = new DateSelect2TxView(ProfileCitizen.this, tvDateFrom, "dd-MM-yyyy", -2,
                        false, null);
            }
        });

        tvDateTo = findViewById(R.id.tv_to);
        tvDateTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateSelect2TxView dsTo = new DateSelect2TxView(ProfileCitizen.this, tvDateTo, "dd-MM-yyyy", -2,
                        false, null);
            }
        });

        edNote = findViewById(R.id.ed_note);

        tvSave = findViewById(R.id.tvSave);
        tvSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doSave();
            }
        });
    }


    /**
     * Fetches a desa adat name by id, sending a POST body built as JSON text. The desa_adat value
     * of the first data row goes to onData; an empty array or any failure ends in onError("").
     */
    private void getAdatName(int id_adat, final OnData callback) {
        String data = "{\"id_desa_adat\":\"" + id_adat + "\"}";

        StringRequestMethod requestMethod = new StringRequestMethod(this, "https://api.example/Get_Data_Desa_Adat", "POST", data);
        requestMethod.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("success")) {
                        JSONArray data = jsonObject.getJSONArray("data");

                        if (data.length() > 0) {
                            JSONObject desaAdat = data.getJSONObject(0);

                            callback.onData(desaAdat.getString("desa_adat"));
                        } else {
                            callback.onError("");
                        }
                    } else {
                        Toast.makeText(ProfileCitizen.this, jsonObject.getString(
                                isLangIndo ? "message" : "messageEng"), Toast.LENGTH_SHORT).show();
                        callback.onError("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ProfileCitizen.this, getString(R.string.error_parsing_data), Toast.LENGTH_SHORT).show();
                    callback.onError("");
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                Toast.makeText(ProfileCitizen.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
                callback.onError("");
            }
        });
        requestMethod.call();
    }

    /**
     * Shows the desa adat row only for a province named Bali, case ignored, inside the Indonesian
     * sub region. Names are cached in spApps under "adat" plus the id, so a known id is shown
     * without a request; on a cache miss the name is fetched and stored.
     */
    private void updateDesaAdatView() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.lay_desa_adat);

        isDesaAdat = rmLiving.getProvinceName().equalsIgnoreCase("bali") && isSubRegion;

        if (isDesaAdat) {
            layout.setVisibility(View.VISIBLE);

            // tvAdat is bound here rather than in initLayout, so it stays null until the row is
            // first shown. doSave reads it only when isDesaAdat is true, and that flag is set true
            // only by this branch.
            tvAdat = (TextView) findViewById(R.id.tv_adat);

            // With no adatID the label keeps whatever text it already has.
            if (!adatID.equals("")) {
                String desaAdatName = spApps.getString(SharedPref.DESA_ADAT_NAME, "adat" + adatID);

                if (!desaAdatName.equals("")) {
                    tvAdat.setText(desaAdatName);
                } else {
                    tvAdat.setText("loading...");

                    getAdatName(Integer.parseInt(adatID), new OnData() {
                        @Override
                        public void onData(String adat) {
                            spApps.setString(SharedPref.DESA_ADAT_NAME, "adat" + adatID, adat);
                            tvAdat.setText(adat);
                        }

                        @Override
                        public void onError(String msg) {
                            tvAdat.setText("");
                        }
                    });
                }
            }

            // Tapping the row opens SearchPage under request code 1, and the chosen name and id
            // come back through onActivityResult.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ProfileCitizen.this, SearchPage.class);
                    startActivityForResult(intent, 1);
                }
            });
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * editable is the inverse of the checkbox. Checked disables the address and region fields and
     * fills them from the stored NIK data. Unchecked only re-enables them and keeps whatever
     * values are already there.
     */
    private void setEditAddress(boolean editable) {
        edCurrentAddress.setEnabled(editable);
        tvProvince.setEnabled(editable);
        tvDistrict.setEnabled(editable);
        tvKecamatan.setEnabled(editable);
        tvDesa.setEnabled(editable);

        if (!editable) {
            edCurrentAddress.setText(sharedPref.getString(SharedPref.TAG_NIK_ADDRESS));

            // The province is always taken from the stored TAG_ID_PROV value, and its label shows
            // "Loading..." until the name returns.
            rmLiving.setProvinceID(Integer.parseInt(sharedPref.getString(SharedPref.TAG_ID_PROV)));
            tvProvince.setText("Loading...");
            rmLiving.getProvinceName(Integer.parseInt(sharedPref.getString(SharedPref.TAG_ID_PROV)), new RegionMenu1.OnData() {
                @Override
                public void onData(String province) {
                    tvProvince.setText(rmLiving.getProvinceName());
                    updateDesaAdatView();
                }

                @Override
                public void onError() {
                    tvProvince.setText("");
                    updateDesaAdatView();
                }
            });

            // The district is filled only when a stored id exists; otherwise rmLiving keeps its
            // current district.
            if (!sharedPref.getString(SharedPref.TAG_ID_DISTRICT).equals("") && !sharedPref.getString(SharedPref.TAG_ID_DISTRICT).equals("")) {
                rmLiving.setDistrictID(Integer.parseInt(sharedPref.getString(SharedPref.TAG_ID_DISTRICT)));

                tvDistrict.setText("Loading...");
                rmLiving.getDistrictName(Integer.parseInt(sharedPref.getString(SharedPref.TAG_ID_PROV)), Integer.parseInt(sharedPref.getString(SharedPref.TAG_ID_DISTRICT)), new RegionMenu1.OnData() {
                    @Override
                    public void onData(String district) {
                        tvDistrict.setText(rmLiving.getDistrictName());
                    }

                    @Override
                    public void onError() {
                        // On a failed lookup the picker is re-enabled so the user can choose the
                        // district by hand.
                        tvDistrict.setEnabled(true);
                        tvDistrict.setText(rmLiving.getDistrictName());
                    }
                });
            }

            // A missing kecamatan or desa id becomes -1. Its picker is then re-enabled so the user
            // can choose it while the other fields stay locked.
            int kecamatanId = sharedPref.getString(SharedPref.TAG_KECAMATAN_ID).equals("") ? -1 : Integer.parseInt(sharedPref.getString(SharedPref.TAG_KECAMATAN_ID));
            rmLiving.setKecamatanID(kecamatanId);
            if (kecamatanId != -1) {
                rmLiving.getKecamatanName(kecamatanId, new RegionMenu1.OnData() {
                    @Override
                    public void onData(String kecamatan) {
                        tvKecamatan.setText(rmLiving.getKecamatanName());
                    }

                    @Override
                    public void onError() {
                        tvKecamatan.setEnabled(true);
                        tvKecamatan.setText(rmLiving.getKecamatanName());
                    }
                });
            } else {
                tvKecamatan.setEnabled(true);
                tvKecamatan.setText(rmLiving.getKecamatanName());
            }

            int desaId = sharedPref.getString(SharedPref.TAG_DESA_ID).equals("") ? -1 : Integer.parseInt(sharedPref.getString(SharedPref.TAG_DESA_ID));
            rmLiving.setDesaID(desaId);
            if (desaId != -1) {
                rmLiving.getDesaName(kecamatanId, desaId, new RegionMenu1.OnData() {
                    @Override
                    public void onData(String desa) {
                        tvDesa.setText(rmLiving.getDesaName());
                    }

                    @Override
                    public void onError() {
                        tvDesa.setEnabled(true);
                        tvDesa.setText(rmLiving.getDesaName());
                    }
                });
            } else {
                tvDesa.setEnabled(true);
                tvDesa.setText(rmLiving.getDesaName());
            }

            // Coordinates come from the NIK record instead of the map picker.
            lat = Double.parseDouble(sharedPref.getString(SharedPref.TAG_NIK_LATITUDE));
            longt = Double.parseDouble(sharedPref.getString(SharedPref.TAG_NIK_LONGITUDE));
        }

        // Map picking is locked and unlocked together with the fields.
        ivMap.setEnabled(editable);
    }

    /**
     * Opens the location picker under request code 2 with the "btn_pick_me" extra; the result is
     * read in onActivityResult.
     */
    private void openMapIntent() {
        Intent go = new Intent(this, LocationActivity12.class);
        go.putExtra("btn_pick_me", true);
        startActivityForResult(go, 2);
    }

    /**
     * Validates in a fixed order and stops at the first failing rule with a toast. The region
     * checks read names from rmLiving, not from the labels, and apply only when the living country
     * is Indonesia.
     */
    private void doSave() {
        if (citizenStatusInt == 3 && rmLiving.getCountryName().equals("")) {
            Toast.makeText(this, getString(R.string.please_choose_country), Toast.LENGTH_SHORT).show();
            return;
        }

        if (rmLiving.getCountryName().equalsIgnoreCase("indonesia")) {
            if (rmLiving.getProvinceName().equals("")) {
                Toast.makeText(this, getString(R.string.please_choose_province), Toast.LENGTH_SHORT).show();
                return;
            } else if (rmLiving.getDistrictName().equals("")) {
                Toast.makeText(this, getString(R.string.please_choose_regency), Toast.LENGTH_SHORT).show();
                return;
            } else if (rmLiving.getKecamatanName().equals("")) {
                Toast.makeText(this, getString(R.string.please_choose_kecamatan), Toast.LENGTH_SHORT).show();
                return;
            } else if (rmLiving.getDesaName().equals("")) {
                Toast.makeText(this, getString(R.string.please_choose_subdistrict), Toast.LENGTH_SHORT).show();
                return;
            } else if (isDesaAdat && (tvAdat.getText().toString().trim().equals("") || adatID.equals(""))) {
                Toast.makeText(this, getString(R.string.fill_desa_adat), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (tvCitizenStatus.getText().toString().equals("") || citizenStatusInt < 0) {
            Toast.makeText(this, getString(R.string.please_choose_citizen_status), Toast.LENGTH_SHORT).show();
            return;
        } else if (edCurrentAddress.getText().toString().trim().equals("")) {
            Toast.makeText(this, getString(R.string.please_add_address), Toast.LENGTH_SHORT).show();
            return;
        } else if (lat == 0 && longt == 0 && ADD_LOCATION) {
            Toast.makeText(this, getString(R.string.please_choose_location), Toast.LENGTH_SHORT).show();
            return;
        } else if (purposesVisible && tvPurposes.getText().toString().equals("") && purposesInt < 0) {
            Toast.makeText(this, getString(R.string.please_choose_citizen_purposes), Toast.LENGTH_SHORT).show();
            return;
        } else if (purposesVisible && (tvDateFrom.getText().toString().equals("")
                || tvDateTo.getText().toString().equals(""))) {
            Toast.makeText(this, getString(R.string.please_fill_all_date), Toast.LENGTH_SHORT).show();
            return;
        } else if (citizenStatusInt == 3 && rmLiving.getCountryID() == rmOrigin.getCountryID()) {
            Toast.makeText(this, getString(R.string.invalid_citizen_status), Toast.LENGTH_SHORT).show();
            return;
        }

        // For status indexes 0 to 2 with a living country other than Indonesia, origin is set
        // equal to living. The province-to-desa selections in rmLiving are then reset before
        // sending.
        if (citizenStatusInt < 3 && citizenStatusInt > -1 && !rmLiving.getCountryName().equalsIgnoreCase("indonesia")) {
            if (citizenStatusInt < 3) {
                rmOrigin.setCountryID(rmLiving.getCountryID());
                rmOrigin.setCountryName(rmLiving.getCountryName());
            }

            rmLiving.resetProvince();
            rmLiving.resetDistrict();
            rmLiving.resetKecamatan();
            rmLiving.resetDesa();
        }

        sendData();
    }

    /**
     * Builds the update body from rmLiving, rmOrigin and the form fields and posts it under a
     * loader.
     */
    private void sendData() {
        final LoaderView lv = new LoaderView(this);

        // Each defaults to "0" when no index is chosen; otherwise the index is mapped back to the
        // server id. For example, purposesInt 2 sends citizenPurposesIDList[2].
        String sts = "0", prps = "0";
        if(citizenStatusInt >= 0) {
            sts = citizenStsIDList[citizenStatusInt];
        }

        if(purposesInt >= 0) {
            prps = citizenPurposesIDList[purposesInt];
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id_user", userID);
            // An unset country id of -1 falls back to 62, for both the living and the origin
            // country.
            jsonObject.put("id_negara", rmLiving.getCountryID() == -1 ? 62 : rmLiving.getCountryID());
            jsonObject.put("id_negara_asal", rmOrigin.getCountryID() != -1 ? rmOrigin.getCountryID() : 62);
            // Math.max turns unset ids into 0, e.g. -1 gives 0 and 14 stays 14.
            jsonObject.put("id_prov", Math.max(rmLiving.getProvinceID(), 0));
            jsonObject.put("id_kab", Math.max(rmLiving.getDistrictID(), 0));
            jsonObject.put("alamat", edCurrentAddress.getText().toString().trim());
            // Purpose and dates are sent as "" when the chosen status hides them. Dates are
            // converted from the display format DEFAULT_DATE_FORMAT2 back to DEFAULT_DATE_FORMAT0.
            jsonObject.put("id_tujuan", !purposesVisible ? "" : prps);
            jsonObject.put("tinggal_dari", purposesVisible ? StaticTime.formatDateFromString(
                    StaticTime.DEFAULT_DATE_FORMAT2,
                    StaticTime.DEFAULT_DATE_FORMAT0,
                    tvDateFrom.getText().toString()) : "");
            jsonObject.put("tinggal_sampai", purposesVisible ? StaticTime.formatDateFromString(
                    StaticTime.DEFAULT_DATE_FORMAT2,
                    StaticTime.DEFAULT_DATE_FORMAT0,
                    tvDateTo.getText().toString()) : "");
            jsonObject.put("id_citizen_status", sts);
            jsonObject.put("alamat_long", longt);
            jsonObject.put("alamat_lat", lat);
            jsonObject.put("note_citizen", edNote.getText().toString().trim());
            jsonObject.put("id_kecamatan", Math.max(rmLiving.getKecamatanID(), 0));
            jsonObject.put("id_desa", Math.max(rmLiving.getDesaID(), 0));

            // id_desa_adat is sent only when the desa adat row is shown.
            if (isDesaAdat) {
                jsonObject.put("id_desa_adat", adatID);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringRequestMethod stringRequestMethod = new StringRequestMethod(this, "https://api.example/Update_Citizen_Status", "POST", jsonObject.toString());
        stringRequestMethod.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                lv.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        JSONObject data = jsonObject.getJSONArray("data").getJSONObject(0);

                        // On success the saved values are copied into user preferences that later
                        // visits read back. onCreate reads the origin country name, and
                        // isSameAddress and setEditAddress read the coordinates, address and
                        // region ids.
                        sharedPref.setInt(SharedPref.TAG_COUNTRY_ID, rmOrigin.getCountryID());
                        sharedPref.setString(SharedPref.TAG_COUNTRY_NAME, rmOrigin.getCountryName());
                        sharedPref.setInt(SharedPref.LIVING_COUNTRY_ID, rmLiving.getCountryID());
                        sharedPref.setString(SharedPref.LIVING_COUNTRY_NAME, rmLiving.getCountryName());
                        sharedPref.setString(SharedPref.TAG_LATITUDE, String.valueOf(lat));
                        sharedPref.setString(SharedPref.TAG_LONGITUDE, String.valueOf(longt));
                        sharedPref.setString(SharedPref.TAG_ID_PROV, String.valueOf(rmLiving.getProvinceID()));
                        sharedPref.setString(SharedPref.TAG_ID_DISTRICT, String.valueOf(rmLiving.getDistrictID()));
                        sharedPref.setString(SharedPref.TAG_NAME_PROV, rmLiving.getProvinceName());
                        sharedPref.setString(SharedPref.TAG_NAME_DISTRICT, rmLiving.getDistrictName());

                        sharedPref.setString(SharedPref.TAG_KECAMATAN_ID, String.valueOf(rmLiving.getKecamatanID()));
                        sharedPref.setInt(SharedPref.LIVING_KAB_ID, rmLiving.getDistrictID());
                        sharedPref.setInt(SharedPref.LIVING_PROV_ID, rmLiving.getProvinceID());
                        sharedPref.setString(SharedPref.LIVING_PROV_NAME, String.valueOf(rmLiving.getProvinceName()));
                        sharedPref.setString(SharedPref.LIVING_KAB_NAME, String.valueOf(rmLiving.getDistrictName()));
                        sharedPref.setString(SharedPref.TAG_KECAMATAN_NAME, rmLiving.getKecamatanName());

                        sharedPref.setString(SharedPref.TAG_DESA_ID, String.valueOf(rmLiving.getDesaID()));
                        sharedPref.setString(SharedPref.TAG_DESA_NAME, rmLiving.getDesaName());

                        sharedPref.setString(SharedPref.TAG_ADDRESS, edCurrentAddress.getText().toString().trim());

                        // The district coordinates come from the response, not the form. A missing
                        // key throws before finishIntent, which lands in the parse-error toast and
                        // keeps the screen open.
                        sharedPref.setString(SharedPref.KAB_LATITUDE, data.getString("kab_lat"));
                        sharedPref.setString(SharedPref.KAB_LONGITUDE, data.getString("kab_long"));

                        finishIntent();
                    } else {
                        Toast.makeText(ProfileCitizen.this, jsonObject.getString(
                                isLangIndo ? "message" : "messageEng"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ProfileCitizen.this, getString(R.string.error_parsing_data), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                lv.dismiss();
                Toast.makeText(ProfileCitizen.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
            }
        });
        stringRequestMethod.call();
    }

    /**
     * Reports RESULT_OK with a "changeData" extra of true so that the caller knows the profile
     * changed.
     */
    private void finishIntent() {
        Intent result = new Intent();
        result.putExtra("changeData", true);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The desa adat search result is applied only on RESULT_OK with data. "text" becomes the
        // label and "id" replaces adatID.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {
                Bundle desaAdatData = data.getExtras();
                String desaAdat = desaAdatData.getString("text");
                adatID = desaAdatData.getString("id");

                tvAdat.setText(desaAdat);
            }
        }

        // The location result is handled for any result code when extras exist. Bundle.getDouble
        // gives 0.0 for a missing key, so a reply without coordinates resets the location, and
        // doSave then treats it as unset. The address text is replaced only by a non-empty
        // location name.
        if (requestCode == 2) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String locName = bundle.getString("location");
                    lat = bundle.getDouble("lat");
                    longt = bundle.getDouble("lng");
                    if (locName != null && !locName.equals("")) {
                        edCurrentAddress.setText(locName);
                        tmpAddress = locName;
                    }
                }
            }
        }
    }

    /**
     * Callback shared by the list check, the profile load and the desa adat lookup. onData
     * receives null for the list check, the raw response for the profile and the name for the desa
     * adat. An onError message of "" means there is nothing further to show.
     */
    private interface OnData {
        void onData(String adat);
        void onError(String msg);
    }
}
