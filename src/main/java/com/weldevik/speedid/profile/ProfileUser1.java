/*
 * Edits and saves the signed-in user's profile through a set of server endpoints. onCreate binds
 * the views, then checkAllListData makes sure six lookup lists (blood type, religion, marital
 * status, life status, occupation, income) are stored as JSON text in the apps SharedPref,
 * fetching any that are missing, and parses them into parallel ID and label arrays. Once all six
 * are stored, loadData fetches the profile and turns each server ID into an index into those
 * arrays, and setData shows the result. Pickers change only the index fields. doSave checks them,
 * and sendData maps indexes back to IDs, posts the profile, stores a few values locally and
 * finishes with RESULT_OK.
 */
package com.weldevik.speedid.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.weldevik.speedid.R;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.login.DataLogin;
import com.weldevik.speedid.modul.LanguageManager;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.utils.Misc;
import com.weldevik.speedid.utils.arrays.StaticArray;
import com.weldevik.speedid.utils.dialog.DateSelect2TxView;
import com.weldevik.speedid.utils.dialog.SimpleMenu;
import com.weldevik.speedid.utils.loader.LoaderView;
import com.weldevik.speedid.utils.time.StaticTime;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several list loaders and parsers are public static, and getAgamaName resolves a religion name
 * from a Context alone, so these helpers do not depend on an instance of this screen.
 */
public class ProfileUser1 extends AppCompatActivity {

