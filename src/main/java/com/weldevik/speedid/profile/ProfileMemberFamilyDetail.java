/*
 * Shows the detail profile of one family member. onCreate reads three identifiers from the
 * launching intent and the signed-in user's id, and it calls loadData only when all three
 * identifiers are non-empty; loadData issues a GET request built from them. The first record of a
 * successful response goes to populateData, which fills the text views, shows or hides optional
 * sections, loads the photo and places markers on two map fragments. Four coded fields (religion,
 * blood type, marital and life status) are resolved through lookup lists kept as raw JSON in the
 * app-level SharedPref; each list is fetched when absent and reused afterwards. initLayout binds
 * the views and spApp, so it must run before any response arrives; isLangIndo, set in onCreate,
 * picks Indonesian or English text throughout.
 */
package com.weldevik.speedid.profile;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.weldevik.speedid.R;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.modul.LanguageManager;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.utils.time.StaticTime;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileMemberFamilyDetail extends AppCompatActivity {
    /**
     * App-level preference store, opened on SHAREDPREF_APPS in initLayout, that caches the lookup
     * lists as raw JSON strings. It is a different store from the default SharedPref used in
     * onCreate for the user id.
     */
    SharedPref spApp;
    TextView tvRealName, tvProv, tvProvCur, tvKab, tvKabCur, tvKecamatan, tvKecamatanCur, tvDesa, tvDesaCur, tvStatusFamily,
            tvBirthDate, tvBirthPlace, tvGender, tvNIK, tvPhone, tvWA, tvPhoneTitle, tvLastDateUpdate, tvName, tvInitial, tvDesaAdatMipil,
            tvReligion, tvBloodType, tvMaritalStatus, tvEmail, tvLiveStatus, tvCitizenStatus, tvFromDate, tvToDate, tvNote,
            tvPurposes, tvIncome, tvOcc, tvWorkAddress, tvFamilyID, tvAddress, tvAddressCur, tvCV, tvDesaAdatCurr,
            tvFacebook, tvIG, tvTwitter;
    /**
     * populateData looks up the last-update and face icons again by id and works on those local
     * views; ivUserVerified is used through this field.
     */
    ImageView ivLastUpdate, ivFaceValid, ivUserVerified;
    /**
     * Either fragment is null when the layout has no fragment with that id; populateData checks
     * both before requesting a map.
     */
    SupportMapFragment map, mapCur;
    CircleImageView ivUser;
    /**
     * All four start empty so that onCreate can test for missing extras with equals(""). userID
     * comes from the default SharedPref; the other three come from intent extras.
     */
    String NIK = "", KK = "", userID = "", userIDTarget = "";
    /**
     * True when LanguageManager reports "in". It chooses between the Indonesian and English keys
     * and names read from the response and the lookup lists.
     */
    boolean isLangIndo = false;

    /**
     * Binds the toolbar, the app-level SharedPref and every view that the response will fill. It
     * must run after setContentView, because findViewById searches the inflated layout. It must
     * also run before loadData, whose callback writes to these fields.
     */
    private void initLayout() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back_white_24));
        // The toolbar's up arrow behaves like the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        spApp = new SharedPref(ProfileMemberFamilyDetail.this, SharedPref.SHAREDPREF_APPS);


        ivUser = findViewById(R.id.iv_account);

        tvName = findViewById(R.id.tv_name);
        tvRealName = findViewById(R.id.tv_full_name);
        tvEmail = findViewById(R.id.tv_email);
        tvProv = findViewById(R.id.tv_province);
        tvProvCur = findViewById(R.id.tv_province_current);
        tvKab = findViewById(R.id.tv_kab);
        tvKabCur = findViewById(R.id.tv_kabupaten_current);
        tvKecamatan = findViewById(R.id.tv_kecamatan);
        tvKecamatanCur = findViewById(R.id.tv_kecamatan_current);
        tvCitizenStatus = findViewById(R.id.tv_citizen_status);
        tvDesa = findViewById(R.id.tv_desa);
        tvDesaCur = findViewById(R.id.tv_desa_current);
        tvFamilyID = findViewById(R.id.tv_family_id);
        tvStatusFamily = findViewById(R.id.tv_status_family);
        tvLastDateUpdate = findViewById(R.id.tv_lastupdate);
        tvInitial = findViewById(R.id.tv_initial_account);
        tvNIK = findViewById(R.id.tv_nik);
        tvGender = findViewById(R.id.tv_gender);
        tvBirthDate = findViewById(R.id.tv_birth_date);
        tvBirthPlace = findViewById(R.id.tv_birth_place);
        tvPhone = findViewById(R.id.tv_phone);
        tvPhoneTitle = findViewById(R.id.tv_phone_title);
        tvWA = findViewById(R.id.tv_wa);
        tvReligion = findViewById(R.id.tv_religion);
        tvBloodType = findViewById(R.id.tv_gol_darah);
        tvMaritalStatus = findViewById(R.id.tv_marital_status);
        tvLiveStatus = findViewById(R.id.tv_life_status);
        tvIncome = findViewById(R.id.tv_income);
        tvCV = findViewById(R.id.tv_cv);
        tvOcc = findViewById(R.id.tv_occupation);
        tvWorkAddress = findViewById(R.id.tv_work_address);
        tvAddressCur = findViewById(R.id.tv_address_current);
        tvAddress = findViewById(R.id.tv_address);
        tvDesaAdatMipil = findViewById(R.id.tv_desa_Adat_mipil);
        tvDesaAdatCurr = findViewById(R.id.tv_desa_adat);
        tvPurposes = findViewById(R.id.tv_purposes);
        tvFromDate = findViewById(R.id.tv_from_date);
        tvToDate = findViewById(R.id.tv_to_date);
        tvNote = findViewById(R.id.tv_note);
        tvFacebook = findViewById(R.id.tv_facebook);
        tvIG = findViewById(R.id.tv_ig);
        tvTwitter = findViewById(R.id.tv_twitter);
        ivLastUpdate = findViewById(R.id.iv_last_update);
        ivFaceValid = findViewById(R.id.iv_face_valid);
        ivUserVerified = findViewById(R.id.iv_verified);

        // The cast yields null when no fragment with this id is present; populateData guards
        // against that.
        map = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        mapCur = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_current);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_family_member_detaill);

        // The default SharedPref holds the signed-in user's id; spApp is a different store, opened
        // later in initLayout.
        SharedPref sp = new SharedPref(this);
        userID = sp.getString(SharedPref.TAG_USERID);


        LanguageManager languageManager = new LanguageManager(ProfileMemberFamilyDetail.this);
        // Read once here. Responses that arrive later use this value even if the language setting
        // changes while the screen is open.
        isLangIndo = languageManager.getLanguage().equals("in");

        // initLayout must come before loadData so that the views and spApp exist when the response
        // is populated.
        initLayout();

        Bundle b = getIntent().getExtras();
        if (b != null) {
            NIK = b.getString("NIK", "");
            KK = b.getString("KK", "");
            userIDTarget = b.getString("USERID", "");
            // All three extras must be non-empty. If the extras bundle itself is null, nothing is
            // requested and no message is shown.
            if (!NIK.equals("") && !KK.equals("") && !userIDTarget.equals(""))
                loadData();
            else {
                /// something wrong
                Toast.makeText(this, getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
            }

        }


    }


    /**
     * Requests the member's detail as a GET whose path carries KK, userIDTarget, userID and NIK in
     * that order, each followed by a slash. The result is handled in the listener below.
     */
    private void loadData() {


        String url = "https://api.registry.example/Get_Data_Detail_Family/" + KK + "/" + userIDTarget + "/" + userID + "/" + NIK + "/";

        Log.e("URL", url);

        final StringRequestMethod stringRequestMethod = new StringRequestMethod(ProfileMemberFamilyDetail.this, url, "GET");
        stringRequestMethod.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                JSONObject jsonResponse = null;
                try {
                    jsonResponse = new JSONObject(response);
                    // A missing "success" key throws here and ends in the generic error toast.
                    boolean success = jsonResponse.getBoolean("success");
                    if (success) {
                        JSONArray jsonArrayData = jsonResponse.getJSONArray("data");
                        // Only the first record is used. An empty "data" array throws
                        // JSONException, which the catch below reports to the user with a
                        // message.
                        JSONObject d = jsonArrayData.getJSONObject(0);
                        // populateData also throws JSONException on any missing key. Views filled
                        // before the failing key keep their values, the rest stay empty, and the
                        // generic toast is shown.
                        populateData(d);
                    } else {
                        // On failure the server text is chosen by language: "message" for
                        // Indonesian, "messageEng" otherwise.
                        String msg = (isLangIndo) ? jsonResponse.getString("message") : jsonResponse.getString("messageEng");
                        Toast.makeText(ProfileMemberFamilyDetail.this, msg,
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ProfileMemberFamilyDetail.this, getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                // Network errors are logged and reported to the user with a message.
                Log.e("err", String.valueOf(error.getMessage()));
                Toast.makeText(ProfileMemberFamilyDetail.this, getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
            }
        });
        // Sends the request. Both callbacks run later, so loadData returns before any view is
        // filled.
        stringRequestMethod.call();
    }

    /**
     * Copies one response record onto the views. Plain fields use getString or getInt, so a
     * missing key throws JSONException out to loadData's catch and stops the remaining
     * assignments. Coded fields are resolved through the cached lookup lists. The two maps are
     * filled asynchronously once their GoogleMap is ready, after this method has returned.
     */
    private void populateData(final JSONObject d) throws JSONException {

        final ProgressBar pb = findViewById(R.id.loader_img);
        // The loader over the photo is hidden in both Picasso callbacks, so it disappears whether
        // the image loads or fails.
        pb.setVisibility(View.VISIBLE);

        // The placeholder shows until the image arrives and stays if loading fails; fit() scales
        // the image to ivUser's bounds.
        Picasso.get()
                .load(d.getString("profile_foto"))
                .placeholder(R.drawable.profile)
                .fit()
                .into(ivUser, new Callback() {
                    @Override
                    public void onSuccess() {
                        pb.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        pb.setVisibility(View.GONE);
                    }
                });

        // family_status_req 4 -> user has verified identity
        int familyStatusReq = d.getInt("family_status_req");
        // Any other value, including 0, hides the badge.
        if (familyStatusReq == 4) {
            ivUserVerified.setVisibility(View.VISIBLE);
        } else {
            ivUserVerified.setVisibility(View.GONE);
        }


        CircleImageView ivLastUpdate = findViewById(R.id.iv_last_update);

        // The same colour value is applied twice: to the photo with the flag true, and to the
        // separate last-update icon with false. What the flag changes is decided inside
        // ProfileMenu.
        ProfileMenu.setColorLastUpdate(ProfileMemberFamilyDetail.this, ivUser, d.getString("warna_lama_update"), true);
        ProfileMenu.setColorLastUpdate(ProfileMemberFamilyDetail.this, ivLastUpdate, d.getString("warna_lama_update"), false);

        ImageView ivFaceValid = findViewById(R.id.iv_face_valid);
        // The face check icon shows for any non-zero status and hides for 0.
        ivFaceValid.setVisibility((d.getInt("face_detector_status") == 0 ? View.GONE : View.VISIBLE));

        tvEmail.setText(d.getString("profile_email"));
        tvFamilyID.setText(d.getString("family_no_kk"));
        tvName.setText(d.getString("profile_nama"));
        tvRealName.setText(d.getString("family_nama"));
        LinearLayout layRegionOrigin = findViewById(R.id.lay_sub_region_origin);
        // A province text of "-" (any case) hides the whole origin-region block. The three
        // lower-level region texts are read only when the province text is not "-".
        if (!d.getString("family_prov_text").equalsIgnoreCase("-")) {
            layRegionOrigin.setVisibility(View.VISIBLE);
            tvProv.setText(d.getString("family_prov_text"));
            tvKab.setText(d.getString("family_kab_text"));
            tvKecamatan.setText(d.getString("family_kecamatan_text"));
            tvDesa.setText(d.getString("family_desa_text"));
            LinearLayout layDesaAdatMipil = findViewById(R.id.lay_desa_adat_mipil);

            // The desa adat row depends only on the key being present; an empty value still shows
            // the row, with blank text.
            if (d.has("family_desa_adat_text")) {
                layDesaAdatMipil.setVisibility(View.VISIBLE);
                tvDesaAdatMipil.setText(d.getString("family_desa_adat_text"));
            } else {
                layDesaAdatMipil.setVisibility(View.GONE);
            }
        } else {
            layRegionOrigin.setVisibility(View.GONE);
        }
        tvStatusFamily.setText(d.getString(isLangIndo ? "family_status_text" : "family_status_text_eng"));
        tvBirthPlace.setText(d.getString("profile_tempat_lahir"));

        // The stored birth date is parsed with DATE_TIME_FORMAT and rendered with
        // DEFAULT_DATE_FORMAT2. What a string in another format produces is decided by StaticTime.
        tvBirthDate.setText(StaticTime.formatDateFromString(StaticTime.DATE_TIME_FORMAT, StaticTime.DEFAULT_DATE_FORMAT2, d.getString("profile_tgl_lahir")));
        String[] listGender = getResources().getStringArray(R.array.list_gender);
        tvNIK.setText(d.getString("family_no_ktp"));
        // profile_jk is used directly as an index into list_gender, so it must lie between 0 and
        // the array length minus one. The order of that resource array defines the mapping.
        tvGender.setText(listGender[d.getInt("profile_jk")]);
        tvWA.setText(d.getString("profile_wa"));
        tvPhone.setText(d.getString("profile_hp"));
        // The same phone number fills both the phone field and the phone title.
        tvPhoneTitle.setText(d.getString("profile_hp"));
        // Only the time part changes: it is wrapped in parentheses after the date, and the date
        // keeps its day-month-year order.
        tvLastDateUpdate.setText(StaticTime.formatDateFromString("dd-MM-yyyy HH:mm:ss", "dd-MM-yyyy (HH:mm:ss)", d.getString("profile_last_update")));

        // agama
        tvReligion.setText("loading...");
        // Captured as final so the asynchronous callbacks below can still read it after
        // populateData returns.
        final int idReligion = d.getInt("profile_agama");
        // An empty cached string means the religion list has not been fetched yet. The fetched
        // response is stored raw, so the next call parses it from spApp without a request.
        if (spApp.getString(SharedPref.RELIGION_LIST).equals("")) {
            ProfileUser1.loadReligionData(this, new ProfileUser1.OnData() {
                @Override
                public void onData(String res) {
                    spApp.setString(SharedPref.RELIGION_LIST, res);
                    try {
                        // Right after storing the list, this branch re-reads it from spApp instead
                        // of parsing res directly.
                        ProfileUser1.populateReligion(new JSONArray(spApp.getString(SharedPref.RELIGION_LIST)), new ProfileUser1.OnResult() {
                            @Override
                            public void onResult(String[] arrID, String[] arrNameIndo,
                                                 String[] arrNameEng) {

                                try {
                                    int position = ProfileUser1.getReligionInt(idReligion, arrID);
                                    // When the id is not found, the index is out of range and the
                                    // catch turns that into empty text. Only the Indonesian name
                                    // is used, whatever isLangIndo says.
                                    String data = arrNameIndo[position];
                                    tvReligion.setText(data);
                                } catch (ArrayIndexOutOfBoundsException os) {
                                    tvReligion.setText("");
                                }

                            }
                        });
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        tvReligion.setText("Error!!");
                    }
                }

                @Override
                public void onError() {
                    tvReligion.setText("Error!!");
                }
            });
        } else {
            try {
                ProfileUser1.populateReligion(new JSONArray(spApp.getString(SharedPref.RELIGION_LIST)), new ProfileUser1.OnResult() {
                    @Override
                    public void onResult(String[] arrID, String[] arrNameIndo,
                                         String[] arrNameEng) {

                        int position = ProfileUser1.getReligionInt(idReligion, arrID);
                        // Here a missing id (-1) is caught by the check rather than by a catch,
                        // with the same empty result; again only the Indonesian name is shown.
                        String data = (position > -1) ? arrNameIndo[position] : "";
                        tvReligion.setText(data);

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                tvReligion.setText("Error!!");
            }
        }

        // gol darah
        tvBloodType.setText("Loading...");
        // Same cache-or-fetch flow as religion. A parse failure only prints the stack trace, so
        // the field keeps "Loading...", while a failed fetch clears it.
        if (spApp.getString(SharedPref.BLOOD_TYPE_LIST).equals("")) {
            ProfileUser1.loadBloodTypeData(this, new ProfileUser1.OnData() {
                @Override
                public void onData(String res) {
                    spApp.setString(SharedPref.BLOOD_TYPE_LIST, res);
                    try {
                        ProfileUser1.populateBloodTypeData(new JSONArray(res), new ProfileUser1.OnResult() {
                            @Override
                            public void onResult(String[] arrID, String[] arrNameIndo,
                                                 String[] arrNameEng) throws JSONException {

                                int position = ProfileUser1.getBloodTypeInt(arrID, d.getInt("profile_gol_darah"));
                                // Blood type also shows only the Indonesian name; -1 yields empty
                                // text.
                                String data = (position > -1) ? arrNameIndo[position] : "";
                                tvBloodType.setText(data);

                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError() {
                    tvBloodType.setText("");
                }
            });
        } else {
            try {
                ProfileUser1.populateBloodTypeData(new JSONArray(spApp.getString(SharedPref.BLOOD_TYPE_LIST)), new ProfileUser1.OnResult() {
                    @Override
                    public void onResult(String[] arrID, String[] arrNameIndo,
                                         String[] arrNameEng) throws JSONException {

                        int position = ProfileUser1.getBloodTypeInt(arrID, d.getInt("profile_gol_darah"));
                        String data = (position > -1) ? arrNameIndo[position] : "";
                        tvBloodType.setText(data);

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // status perkawinan
        tvMaritalStatus.setText("Loading...");
        // Same cache-or-fetch flow, but the name follows isLangIndo, and a failed fetch or parse
        // clears the field.
        if (spApp.getString(SharedPref.MARITAL_STATUS_LIST).equals("")) {
            ProfileUser1.loadMaritalData(this, new ProfileUser1.OnData() {
                @Override
                public void onData(String res) {
                    spApp.setString(SharedPref.MARITAL_STATUS_LIST, res);
                    try {
                        ProfileUser1.populateMarital(new JSONArray(res), new ProfileUser1.OnResult() {
                            @Override
                            public void onResult(String[] arrID, String[] arrNameIndo,
                                                 String[] arrNameEng) throws JSONException {

                                int position = ProfileUser1.getMaritalStsInt(arrID, d.getInt("profile_status_kawin"));
                                // Nested ternary: -1 gives ""; otherwise the name comes from the
                                // Indonesian or English array according to language. For example,
                                // position 2 with isLangIndo false yields arrNameEng[2].
                                String data = (position > -1) ? isLangIndo ? arrNameIndo[position] : arrNameEng[position] : "";
                                tvMaritalStatus.setText(data);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        tvMaritalStatus.setText("");
                    }
                }

                @Override
                public void onError() {
                    tvMaritalStatus.setText("");
                }
            });
        } else {
            try {
                ProfileUser1.populateMarital(new JSONArray(spApp.getString(SharedPref.MARITAL_STATUS_LIST)), new ProfileUser1.OnResult() {
                    @Override
                    public void onResult(String[] arrID, String[] arrNameIndo,
                                         String[] arrNameEng) throws JSONException {

                        int position = ProfileUser1.getMaritalStsInt(arrID, d.getInt("profile_status_kawin"));
                        String data = (position > -1) ? isLangIndo ? arrNameIndo[position] : arrNameEng[position] : "";
                        tvMaritalStatus.setText(data);

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                tvMaritalStatus.setText("");
            }
        }

        // status hidup
        tvLiveStatus.setText("Loading...");
        if (spApp.getString(SharedPref.LIFE_STATUS_LIST).equals("")) {
            ProfileUser1.loadLiveStatusData(this, new ProfileUser1.OnData() {
                @Override
                public void onData(String res) {
                    spApp.setString(SharedPref.LIFE_STATUS_LIST, res);
                    try {
                        // Life status uses a callback variant that also passes class arrays, which
                        // this screen does not use. Otherwise the flow matches marital status.
                        ProfileUser1.populateLifeStatus(new JSONArray(res), new ProfileUser1.OnResultLifeStatus() {
                            @Override
                            public void onResult(String[] arrID, String[] arrNameIndo,
                                                 String[] arrNameEng,
                                                 String[] arrClassIndo,
                                                 String[] arrClassEng) throws JSONException {

                                int position = ProfileUser1.getLiveStatusInt(arrID, d.getInt("profile_life_status"));
                                String data = (position > -1) ? isLangIndo ? arrNameIndo[position] : arrNameEng[position] : "";
                                tvLiveStatus.setText(data);

                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        tvLiveStatus.setText("");
                    }
                }

                @Override
                public void onError() {
                    tvLiveStatus.setText("");
                }
            });
        } else {
            try {
                ProfileUser1.populateLifeStatus(new JSONArray(spApp.getString(SharedPref.LIFE_STATUS_LIST)), new ProfileUser1.OnResultLifeStatus() {
                    @Override
                    public void onResult(String[] arrID, String[] arrNameIndo,
                                         String[] arrNameEng,
                                         String[] arrClassIndo,
                                         String[] arrClassEng) throws JSONException {

                        int position = ProfileUser1.getLiveStatusInt(arrID, d.getInt("profile_life_status"));
                        String data = (position > -1) ? isLangIndo ? arrNameIndo[position] : arrNameEng[position] : "";
                        tvLiveStatus.setText(data);

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                tvLiveStatus.setText("");
            }
        }

        LinearLayout layOcc = findViewById(R.id.lay_occ);

        // The occupation block hides when the text is "-" or empty.
        if ((!d.getString("profile_pekerjaan_text").equals("-")) && (!d.getString("profile_pekerjaan_text").equals(""))) {
            layOcc.setVisibility(View.VISIBLE);
            tvOcc.setText(d.getString("profile_pekerjaan_text"));

        } else {
            layOcc.setVisibility(View.GONE);
        }
        // Income is always shown, with no visibility check.
        tvIncome.setText(d.getString("profile_income_text"));
        LinearLayout layWorkPlace = findViewById(R.id.lay_work_place);

        // The work place is optional: has() is checked first, so a missing key hides the block
        // instead of throwing.
        if ((d.has("profile_instansi")) && (!d.getString("profile_instansi").equals(""))) {
            layWorkPlace.setVisibility(View.VISIBLE);
            tvWorkAddress.setText(d.getString("profile_instansi"));
        } else {
            layWorkPlace.setVisibility(View.GONE);
        }

        tvCV.setText(d.getString("profile_cv"));

        tvAddressCur.setText(d.getString("citizen_alamat"));
        tvAddress.setText(d.getString("family_alamat"));

        // Both maps follow the same pattern. Once the GoogleMap is ready, the stored coordinates
        // become a marker titled with the LatLng's text, and the camera moves to zoom 17 without
        // animation.
        if (map != null) {

            map.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    try {
                        // Missing coordinates are caught here and leave the map at its default
                        // view without a marker. This callback runs after populateData has
                        // returned, so loadData's catch would not see the exception.
                        LatLng latLng = new LatLng(d.getDouble("family_alamat_lat"), d.getDouble("family_alamat_long"));
                        googleMap.addMarker(new MarkerOptions().position(latLng).title(latLng.toString()));
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }

        if (mapCur != null) {

            mapCur.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    try {
                        // The current-address map reads the citizen_ coordinates instead of the
                        // family_ ones.
                        LatLng latLng = new LatLng(d.getDouble("citizen_alamat_lat"), d.getDouble("citizen_alamat_long"));
                        googleMap.addMarker(new MarkerOptions().position(latLng).title(latLng.toString()));
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }

        tvCitizenStatus.setText(d.getString(isLangIndo ? "citizen_citizen_status_text" : "citizen_citizen_status_text_eng"));
        LinearLayout layUrban = findViewById(R.id.lay_urban);
        // Values above 1 show the purpose and date-range block; 0 and 1 hide it. The dates are
        // shown exactly as sent, without StaticTime formatting.
        if (d.getInt("citizen_citizen_status") > 1) {
            layUrban.setVisibility(View.VISIBLE);
            tvPurposes.setText(d.getString(isLangIndo ? "citizen_tujuan_text" : "citizen_tujuan_text_eng"));
            tvFromDate.setText(d.getString("citizen_tgl_dari"));
            tvToDate.setText(d.getString("citizen_tgl_sampai"));
        } else {
            layUrban.setVisibility(View.GONE);
        }

        LinearLayout layRegionCurrent = findViewById(R.id.lay_sub_region_current);
        // Mirrors the origin-region check, using the citizen_id_ keys and the current-address
        // views.
        if (!d.getString("citizen_id_prov_text").equalsIgnoreCase("-")) {
            layRegionCurrent.setVisibility(View.VISIBLE);
            tvProvCur.setText(d.getString("citizen_id_prov_text"));
            tvKabCur.setText(d.getString("citizen_id_kab_text"));
            tvKecamatanCur.setText(d.getString("citizen_id_kecamatan_text"));
            tvDesaCur.setText(d.getString("citizen_id_desa_text"));

            LinearLayout layDesaAdat = findViewById(R.id.lay_desa_adat_current);
            if (d.has("citizen_id_desa_adat_text")) {
                layDesaAdat.setVisibility(View.VISIBLE);
                tvDesaAdatCurr.setText(d.getString("citizen_id_desa_adat_text"));
            } else {
                layDesaAdat.setVisibility(View.GONE);
            }

        } else {
            layRegionCurrent.setVisibility(View.GONE);
        }

        // These last getString calls still throw on a missing key, so every key read earlier must
        // be present before the note and the social links are filled.
        tvNote.setText(d.getString("citizen_note"));
        tvFacebook.setText(d.getString("sosmed_fb"));
        tvTwitter.setText(d.getString("sosmed_twitter"));
        tvIG.setText(d.getString("sosmed_ig"));
    }

}