    /**
     * edOccupationInstance is assigned only when the instance form or the highlight path looks it
     * up, so it can still be null while that form is hidden.
     */
    EditText edName, edBornPlace, edPhone, edWaNumber, edCV, edOccupationInstance;
    /**
     * These read-only text views open pickers. Their text comes from the index fields and is not
     * parsed back, except birth date and religion.
     */
    TextView tvGender, tvBirthDate, tvReligion, tvBloodType, tvMaritalSts, tvLiveStatus, tvIncome;
    /**
     * Filled by loadData and copied into edName by setData. doSave and sendData read the EditText,
     * not this field.
     */
    private String name = "";
    /**
     * Each value is a position in the matching label and ID arrays, not a server ID. -1 means no
     * choice, and setData then shows empty text while doSave rejects it (occupation only when its
     * form is visible).
     */
    private int genderInt = -1, religionInt = -1, bloodTypeInt = -1, maritalStsInt = -1, liveStatusInt = -1,
            occupationInt = -1, incomeInt = -1;
    /**
     * Server values kept between loadData and setData. birthDate has already been reformatted for
     * display, or is empty.
     */
    private String bornPlace = "", birthDate = "", phoneNumber = "", waNumber = "", occupationInstanceName = "";
    /**
     * The label arrays are parallel to the ID arrays below, so label[i] and ID[i] describe the
     * same entry. occupationVisibleStr and instanceVisibleStr hold "true" or "false" per life
     * status, at the same positions as liveStatusIDList.
     */
    private String[] genderStr, religionStr, bloodTypeStr, maritalStatusStr, maritalStatusStrEng,
            liveStatusStr, occupationStr, occupationStrEng, occupationVisibleStr, instanceVisibleStr,
            liveStatusStrEng, incomeStr, incomeStrEng;
    /**
     * IDs stay as strings. Lookups parse them with Integer.parseInt, and sendData sends them as
     * they are.
     */
    private String[] religionIDList, bloodTypeIDList, maritalIDList, occupationIDList, liveStatusIDList, incomeIDList;
    /**
     * Read from the user SharedPref under "_userID". It is used in the profile URL, the occupation
     * request body and the update body.
     */
    String userID;
    /**
     * sharedPref holds per-user values. spApps is the apps store that caches the raw JSON of the
     * six lookup lists between launches.
     */
    SharedPref sharedPref, spApps;
    LanguageManager langMan;
    /**
     * True when LanguageManager reports "in". It picks the local or the English labels and server
     * messages throughout.
     */
    boolean isLangIndo;
    /**
     * cvStr is the CV as HTML, with newlines already turned into <br>. templateCV is HTML shown by
     * the template button and compared against in doSave.
     */
    String cvStr = "", templateCV = "";
    /**
     * Recomputed from the life status flags by updateViewOccupationForm and
     * updateViewInstanceForm. doSave and sendData use them to decide whether occupation and
     * instance are required and sent.
     */
    boolean occupationVisible = false, occupationInstanceVisible = false;
    /**
     * Makes sure loadData runs at most once, even though checkAllListData can report success
     * several times.
     */
    boolean isDataLoaded = false;
    /**
     * Set from the "institution_highlight" intent extra. It makes setData show the life status
     * hint and flag the institution field.
     */
    boolean highLightInstitution = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initLayout and the toolbar lookups call findViewById.
        setContentView(R.layout.profile_user_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The back arrow and toolbar navigation both go through onBackPressed, so they behave like
        // the system back key.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back_white_24));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        langMan = new LanguageManager(this);
        // Read once here. Changing the language while this screen is open has no effect until it
        // is created again.
        isLangIndo = langMan.getLanguage().equals("in");
        sharedPref = new SharedPref(this);
        userID = sharedPref.getString("_userID");
        spApps = new SharedPref(this, SharedPref.SHAREDPREF_APPS);
        // Gender comes from a local resource array, not the server. Its index is sent directly as
        // id_kelamin and stored as TAG_GENDER.
        genderStr = getResources().getStringArray(R.array.list_gender);

        // Views and listeners are bound before any data arrives, so every picker exists even if
        // the requests fail.
        initLayout();

        // lvList stays up until one of the callbacks below dismisses it.
        LoaderView lvList = new LoaderView(this);

        highLightInstitution = getIntent().getBooleanExtra("institution_highlight", false);
        Log.e("highLightInstitution", " " + highLightInstitution);

        // This callback can fire once per lookup branch. For example, with all six lists cached it
        // is called six times in a row. The isDataLoaded flag keeps only the first call.
        checkAllListData(new OnData() {
            @Override
            public void onData(String string) {
                if (!isDataLoaded){
                    isDataLoaded = true;
                    // The first success can arrive when only the blood-type arrays are parsed. The
                    // remaining branches of checkAllListData still run before it returns, so the
                    // index lookups in loadData depend on its response arriving after that.
                    loadData(new OnData() {
                        @Override
                        public void onData(String string) {
                            lvList.dismiss();
                            setData();

                            // Once the profile has loaded, the phone number cannot be edited. It
                            // is editable only when loading failed and the form is empty.
                            edPhone.setEnabled(false);
                        }

                        @Override
                        public void onError() {
                            lvList.dismiss();
                            // setData still runs after a failed profile load, showing the default
                            // empty fields so the user can fill in the form from scratch.
                            setData();

                            edPhone.setEnabled(true);
                        }
                    });
                }
            }

            @Override
            public void onError() {
                // A failure in any lookup list closes the screen, because the pickers and the ID
                // mapping need all six lists.
                lvList.dismiss();
                Toast.makeText(getApplicationContext(), getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
                onBackPressed();
            }
        });
    }

    /**
     * Handles six lists the same way. If the cached string is empty, it fetches the list, stores
     * the raw JSON, parses it into fields and then checks isDataListLoaded. Otherwise it parses
     * the cached JSON at once. onData.onData(null) fires whenever a branch finishes and all six
     * keys are non-empty, so with a mix of cached and fetched lists the last network response
     * triggers it.
     */
    private void checkAllListData(OnData onData) {
        if(spApps.getString(SharedPref.BLOOD_TYPE_LIST).equals("")){
            loadBloodTypeData(this, new OnData() {
                @Override
                public void onData(String string) {
                    // Stored before parsing so that isDataListLoaded, which checks the stored
                    // text, counts this list even if parsing fails.
                    spApps.setString(SharedPref.BLOOD_TYPE_LIST, string);
                    try {
                        populateBloodTypeData(new JSONArray(string), new OnResult() {
                            @Override
                            public void onResult(String[] bloodTypeID, String[] bloodTypeName, String[] bloodTypeNameEng) {
                                // The English array is ignored because populateBloodTypeData
                                // passes null for it.
                                bloodTypeIDList = bloodTypeID;
                                bloodTypeStr = bloodTypeName;
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (isDataListLoaded()){
                        onData.onData(null);
                    }
                }

                @Override
                public void onError() {
                    onData.onError();
                }
            });
        } else {
            try {
                // A cached list is never refreshed here. Once a key is non-empty, later launches
                // reuse that text without a request.
                populateBloodTypeData(new JSONArray(spApps.getString(SharedPref.BLOOD_TYPE_LIST)), new OnResult() {
                    @Override
                    public void onResult(String[] bloodTypeID, String[] bloodTypeName, String[] bloodTypeNameEng) {

                        bloodTypeIDList = bloodTypeID;
                        bloodTypeStr = bloodTypeName;
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (isDataListLoaded()){
                onData.onData(null);
            }
        }

        if(spApps.getString(SharedPref.RELIGION_LIST).equals("")){
            loadReligionData(this, new OnData() {
                @Override
                public void onData(String string) {
                    spApps.setString(SharedPref.RELIGION_LIST, string);
                    try {
                        // Parses the text just stored, which is the same as the response string.
                        populateReligion(new JSONArray(spApps.getString(SharedPref.RELIGION_LIST)), new OnResult() {
                            @Override
                            public void onResult(String[] religionID, String[] religionName, String[] religionNameEng) {

                                // Religion has no English labels, so the picker and setData always
                                // show religionStr.
                                religionIDList = religionID;
                                religionStr = religionName;
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (isDataListLoaded()){
                        onData.onData(null);
                    }
                }

                @Override
                public void onError() {
                    onData.onError();
                }
            });
        } else {
            try {
                populateReligion(new JSONArray(spApps.getString(SharedPref.RELIGION_LIST)), new OnResult() {
                    @Override
                    public void onResult(String[] religionID, String[] religionName, String[] religionNameEng) {

                        religionIDList = religionID;
                        religionStr = religionName;
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (isDataListLoaded()){
                onData.onData(null);
            }
        }

        if(spApps.getString(SharedPref.MARITAL_STATUS_LIST).equals("")){
            loadMaritalData(this, new OnData() {
                @Override
                public void onData(String string) {
                    spApps.setString(SharedPref.MARITAL_STATUS_LIST, string);
                    try {
                        populateMarital(new JSONArray(string), new OnResult() {
                            @Override
                            public void onResult(String[] maritalStatusIDList, String[] maritalStatusName, String[] maritalStatusNameEng) throws JSONException {
                                // Marital status keeps both languages, and setData and the picker
                                // choose between them with isLangIndo.
                                maritalStatusStr = maritalStatusName;
                                maritalStatusStrEng = maritalStatusNameEng;
                                maritalIDList = maritalStatusIDList;
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (isDataListLoaded()){
                        onData.onData(null);
                    }
                }

                @Override
                public void onError() {
                    onData.onError();
                }
            });
        } else {
            try {
                populateMarital(new JSONArray(spApps.getString(SharedPref.MARITAL_STATUS_LIST)), new OnResult() {
                    @Override
                    public void onResult(String[] maritalStatusIDList, String[] maritalStatusName, String[] maritalStatusNameEng) throws JSONException {
                        maritalStatusStr = maritalStatusName;
                        maritalStatusStrEng = maritalStatusNameEng;
                        maritalIDList = maritalStatusIDList;
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (isDataListLoaded()){
                onData.onData(null);
            }
        }

        if(spApps.getString(SharedPref.LIFE_STATUS_LIST).equals("")){
            loadLiveStatusData(this, new OnData() {
                @Override
                public void onData(String string) {
                    spApps.setString(SharedPref.LIFE_STATUS_LIST, string);
                    try {
                        populateLifeStatus(new JSONArray(string), new OnResultLifeStatus() {
                            @Override
                            public void onResult(String[] liveStatusIDList, String[] liveStatusName, String[] liveStatusNameEng,
                                                 String[] occupationVisible, String[] instanceVisible) throws JSONException {
                                liveStatusStr = liveStatusName;
                                liveStatusStrEng = liveStatusNameEng;
                                // Qualified with ProfileUser1.this because the parameter of the
                                // same name hides the field.
                                ProfileUser1.this.liveStatusIDList = liveStatusIDList;

                                // The visibility flags travel with the life-status arrays, so the
                                // same index selects a label and its two flags.
                                occupationVisibleStr = occupationVisible;
                                instanceVisibleStr = instanceVisible;
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (isDataListLoaded()){
                        onData.onData(null);
                    }
                }

                @Override
                public void onError() {
                    onData.onError();
                }
            });
        } else {
            try {
                populateLifeStatus(new JSONArray(spApps.getString(SharedPref.LIFE_STATUS_LIST)), new OnResultLifeStatus() {
                    @Override
                    public void onResult(String[] liveStatusIDList, String[] liveStatusName, String[] liveStatusNameEng,
                                         String[] occupationVisible, String[] instanceVisible) throws JSONException {
                        liveStatusStr = liveStatusName;
                        liveStatusStrEng = liveStatusNameEng;
                        ProfileUser1.this.liveStatusIDList = liveStatusIDList;

                        occupationVisibleStr = occupationVisible;
                        instanceVisibleStr = instanceVisible;
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (isDataListLoaded()){
                onData.onData(null);
            }
        }

        if (spApps.getString(SharedPref.OCCUPATION_LIST).equals("")){
            loadOccupationData(new OnData() {
                @Override
                public void onData(String string) {
                    spApps.setString(SharedPref.OCCUPATION_LIST, string);
                    try {
                        // populateOccupation writes the fields itself, unlike the static parsers
                        // that return arrays through a callback.
                        populateOccupation(new JSONArray(string));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (isDataListLoaded()){
                        onData.onData(null);
                    }
                }

                @Override
                public void onError() {
                    onData.onError();
                }
            });
        } else {
            try {
                populateOccupation(new JSONArray(spApps.getString(SharedPref.OCCUPATION_LIST)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (isDataListLoaded()){
                onData.onData(null);
            }
        }

        if (spApps.getString(SharedPref.INCOME_LIST).equals("")){
            loadIncomeData(new OnData() {
                @Override
                public void onData(String string) {
                    spApps.setString(SharedPref.INCOME_LIST, string);
                    try {
                        // Income uses the same flow as occupation: an instance method that fills
                        // incomeStr, incomeStrEng and incomeIDList directly.
                        populateIncome(new JSONArray(string));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (isDataListLoaded()){
                        onData.onData(null);
                    }
                }

                @Override
                public void onError() {
                    onData.onError();
                }
            });
        } else {
            try {
                populateIncome(new JSONArray(spApps.getString(SharedPref.INCOME_LIST)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (isDataListLoaded()){
                onData.onData(null);
            }
        }
    }

    /**
     * Checks only the stored strings, not the parsed arrays. A cached list that failed to parse
     * still counts as loaded.
     */
    private boolean isDataListLoaded(){
        return !spApps.getString(SharedPref.BLOOD_TYPE_LIST).equals("") &&
                !spApps.getString(SharedPref.RELIGION_LIST).equals("") &&
                !spApps.getString(SharedPref.MARITAL_STATUS_LIST).equals("") &&
                !spApps.getString(SharedPref.LIFE_STATUS_LIST).equals("") &&
                !spApps.getString(SharedPref.OCCUPATION_LIST).equals("") &&
                !spApps.getString(SharedPref.INCOME_LIST).equals("");
    }

    /**
     * Builds three parallel lists from the income JSON array. All three reads happen before any
     * add, so an entry missing any key is skipped in all lists at once and positions stay aligned.
     * For example, an entry without "penghasilan_eng" adds nothing.
     */
    private void populateIncome(JSONArray jsonArray) {
        ArrayList<String> incomeID = new ArrayList<>();
        ArrayList<String> incomeName = new ArrayList<>();
        ArrayList<String> incomeNameEng = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject object    = jsonArray.getJSONObject(i);
                // The numeric ID is stored as text. getIncomeInt parses it back for comparison,
                // and sendData sends it as text.
                String id   = String.valueOf(object.getInt("id_penghasilan"));
                String name = object.getString("penghasilan");
                String nameEng = object.getString("penghasilan_eng");

                incomeName.add(name);
                incomeNameEng.add(nameEng);
                incomeID.add(id);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // incomeStr, incomeStrEng and incomeIDList are replaced together, so their lengths match.
        incomeStrEng = StaticArray.getStringArray(incomeNameEng);
        incomeStr = StaticArray.getStringArray(incomeName);
        incomeIDList = StaticArray.getStringArray(incomeID);
    }

    /**
     * GETs the income list. On success it passes the "data" array serialized to a string, which
     * the caller caches and parses. When success is false it shows the server message in the
     * current language and reports an error.
     */
    private void loadIncomeData(OnData onData) {
        String url = "https://id2.isn-speed.com/Get_Penghasilan_List";
        StringRequestMethod requestMethod = new StringRequestMethod(this, url, "GET");
        requestMethod.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    boolean success = object.getBoolean("success");

                    if (success){
                        JSONArray jsonArray = object.getJSONArray("data");
                        // The array is passed on as a string so the caller can save that exact
                        // text in SharedPref.
                        onData.onData(jsonArray.toString(0));
                    } else {
                        Toast.makeText(ProfileUser1.this, (isLangIndo) ?
                                object.getString("message") : object.getString("messageEng"), Toast.LENGTH_SHORT).show();
                        onData.onError();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                onData.onError();
            }
        });
        requestMethod.call();
    }

    /**
     * Same alignment rule as populateIncome. Each entry needs "_pekerjaanID", "_pekerjaan" and
     * "_pekerjaan_eng" before anything is added, so the three occupation arrays stay parallel.
     */
    private void populateOccupation(JSONArray jsonArray) {
        ArrayList<String> occupationID = new ArrayList<>();
        ArrayList<String> occupationName = new ArrayList<>();
        ArrayList<String> occupationNameEng = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject object    = jsonArray.getJSONObject(i);
                String id   = String.valueOf(object.getInt("_pekerjaanID"));
                String name = object.getString("_pekerjaan");
                String nameEng = object.getString("_pekerjaan_eng");

                occupationName.add(name);
                occupationNameEng.add(nameEng);
                occupationID.add(id);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        occupationStrEng = StaticArray.getStringArray(occupationNameEng);
        occupationStr = StaticArray.getStringArray(occupationName);
        occupationIDList = StaticArray.getStringArray(occupationID);
    }

    /**
     * Static, so other screens can call it with their own Context. It hands the "data" array as
     * text to onData, and a Volley error goes to onError.
     */
    public static void loadBloodTypeData(Context context, OnData onData){
        String url = "https://id2.isn-speed.com/Get_Darah";
        StringRequestMethod requestMethod = new StringRequestMethod(context, url, "GET");
        requestMethod.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray jsonArray = object.getJSONArray("data");
                    onData.onData(jsonArray.toString(0));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                onData.onError();
            }
        });

        requestMethod.call();
    }

    /**
     * Parses the blood-type list into IDs and names. There is no English list, so the third
     * argument to onResult is null and callers must not read it. It declares JSONException only
     * because OnResult.onResult may throw it.
     */
    public static void populateBloodTypeData(JSONArray jsonArray, OnResult onResult) throws JSONException {
        ArrayList<String> bloodID = new ArrayList<>();
        ArrayList<String> bloodName = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject object    = jsonArray.getJSONObject(i);
                // Both reads come before the adds, so a bad entry is dropped from both lists and
                // the ID and name arrays stay aligned.
                String id   = String.valueOf(object.getInt("id_golongan"));
                String name = object.getString("golongan");

                bloodID.add(id);
                bloodName.add(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String[] bloodIDArray = StaticArray.getStringArray(bloodID);
        String[] bloodNameArray = StaticArray.getStringArray(bloodName);
        onResult.onResult(bloodIDArray, bloodNameArray, null);
    }

    /**
     * POSTs a JSON body holding the user ID and returns the "data" array as text. The body is
     * built by string concatenation, so userID is inserted as is.
     */
    private void loadOccupationData(OnData onData) {
        String myJsonString = "{\"id\":\"" + userID + "\"}";
        String url = "https://id2.isn-speed.com/list_pekerjaan";
        StringRequestMethod requestMethod = new StringRequestMethod(this, url, "POST", myJsonString);
        requestMethod.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                try {
                    JSONObject object = new JSONObject(response);

                    JSONArray jsonArray = object.getJSONArray("data");
                    onData.onData(jsonArray.toString(0));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                onData.onError();
            }
        });

        requestMethod.call();
    }

    /**
     * Static fetch of the life-status list. It gives the "data" array text on success and calls
     * onError when success is false or Volley fails.
     */
    public static void loadLiveStatusData(Context context, OnData onData) {
        String url = "https://id2.isn-speed.com/Get_Life_Status";
        StringRequestMethod requestMethod = new StringRequestMethod(context, url, "GET");
        requestMethod.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    boolean success = object.getBoolean("success");
                    if (success) {
                        JSONArray jsonArray = object.getJSONArray("data");
                        onData.onData(jsonArray.toString(0));
                    } else {
                        onData.onError();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                onData.onError();
            }
        });

        requestMethod.call();
    }

    /**
     * Parses life statuses into five arrays. The two flags become the strings "true" or "false":
     * "true" only when the key exists and its integer value is 1. For example, {"pilih_kerja":1}
     * gives "true", while a missing key or 0 gives "false". updateViewOccupationForm and
     * updateViewInstanceForm read them back with Boolean.parseBoolean.
     */
    public static void populateLifeStatus(JSONArray jsonArray, OnResultLifeStatus onResult) throws JSONException {
        ArrayList<String> liveStatusID = new ArrayList<>();
        ArrayList<String> liveStatusName = new ArrayList<>();
        ArrayList<String> liveStatusNameEng = new ArrayList<>();
        ArrayList<String> occupationVisible = new ArrayList<>();
        ArrayList<String> instanceVisible = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject object    = jsonArray.getJSONObject(i);
                String id   = String.valueOf(object.getInt("id_life_status"));
                String name = object.getString("life_status");
                String nameEng = object.getString("life_status_eng");

                liveStatusName.add(name);
                liveStatusNameEng.add(nameEng);
                liveStatusID.add(id);
                occupationVisible.add((object.has("pilih_kerja") && object.getInt("pilih_kerja") == 1)
                        ? "true" : "false");
                instanceVisible.add((object.has("isi_institusi") && object.getInt("isi_institusi") == 1)
                        ? "true" : "false");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String[] liveStatusIDArray = StaticArray.getStringArray(liveStatusID);
        String[] liveStatusNameArray = StaticArray.getStringArray(liveStatusName);
        String[] liveStatusNameEngArray = StaticArray.getStringArray(liveStatusNameEng);
        String[] occupationVisibleArray = StaticArray.getStringArray(occupationVisible);
        String[] instanceVisibleArray = StaticArray.getStringArray(instanceVisible);

        // All five arrays are passed together so the caller can store them side by side, indexed
        // the same way.
        onResult.onResult(liveStatusIDArray, liveStatusNameArray, liveStatusNameEngArray,
                occupationVisibleArray, instanceVisibleArray);
    }

    /**
     * Static fetch of the marital-status list, with the same success check and callback contract
     * as loadLiveStatusData.
     */
    public static void loadMaritalData(Context context, OnData onData) {
        String url = "https://id2.isn-speed.com/Get_Marital_Status";
        StringRequestMethod requestMethod =  new StringRequestMethod(context, url, "GET");
        requestMethod.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    boolean success = object.getBoolean("success");
                    if (success) {
                        JSONArray jsonArray = object.getJSONArray("data");
                        onData.onData(jsonArray.toString(0));
                    } else {
                        onData.onError();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                onData.onError();
            }
        });

        requestMethod.call();
    }

    /**
     * Parses the marital-status entries into ID, local name and English name arrays and returns
     * them through onResult in that order.
     */
    public static void populateMarital(JSONArray jsonArray, OnResult onResult) throws JSONException {
        ArrayList<String> maritalStatusID = new ArrayList<>();
        ArrayList<String> maritalStatusName = new ArrayList<>();
        ArrayList<String> maritalStatusNameEng = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject object    = jsonArray.getJSONObject(i);
                String id   = String.valueOf(object.getInt("id_life_status"));
                String name = object.getString("marital_status");
                String nameEng = object.getString("marital_status_eng");

                maritalStatusName.add(name);
                maritalStatusNameEng.add(nameEng);
                maritalStatusID.add(id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String[] maritalStatusIDList = StaticArray.getStringArray(maritalStatusID);
        String[] maritalStatusNameArray = StaticArray.getStringArray(maritalStatusName);
        String[] maritalStatusNameEngArray = StaticArray.getStringArray(maritalStatusNameEng);

        onResult.onResult(maritalStatusIDList, maritalStatusNameArray, maritalStatusNameEngArray);
    }

    /**
     * Static fetch of the religion list. getAgamaName and checkAllListData both use it.
     */
    public static void loadReligionData(Context context, OnData onData) {
        String url = "https://id2.isn-speed.com/Get_Agama";
        StringRequestMethod requestMethod =  new StringRequestMethod(context, url, "GET");
        requestMethod.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    boolean success = object.getBoolean("success");
                    if (success) {
                        JSONArray jsonArray = object.getJSONArray("data");
                        onData.onData(jsonArray.toString(0));
                    } else {
                        onData.onError();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                onData.onError();
            }
        });

        requestMethod.call();
    }

    /**
     * Builds religion IDs and names only. As with blood type, the English argument to onResult is
     * null.
     */
    public static void populateReligion(JSONArray jsonArray, OnResult onResult) throws JSONException {
        ArrayList<String> religionName = new ArrayList<>();
        ArrayList<String> religionID = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject object    = jsonArray.getJSONObject(i);
                String id   = String.valueOf(object.getInt("id_agama"));
                String name = object.getString("agama");

                religionName.add(name);
                religionID.add(id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String[] religionIDList = StaticArray.getStringArray(religionID);
        // These locals hide the fields of the same name. The fields are set only by the caller's
        // onResult.
        String[] religionStr = StaticArray.getStringArray(religionName);

        onResult.onResult(religionIDList, religionStr, null);
    }

    /**
     * GETs the profile for userID and reads the first element of "data" into the fields. It must
     * run only after checkAllListData has filled the ID arrays, because each ID is turned into an
     * array position here. Any ID not in its list becomes -1, shows as blank and must be picked
     * again before saving.
     */
    private void loadData(OnData onData) {
        String url = "https://id2.isn-speed.com/Get_Data_Profile/"+userID;
        StringRequestMethod requestMethod =  new StringRequestMethod(this, url, "GET");
        requestMethod.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    boolean success = object.getBoolean("success");
                    if (success){
                        JSONArray jsonArray = object.getJSONArray("data");
                        if (jsonArray.length() > 0){
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            name = jsonObject.getString("nama");
                            genderInt = jsonObject.getInt("id_kelamin");
                            bornPlace = jsonObject.getString("tempat_lahir");
                            birthDate = jsonObject.getString("tgl_lahir");
                            // An empty date or "0000-00-00" means no date and stays "". Any other
                            // value is reformatted from DEFAULT_DATE_FORMAT0 to
                            // DEFAULT_DATE_FORMAT2, the display format sendData converts back
                            // from.
                            birthDate = (birthDate.equals("") || birthDate.equals("0000-00-00")) ? "" : StaticTime.formatDateFromString(
                                    StaticTime.DEFAULT_DATE_FORMAT0, StaticTime.DEFAULT_DATE_FORMAT2,
                                    birthDate);
                            phoneNumber = jsonObject.getString("hp");
                            waNumber = jsonObject.getString("wa");
                            // getReligionInt takes the ID first and the array second, the reverse
                            // of the other lookups.
                            religionInt = getReligionInt(jsonObject.getInt("id_agama"), religionIDList);
                            bloodTypeInt = getBloodTypeInt(bloodTypeIDList, jsonObject.getInt("id_darah"));
                            maritalStsInt = getMaritalStsInt(maritalIDList, jsonObject.getInt("id_kawin"));
                            liveStatusInt = getLiveStatusInt(liveStatusIDList, jsonObject.getInt("id_life_status"));
                            // Occupation and income are optional in the response, and -1 is used
                            // when the key is absent.
                            occupationInt = (jsonObject.has("id_pekerjaan")) ?
                                    getOccupationInt(occupationIDList, jsonObject.getInt("id_pekerjaan")) : -1;
                            // optString gives an empty string when "instansi" is missing, so
                            // updateViewInstanceForm never writes null into the field.
                            occupationInstanceName = jsonObject.optString("instansi");
                            incomeInt = (jsonObject.has("id_income")) ?
                                    (getIncomeInt(jsonObject.getInt("id_income"))) : -1;
                            // Newlines become <br> because setData renders cvStr with
                            // Html.fromHtml, which would otherwise merge the lines.
                            cvStr = (jsonObject.has("cv")) ?
                                    (jsonObject.getString("cv").replaceAll("\n", "<br>")) : "";
                            // The template comes from the top-level response object, not from the
                            // profile row.
                            templateCV = (object.has("template_cv")) ?
                                    object.getString("template_cv") : "";

                            // The success callback is guarded against null. The error paths call
                            // onData directly.
                            if (onData != null){
                                onData.onData(response);
                            }
                        } else {
                            // A successful response with an empty "data" array is treated as a
                            // failure, and the server message is shown.
                            onData.onError();
                            Toast.makeText(ProfileUser1.this, (isLangIndo) ?
                                    object.getString("message") : object.getString("messageEng"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ProfileUser1.this, (isLangIndo) ?
                                object.getString("message") : object.getString("messageEng"), Toast.LENGTH_SHORT).show();
                        onData.onError();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed or incomplete row reports an error, so the caller still
                    // dismisses the loader and shows an empty form.
                    onData.onError();
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                onData.onError();
            }
        });

        requestMethod.call();
    }

    /**
     * Linear search for the position of an income ID. For example, with incomeIDList {"3","5","8"}
     * and idIncome 5, it returns 1. A missing ID returns -1.
     */
    private int getIncomeInt(int idIncome){
        for (int i = 0; i < incomeIDList.length; i++) {
            if(idIncome == Integer.parseInt(incomeIDList[i])){
                return i;
            }
        }

        return -1;
    }

    /**
     * Same search over a given ID array: the first position whose parsed value equals
     * idOccupation, or -1.
     */
    public static int getOccupationInt(String[] occupationID, int idOccupation){
        for (int i = 0; i < occupationID.length; i++) {
            if(idOccupation == Integer.parseInt(occupationID[i])){
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns the position of idLiveStatus in liveStatusID, or -1. That position also selects the
     * visibility flags.
     */
    public static int getLiveStatusInt(String[] liveStatusID, int idLiveStatus){
        for (int i = 0; i < liveStatusID.length; i++) {
            if (idLiveStatus == Integer.parseInt(liveStatusID[i])){
                return i;
            }
        }
        return -1;
    }

    /**
     * Note the argument order: ID first, then the array. getAgamaName uses it too, and the result
     * is a position in the religion arrays or -1.
     */
    public static int getReligionInt(int idReligion, String[] religionID){
        for (int i = 0; i < religionID.length; i++) {
            if(idReligion == Integer.parseInt(religionID[i])){
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns the position of idBloodType in bloodID, or -1 when it is absent.
     */
    public static int getBloodTypeInt(String[] bloodID, int idBloodType){
        for (int i = 0; i < bloodID.length; i++) {
            if(idBloodType == Integer.parseInt(bloodID[i])){
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns the position of idMaritalSts in maritalStsID, or -1 when it is absent.
     */
    public static int getMaritalStsInt(String[] maritalStsID, int idMaritalSts){
        for (int i = 0; i < maritalStsID.length; i++) {
            if(idMaritalSts == Integer.parseInt(maritalStsID[i])){
                return i;
            }
        }

        return -1;
    }

    /**
     * Copies the loaded fields into the views. Every indexed label uses the index only when it is
     * above -1, so an unmatched or missing value shows empty text instead of reading an array.
     */
    private void setData() {
        edName.setText(name);
        tvGender.setText((genderInt > -1) ? genderStr[genderInt] : "");
        edBornPlace.setText(bornPlace);
        tvBirthDate.setText(birthDate);
        edPhone.setText(phoneNumber);
        edWaNumber.setText(waNumber);

        String religion = (religionInt > -1) ? religionStr[religionInt] : "";
        // The religion name is written to the user prefs here, on display, before any save.
        sharedPref.setString(SharedPref.TAG_RELIGION_NAME, religion);
        tvReligion.setText(religion);
        tvBloodType.setText((bloodTypeInt > -1) ? bloodTypeStr[bloodTypeInt] : "");
        // The index selects the same entry in either language array, so switching language keeps
        // the choice.
        tvMaritalSts.setText((maritalStsInt > -1) ?
                ((isLangIndo) ? maritalStatusStr[maritalStsInt] : maritalStatusStrEng[maritalStsInt]) : "");
        tvLiveStatus.setText((liveStatusInt > -1) ?
                ((isLangIndo) ? liveStatusStr[liveStatusInt] : liveStatusStrEng[liveStatusInt]) : "");
        tvIncome.setText((incomeInt > -1) ?
                ((isLangIndo) ? incomeStr[incomeInt] : incomeStrEng[incomeInt]) : "");
        // FROM_HTML_MODE_COMPACT needs API 24 or newer. Older devices use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            edCV.setText(Html.fromHtml(cvStr, Html.FROM_HTML_MODE_COMPACT));
        } else {
            edCV.setText(Html.fromHtml(cvStr));
        }

        // updateViewOccupationForm may already call updateViewInstanceForm. The second call makes
        // sure the instance form is updated even when the occupation form is hidden.
        updateViewOccupationForm();
        updateViewInstanceForm();

        // The hint shows whenever highlighting is requested. The field error is added only when a
        // life status is known.
        if (highLightInstitution){
            ((TextView) findViewById(R.id.tv_lifestatus_hint)).setVisibility(View.VISIBLE);

            if (liveStatusInt > -1){
                // Looked up again because edOccupationInstance is still null if
                // updateViewInstanceForm kept the instance form hidden.
                edOccupationInstance = findViewById(R.id.ed_instanceName);
                edOccupationInstance.setError(getString(R.string.file_issue_hint));
                edOccupationInstance.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The first edit clears the highlight error, so it shows only until the
                        // user starts typing.
                        edOccupationInstance.setError(null);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
            }
        }
    }

    /**
     * Binds all views and picker listeners. Each picker opens with the current index pre-selected
     * and writes the chosen index back only on OK. Cancel leaves the previous value. The label
     * arrays are read at click time, so a picker shows whatever checkAllListData has parsed by
     * then.
     */
    private void initLayout() {
        edName = findViewById(R.id.edtName);
        tvGender = findViewById(R.id.tv_gender);
        tvGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only genderInt changes here. The visible text is presumably updated by
                // SimpleMenu through the passed view, since no listener sets it.
                SimpleMenu.singleChoice(ProfileUser1.this, tvGender, getString(R.string.choose), genderStr, genderInt,
                        new SimpleMenu.ChooserBuilderListener() {
                            @Override
                            public void onOK(int which) {
                                genderInt = which;
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }
        });

        edBornPlace = findViewById(R.id.edtBornIn);
        tvBirthDate = findViewById(R.id.tvBirthDate);
        tvBirthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the date picker bound to tvBirthDate with the pattern dd-MM-yyyy. doSave
                // and sendData later read the date back from that view's text.
                new DateSelect2TxView(ProfileUser1.this, tvBirthDate, "dd-MM-yyyy",
                        -1, true, null);
            }
        });
        edPhone = findViewById(R.id.ed_phone);
        edWaNumber = findViewById(R.id.ed_wa);
        tvReligion = findViewById(R.id.tv_agama);
        tvReligion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleMenu.singleChoice(ProfileUser1.this, tvReligion, getString(R.string.choose),
                        religionStr, religionInt,
                        new SimpleMenu.ChooserBuilderListener() {
                            @Override
                            public void onOK(int which) {
                                religionInt = which;
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }
        });
        tvBloodType = findViewById(R.id.tv_bloodtype);
        tvBloodType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleMenu.singleChoice(ProfileUser1.this, tvBloodType, getString(R.string.choose),
                        bloodTypeStr, bloodTypeInt,
                        new SimpleMenu.ChooserBuilderListener() {
                            @Override
                            public void onOK(int which) {
                                bloodTypeInt = which;
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }
        });
        tvMaritalSts = findViewById(R.id.tv_maritalStatus);
        tvMaritalSts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The language array is chosen each time the picker opens, matching how setData
                // picks labels.
                SimpleMenu.singleChoice(ProfileUser1.this, tvMaritalSts, getString(R.string.choose),
                        ((isLangIndo) ? maritalStatusStr : maritalStatusStrEng),
                        maritalStsInt,
                        new SimpleMenu.ChooserBuilderListener() {
                            @Override
                            public void onOK(int which) {
                                maritalStsInt = which;
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }
        });
        tvLiveStatus = findViewById(R.id.tv_lifestatus);
        tvLiveStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleMenu.singleChoice(ProfileUser1.this, tvLiveStatus, getString(R.string.choose),
                        ((isLangIndo) ? liveStatusStr : liveStatusStrEng),
                        liveStatusInt,
                        new SimpleMenu.ChooserBuilderListener() {
                            @Override
                            public void onOK(int which) {
                                // Changing the life status re-evaluates both dependent forms at
                                // once, so the flags doSave checks match the new status.
                                liveStatusInt = which;
                                updateViewOccupationForm();
                                updateViewInstanceForm();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }
        });
        tvIncome = findViewById(R.id.tv_income);
        tvIncome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleMenu.singleChoice(ProfileUser1.this, tvIncome, getString(R.string.choose),
                        ((isLangIndo) ? incomeStr : incomeStrEng),
                        incomeInt,
                        new SimpleMenu.ChooserBuilderListener() {
                            @Override
                            public void onOK(int which) {
                                // The income index is later turned into an ID through incomeIDList
                                // in sendData.
                                incomeInt = which;
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }
        });
        ((TextView) findViewById(R.id.tv_cv_template)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Replaces the CV text with the rendered template, discarding anything typed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        edCV.setText(Html.fromHtml(templateCV, Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        edCV.setText(Html.fromHtml(templateCV));
                    }
                }
            });
        // Bound after the template listener is registered. That listener reads edCV only when
        // clicked, by which time this line has run.
        edCV = findViewById(R.id.ed_cv);
        // Starts empty. setData fills it with the loaded CV.
        edCV.setText("");

        ((TextView) findViewById(R.id.tvSave)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSave();
            }
        });
    }

    /**
     * Checks the form in a fixed order and stops at the first problem with a toast. It calls
     * sendData only when every required choice has an index of 0 or more and every required text
     * field is non-blank.
     */
    private void doSave() {
        if (edName.getText().toString().trim().equals("")){
            Toast.makeText(this, getString(R.string.please_fill_name), Toast.LENGTH_SHORT).show();
            return;
        }
        // The name is written back through Misc.removeWhiteSpace before the other checks, and
        // sendData and saveLocalData read that value.
        edName.setText(Misc.removeWhiteSpace(edName.getText().toString()));

        if (genderInt < 0){
            Toast.makeText(this, getString(R.string.please_choose_gender), Toast.LENGTH_SHORT).show();
            return;
        }
        if (edBornPlace.getText().toString().trim().equals("")){
            Toast.makeText(this, getString(R.string.please_fill_birth_place), Toast.LENGTH_SHORT).show();
            return;
        }
        // Not trimmed, because the picker is the only writer of this view.
        if (tvBirthDate.getText().toString().equals("")){
            Toast.makeText(this, getString(R.string.please_choose_birth), Toast.LENGTH_SHORT).show();
            return;
        }
        if (edPhone.getText().toString().trim().equals("")){
            Toast.makeText(this, getString(R.string.please_fill_mobile_phone), Toast.LENGTH_SHORT).show();
            return;
        }
        if (edWaNumber.getText().toString().trim().equals("")){
            Toast.makeText(this, getString(R.string.please_fill_whatsapp_no), Toast.LENGTH_SHORT).show();
            return;
        }
        if (religionInt < 0){
            Toast.makeText(this, getString(R.string.please_choose_religion), Toast.LENGTH_SHORT).show();
            return;
        }
        if (bloodTypeInt < 0){
            Toast.makeText(this, getString(R.string.please_choose_bloodtype), Toast.LENGTH_SHORT).show();
            return;
        }
        if (maritalStsInt < 0){
            Toast.makeText(this, getString(R.string.please_choose_marital_status), Toast.LENGTH_SHORT).show();
            return;
        }
        if (liveStatusInt < 0){
            Toast.makeText(this, getString(R.string.please_choose_life_status), Toast.LENGTH_SHORT).show();
            return;
        }
        // Occupation is required only while its form is visible for the chosen life status.
        if (occupationVisible && occupationInt < 0){
            Toast.makeText(this, getString(R.string.please_choose_occupation), Toast.LENGTH_SHORT).show();
            return;
        }
        // Same rule for the institution name, which is checked only when the instance form is
        // shown.
        if (occupationInstanceVisible && edOccupationInstance.getText().toString().trim().equals("")){
            Toast.makeText(this, getString(R.string.please_fill_instance_name), Toast.LENGTH_SHORT).show();
            return;
        }
        if (incomeInt < 0){
            Toast.makeText(this, getString(R.string.please_choose_income), Toast.LENGTH_SHORT).show();
            return;
        }
        // The template is rendered the same way the template button renders it, so a CV left
        // exactly as the template fills it counts as no CV and is rejected.
        String renderedTemplate = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ?
                Html.fromHtml(templateCV, Html.FROM_HTML_MODE_COMPACT).toString() : Html.fromHtml(templateCV).toString();
        if (edCV.getText().toString().equals("") || edCV.getText().toString().equals(renderedTemplate)){
            Toast.makeText(this, getString(R.string.please_add_cv), Toast.LENGTH_SHORT).show();
            return;
        }

        sendData();
    }

    /**
     * Each of these getters maps a picker index to its server ID and expects an index of 0 or more
     * within the list.
     */
    private String getOccupationID(int i) {
        return occupationIDList[i];
    }

    private String getLiveStatusID(int i) {
        return liveStatusIDList[i];
    }

    private String getMaritalStatusID(int i) {
        return maritalIDList[i];
    }

    private String getIncomeID(int i) {
        return incomeIDList[i];
    }

    /**
     * Builds the update body from the checked indexes and view texts and POSTs it. On success it
     * saves some values locally and finishes. On a server failure it shows the localized message
     * and keeps the screen open so the user can retry.
     */
    private void sendData() {
        String occupationID = "", maritalStatIDStr = "", occupationInstance = "", incomeIDStr = "";
        // Occupation is sent as "" when none is chosen. An index kept from before the form was
        // hidden is still sent.
        occupationID = (occupationInt >= 0) ? getOccupationID(occupationInt) : "";
        maritalStatIDStr = getMaritalStatusID(maritalStsInt);
        // Instance text is sent only while its form is visible, otherwise "".
        occupationInstance = (occupationInstanceVisible) ? edOccupationInstance.getText().toString() : "";
        incomeIDStr = getIncomeID(incomeInt);

        LoaderView lv = new LoaderView(this);

        JSONObject object = new JSONObject();
        try {
            object.put("id_user", userID);
            object.put("nama", edName.getText().toString());
            // Gender is sent as the local array index, since there is no gender ID list.
            object.put("id_kelamin", genderInt);
            object.put("tempat_lahir", edBornPlace.getText().toString());
            // Turns the display date back into yyyy-MM-dd, the reverse of the conversion in
            // loadData.
            object.put("tgl_lahir", StaticTime.formatDateFromString(StaticTime.DEFAULT_DATE_FORMAT2,
                    "yyyy-MM-dd", tvBirthDate.getText().toString()));
            object.put("id_agama", religionIDList[religionInt]);
            object.put("id_darah", bloodTypeIDList[bloodTypeInt]);
            object.put("hp", edPhone.getText().toString().trim());
            object.put("wa", edWaNumber.getText().toString().trim());
            object.put("id_life_status", getLiveStatusID(liveStatusInt));
            object.put("id_pekerjaan", occupationID);
            object.put("instansi", occupationInstance);
            object.put("id_kawin", maritalStatIDStr);
            object.put("id_income", incomeIDStr);
            // The CV goes out as the plain text of the EditText, with real newlines. loadData
            // turns those back into <br> on the next load.
            object.put("cv", edCV.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = "https://id2.isn-speed.com/Update_Profile";
        StringRequestMethod requestMethod =  new StringRequestMethod(this, url, "POST", object.toString());
        requestMethod.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                lv.dismiss();
                try {
                    JSONObject object = new JSONObject(response);
                    boolean success = object.getBoolean("success");

                    if (success){
                        // Local values are saved before completeIntent, because finish ends the
                        // activity.
                        saveLocalData();
                        completeIntent();
                    } else {
                        String msg = (isLangIndo) ? object.getString("message") : object.getString("messageEng");
                        Toast.makeText(ProfileUser1.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                lv.dismiss();
                // A network failure keeps the screen and its input so saving can be retried.
                Toast.makeText(ProfileUser1.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
            }
        });

        requestMethod.call();
    }

    /**
     * Mirrors part of the saved profile into the user prefs. Gender is stored as its index, the
     * birth date in display format, and religion as both its ID and its shown name.
     */
    private void saveLocalData() {
        sharedPref.setString(SharedPref.TAG_USERNAME, edName.getText().toString().trim());
        sharedPref.setString(SharedPref.TAG_GENDER, String.valueOf(genderInt));
        sharedPref.setString(SharedPref.TAG_TEMPAT_LAHIR, edBornPlace.getText().toString().trim());
        sharedPref.setString(SharedPref.TAG_TGL_LAHIR, tvBirthDate.getText().toString());
        sharedPref.setString(SharedPref.TAG_TELEPON, edPhone.getText().toString().trim());
        sharedPref.setString(SharedPref.TAG_WA, edWaNumber.getText().toString().trim());
        sharedPref.setString(SharedPref.TAG_RELIGION_ID, religionIDList[religionInt]);
        sharedPref.setString(SharedPref.TAG_RELIGION_NAME, tvReligion.getText().toString().trim());
    }

    /**
     * Returns RESULT_OK with "changeData" set to true so the calling screen can tell that the
     * profile was saved.
     */
    private void completeIntent() {
        Intent i = new Intent();
        i.putExtra("changeData", true);
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Shows the occupation picker only when the chosen life status has its occupation flag. For
     * example, if liveStatusInt is 2 and occupationVisibleStr[2] is "true", the layout appears
     * with the current occupation label. It relies on the flag arrays being filled before
     * liveStatusInt is set.
     */
    private void updateViewOccupationForm(){
        LinearLayout layWork = findViewById(R.id.lay_work);
        occupationVisible = (liveStatusInt > -1 && Boolean.parseBoolean(occupationVisibleStr[liveStatusInt]));
        if (occupationVisible){
            // The instance form is refreshed here too, so both sections match the same status.
            updateViewInstanceForm();
            layWork.setVisibility(View.VISIBLE);

            final TextView tvOccupation = findViewById(R.id.tv_work);
            tvOccupation.setText((occupationInt > -1) ? ((isLangIndo) ? occupationStr[occupationInt] : occupationStrEng[occupationInt]) : "");
            // A new listener is set on every call, replacing the previous one, so only one picker
            // opens per tap.
            tvOccupation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SimpleMenu.singleChoice(ProfileUser1.this, tvOccupation, getString(R.string.choose),
                            ((isLangIndo) ? occupationStr : occupationStrEng),
                            occupationInt,
                            new SimpleMenu.ChooserBuilderListener() {
                                @Override
                                public void onOK(int which) {
                                    occupationInt = which;
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                }
            });
        } else {
            // Hiding the section does not reset occupationInt.
            layWork.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the institution field when the chosen life status has the instance flag, and records
     * that in occupationInstanceVisible for doSave and sendData.
     */
    private void updateViewInstanceForm(){
        LinearLayout layWorkPlace = findViewById(R.id.lay_work_place);
        occupationInstanceVisible = (liveStatusInt > -1 && Boolean.parseBoolean(instanceVisibleStr[liveStatusInt]));
        if (occupationInstanceVisible){
            layWorkPlace.setVisibility(View.VISIBLE);

            edOccupationInstance = findViewById(R.id.ed_instanceName);
            // Each call overwrites the field with the loaded server value, replacing any text
            // typed since.
            edOccupationInstance.setText(occupationInstanceName);
        } else {
            layWorkPlace.setVisibility(View.GONE);
        }
    }

    /**
     * Resolves a religion ID to its name using the cached list, fetching and caching it first if
     * the cache is empty. An unknown ID gives onData(""). Fetch and parse failures call
     * onError("").
     */
    public static void getAgamaName(Context context, int id, DataLogin.OnData onData){
        SharedPref spApps = new SharedPref(context, SharedPref.SHAREDPREF_APPS);
        if(spApps.getString(SharedPref.RELIGION_LIST).equals("")){
            loadReligionData(context, new OnData() {
                @Override
                public void onData(String string) {
                    spApps.setString(SharedPref.RELIGION_LIST, string);
                    try {
                        populateReligion(new JSONArray(spApps.getString(SharedPref.RELIGION_LIST)), new OnResult() {
                            @Override
                            public void onResult(String[] religionID, String[] religionName, String[] religionNameEng) {

                                // The same lookup runs in both branches, whether the list came
                                // from the network or the cache.
                                int i = getReligionInt(id, religionID);
                                if (i < 0) {
                                    onData.onData("");
                                } else {
                                    onData.onData(religionName[i]);
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onData.onError("");
                    }
                }

                @Override
                public void onError() {
                    onData.onError("");
                }
            });
        } else {
            try {
                populateReligion(new JSONArray(spApps.getString(SharedPref.RELIGION_LIST)), new OnResult() {
                    @Override
                    public void onResult(String[] religionID, String[] religionName, String[] religionNameEng) {

                        int i = getReligionInt(id, religionID);
                        if (i < 0) {
                            onData.onData("");
                        } else {
                            onData.onData(religionName[i]);
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                onData.onError("");
            }
        }
    }


    /**
     * Callback for the list loaders and loadData. onData carries the raw text (null in
     * checkAllListData's completion call), and onError carries nothing.
     */
    public interface OnData{
        void onData(String string);
        void onError();
    }

    /**
     * Shared by the blood-type, religion and marital parsers despite the parameter names. The
     * arrays are IDs, local names and English names, and the third may be null.
     */
    public interface OnResult{
        void onResult(String[] religionID, String[] religion, String[] religionNameEng) throws JSONException;
    }

    /**
     * Life-status result: IDs, local names, English names and the two flag arrays holding "true"
     * or "false", all at the same positions.
     */
    public interface OnResultLifeStatus{
        void onResult(String[] liveStatusID, String[] liveStatus, String[] liveStatusEng, String[] occupationVisible,
                      String[] instanceVisible) throws JSONException;
    }
}
