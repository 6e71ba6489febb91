/*
 * Shows one household's profile screen, with its card number, address, optional desa adat line, a
 * static map, a member list and two photo sliders for family and house pictures. onCreate builds
 * the views first and then calls loadData, which fetches the user's family record. loadData either
 * sends the user to a data-entry screen under request code 1 or renders the header, the members
 * and the sliders. Member actions such as accept, decline, delete and self-removal post to the
 * service and then call loadData again, so every change is shown by a full reload. The adapter
 * shares familyList by reference and reads isAUTHOR and isMember when it binds rows or builds
 * menus.
 */
package com.weldevik.speedid.profile;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.android.volley.VolleyError;
import com.weldevik.speedid.R;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.modul.LanguageManager;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.utils.DelayHandler;
import com.weldevik.speedid.utils.PhotoSlideManager;
import com.weldevik.speedid.utils.dialog.CommonPopup;
import com.weldevik.speedid.utils.imageSaver.ImageSaver14a;
import com.weldevik.speedid.utils.loader.LoaderView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFamily extends AppCompatActivity {

    /**
     * Both sliders are built in initPhotoView, which runs before loadData. setPhotoSlide and
     * setSwithBtnImg use them without a null check, so initLayout must run before any response
     * arrives.
     */
    PhotoSlideManager photoSlideFamily = null;
    PhotoSlideManager photoSlideHouse = null;
    LanguageManager langMan;
    SharedPref sharedPref;
    SupportMapFragment mapFragment;
    Picasso picasso;
    ImageView ivSwitchMode;
    /**
     * True shows the family slider and false shows the house slider. onActivityResult also uses it
     * to choose which slider receives a picked image.
     */
    boolean imgModeFamily = true;
    /**
     * userID is read from preferences once, in onCreate. The other values are overwritten by every
     * successful loadData, and lat and lon stay null until the first one.
     */
    String userID, userNIK = "", userKK = "", nameNIK = "", alamatKK = "", lat, lon;
    /**
     * Both flags are recomputed only on the render branch of loadData, after populateListMember.
     * The adapter reads them at bind and click time, so rows bound before that see false.
     */
    boolean isAUTHOR = false, isMember = false;
    /**
     * Built in initMember around familyList, and refreshed by populateListMember through a
     * deferred notifyDataSetChanged.
     */
    FamilyAdapter adapterFamily = null;
    /**
     * Assigned once in onCreate and never replaced. The adapter holds this same instance, so every
     * update clears and refills it in place.
     */
    ArrayList<FamilyItem> familyList;
    /**
     * isLangIndo picks the Indonesian message and status fields over the English ones. isDesaAdat
     * is true only when the record has a desa_adat_text key.
     */
    boolean isLangIndo = false, isDesaAdat = false;
    String desaAdat="";

    /**
     * Returns true only when the user's own row has sts_request 2. A NIK with no row returns
     * false, and so does any call made before familyList is populated.
     */
    private boolean isMember(String NIK) {
        int pos = getUserPos(NIK);
        if (pos < 0) return false;

        // Status 2 is the plain member state. Rows in the add or remove request states, 1 and 3,
        // and verified rows, 4, all return false here.
        return familyList.get(pos).sts_request==2;
    }

    /**
     * The author is the user whose own row counts as head of family. A NIK with no row returns
     * false.
     */
    private boolean isAuthor(String NIK) {
        int pos = getUserPos(NIK);
        if (pos < 0) return false;

        return isHeadFamily(familyList.get(pos));
    }

    /**
     * Status holds text in the current language, either status_kk_text or status_kk_text_eng, so
     * the check is a substring match on the head word in each language. Any status containing
     * either word counts.
     */
    private boolean isHeadFamily(FamilyItem item) {
        return item.status.contains("Head") || item.status.contains("Kepala");
    }

    /**
     * Linear scan that returns the first row with the exact NIK. If NIKs repeat, the earlier row
     * wins, and no match gives -1.
     */
    private int getUserPos(String NIK) {
        for (int i = 0; i < familyList.size(); i++) {
            if (familyList.get(i).nik.equals(NIK)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_family_activity);

        // The 60-second read timeout applies only to loads through this Picasso instance. Member
        // rows use it, while request rows load through the shared Picasso.get() instance.
        final OkHttpClient client = new OkHttpClient().newBuilder()
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
        picasso = new Picasso.Builder(this)
                .downloader(new OkHttp3Downloader(client))
                .build();
        // Must exist before initLayout, because initMember passes this exact list to the adapter.
        familyList = new ArrayList<>();

        sharedPref = new SharedPref(this);
        langMan = new LanguageManager(this);
        // Read once. Changing the language later does not affect this screen until it is created
        // again.
        isLangIndo = langMan.getLanguage().equals("in");
        // The NIK and KK read here are only starting values; loadData replaces both with the
        // server's values.
        userID = sharedPref.getString(SharedPref.TAG_USERID);
        userNIK = sharedPref.getString(SharedPref.TAG_NIK);
        userKK = sharedPref.getString(SharedPref.TAG_KK);

        //init toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was installed on the line
        // above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back_white_24));
        // The toolbar arrow goes through onBackPressed, so it behaves the same as the system back
        // action.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Views, sliders and the adapter must exist before loadData, because its callback fills
        // them directly.
        initLayout();

        // An empty msg means a Toast has already been shown, on a failed response, a network error
        // or a parse error, so the screen closes at once. A non-empty msg, used only for
        // profile_valid "0", shows a popup whose OK closes the screen.
        loadData(new OnData() {
            @Override
            public void onError(String msg) {
                if (!msg.equals("")) {
                    // Cancel and other do nothing, so dismissing the popup any other way leaves
                    // the screen open with empty content.
                    CommonPopup.customConfirmPopup(ProfileFamily.this, getString(R.string.warning), msg, -1, "OK", null, null, new CommonPopup.OnEvent() {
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
                    onBackPressed();
                }
            }

            @Override
            public void onData(String data) {

            }
        });
    }

    /**
     * lat and lon must already hold numeric strings, which loadData stores before calling this.
     * On anything else the map is shown without a marker. The map setup is deferred through DelayHandler
     * and skipped if the map fragment is not in the layout.
     */
    private void setData() {
        ((TextView) findViewById(R.id.tv_no_kk)).setText(Html.fromHtml("<b>" + getString(R.string.nomor_kk) + ":</b> " + userKK));
        ((TextView) findViewById(R.id.tv_address)).setText(Html.fromHtml("<b>" + getString(R.string.address) + ":</b> " + alamatKK));

        // The desa adat row is only ever made visible here. A later reload without the key does
        // not hide it again.
        if(isDesaAdat){
            ((TextView) findViewById(R.id.tv_desa_adat)).setText(Html.fromHtml("<b>" + getString(R.string.desa_adat_mipil) + ":</b> " + desaAdat));
            ((TextView) findViewById(R.id.tv_desa_adat)).setVisibility(View.VISIBLE);
        }

        if (mapFragment != null) new DelayHandler(new DelayHandler.OnDelayHandler() {
            @Override
            public void nextEvent() {
                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        // Zoom and scroll gestures are turned off, so the map works as a fixed
                        // preview centred on the address.
                        googleMap.getUiSettings().setZoomGesturesEnabled(false);
                        googleMap.getUiSettings().setScrollGesturesEnabled(false);
                        // Both coordinate strings are parsed twice, once for the marker and once
                        // for the camera. If parsing throws NumberFormatException before the
                        // marker is added, neither the marker nor the camera move happens.
                        try {
                            googleMap.addMarker(new MarkerOptions()
                                    .position(new LatLng(Double.parseDouble(lat), Double.parseDouble(lon)))
                                    .title(userKK));
                            // Zoom level 16 centres the camera on the same point as the marker.
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(lat), Double.parseDouble(lon)), 16));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns the index of the row whose no_nik equals NIK, or -1 when NIK is empty, the array is
     * null or empty, or nothing matches. A row that throws on lookup is skipped rather than ending
     * the search. The caller only tests for a negative result.
     */
    private int checkUserDataExist(String NIK, JSONArray arrData) {
        if (NIK.equals("") || arrData == null)
            return -1;

        // Redundant after the null check, but it makes an empty array return -1 explicitly.
        if(arrData.length()<=0) return -1;

        for (int i = 0; i < arrData.length(); i++) {
            try {
                if (arrData.getJSONObject(i).getString("no_nik").equals(NIK))
                    return i;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Only the author gets edit mode and the add-photo prompts. Other users see both sliders
     * read-only, and the prompts set on an earlier author render are not reset here.
     */
    private void setPhotoSlide(JSONArray arrPeople, JSONArray arrHouse, boolean isAUTHOR) throws JSONException {
        if (isAUTHOR) {
            photoSlideFamily.setModeEdit(true);
            photoSlideFamily.setDefaultTextAddImage(getString(R.string.add_family_photo));
            photoSlideHouse.setModeEdit(true);
            photoSlideHouse.setDefaultTextAddImage(getString(R.string.add_house_photo));
        } else {
            photoSlideFamily.setModeEdit(false);
            photoSlideHouse.setModeEdit(false);
        }

        // Each slider is given its photo array as JSON text.
        photoSlideFamily.setData(arrPeople.toString(0));
        photoSlideHouse.setData(arrHouse.toString(0));
        // Reapplies the current mode, so the house slider, which starts hidden, and any choice the
        // user made before a reload both stay as they were.
        setSwithBtnImg(imgModeFamily);
        ((ProgressBar) findViewById(R.id.pb_vp)).setVisibility(View.GONE);
        // The switch button stays hidden until photos have been loaded at least once.
        ivSwitchMode.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the user's family record with a GET request keyed by userID. Every branch dismisses
     * the loader first and then ends in exactly one listener call, onData or onError.
     */
    private void loadData(final OnData listener) {
        final LoaderView loader = new LoaderView(this);

        String url = "https://api.kinship-portal.example/Get_Data_Family/" + userID;
        StringRequestMethod strReq = new StringRequestMethod(this, url, "GET");
        strReq.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                loader.dismiss();
                try {
                    JSONObject obj = new JSONObject(response);
                    // success false goes to the else branch. A missing key anywhere below throws
                    // JSONException and ends in the parse-error Toast with onError("").
                    if (obj.getBoolean("success")) {

                        JSONArray arrFamilyPhoto = obj.getJSONArray("foto_keluarga");
                        JSONArray arrHousePhoto = obj.getJSONArray("foto_rumah");

                        // The first element of data is the account's own record. Each field is
                        // also written to preferences as soon as it is read, so other screens see
                        // the latest values even when rendering is skipped below.
                        JSONObject jsData = obj.getJSONArray("data").getJSONObject(0);
                        userKK = jsData.getString("kk_no");
                        // isSelf compares against the NIK stored here, so it follows this value
                        // rather than the userNIK field.
                        sharedPref.setString(SharedPref.TAG_KK, userKK);
                        nameNIK = jsData.getString("ktp_nama");
                        sharedPref.setString(SharedPref.TAG_NIK_NAME, nameNIK);
                        userNIK = jsData.getString("no_nik");
                        sharedPref.setString(SharedPref.TAG_NIK, userNIK);
                        alamatKK = jsData.getString("ktp_alamat");
                        sharedPref.setString(SharedPref.TAG_NIK_ADDRESS, alamatKK);
                        lat = jsData.getString("ktp_alamat_lat");
                        sharedPref.setString(SharedPref.TAG_NIK_LATITUDE, lat);
                        lon = jsData.getString("ktp_alamat_long");
                        sharedPref.setString(SharedPref.TAG_NIK_LONGITUDE, lon);

                        JSONArray arrDataUser = obj.getJSONArray("data_keluarga");

                        // Presence of the key alone decides the flag. A key holding JSON null
                        // still counts, and getString then returns the text null.
                        isDesaAdat = jsData.has("desa_adat_text");
                        desaAdat = isDesaAdat?jsData.getString("desa_adat_text"):"";

                        // profile_valid "0" ends the load before anything is rendered. Preferences
                        // are already updated at this point, and onData is not called.
                        if (obj.has("profile_valid")) {
                            if (obj.getString("profile_valid").equals("0")) {
                                String msg = isLangIndo?obj.getString("message"):obj.getString("messageEng");
                                listener.onError(msg);
                                return;
                            }
                        }

                        // Rendering is skipped when the user's own NIK is not among the members,
                        // or when no country name is stored. The user is sent to
                        // ProfileUserFamily121 instead, and onActivityResult reloads on RESULT_OK.
                        if (checkUserDataExist(userNIK, arrDataUser) < 0 || sharedPref.getString(SharedPref.TAG_COUNTRY_NAME).equals("")) {
                            inputUpdateUserData();
                        } else {
                            // The order matters. isAuthor and isMember scan familyList, so they
                            // must run after populateListMember, or they would see the previous
                            // load's rows.
                            setData();
                            populateListMember(arrDataUser);
                            isAUTHOR = isAuthor(userNIK);
                            isMember = isMember(userNIK);

                            Log.e("isAUTHOR", ""+isAUTHOR);
                            // Given the freshly computed author flag, so the sliders' edit mode
                            // always matches the current data.
                            setPhotoSlide(arrFamilyPhoto, arrHousePhoto, isAUTHOR);
                        }

                        // Reached on both the redirect and the render branch, so onData only means
                        // the record was read and accepted.
                        listener.onData(response);

                    } else {
                        // The server's own message is shown as a Toast. onError("") then tells the
                        // onCreate listener to close without a second popup.
                        String msg = isLangIndo?obj.getString("message"):obj.getString("messageEng");
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        listener.onError("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.error_parsing_data), Toast.LENGTH_SHORT).show();
                    listener.onError("");
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                loader.dismiss();
                Toast.makeText(ProfileFamily.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
                listener.onError("");
            }
        });
        strReq.call();
    }

    /**
     * Rebuilds familyList from the response. A row that fails to parse is skipped on its own, so
     * the list can be shorter than the array. The adapter
     * refresh is deferred through DelayHandler.
     */
    private void populateListMember(JSONArray arrData) {
        // Clears the list in place rather than replacing it, because the adapter keeps a reference
        // to this same ArrayList.
        familyList.clear();
        for (int i = 0; i < arrData.length(); i++) {
            try {
                JSONObject obj = arrData.getJSONObject(i);
                FamilyItem item = new FamilyItem();
                // foto may be JSON null, which getString returns as the text null. The adapter
                // treats that text like an empty URL.
                item.photoUrl = obj.getString("foto");
                item.nama = obj.getString("ktp_nama");
                item.nik = obj.getString("no_nik");
                item.id = obj.getString("id_user");
                item.email = obj.getString("email");
                // The status text language matches isLangIndo, which is why isHeadFamily checks
                // for the head word in both languages.
                item.status = obj.getString(isLangIndo ? "status_kk_text" : "status_kk_text_eng");
                item.valid = obj.getString(isLangIndo ? "ktp_req_status_text" : "ktp_req_status_text_eng");
                // This request state chooses each row's view type: 1 is an add request, 3 is a
                // remove request, and anything else is a member. The value 4 additionally shows
                // the verified badge, and 2 is what isMember checks.
                item.sts_request = obj.getInt("ktp_req_status");
                item.colorUpdate = obj.getString("status_last_update");
                familyList.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.e("populateListMember", "size: " + familyList.size());
        new DelayHandler(new DelayHandler.OnDelayHandler() {
            @Override
            public void nextEvent() {
                // adapterFamily is non-null here, because initMember runs in onCreate before any
                // load can complete.
                adapterFamily.notifyDataSetChanged();
            }
        });
    }

    /**
     * Request code 1 is shared by every child screen this activity starts. onActivityResult treats
     * the results of all of them the same way.
     */
    private void inputUpdateUserData() {
        startActivityForResult(new Intent(this, ProfileUserFamily121.class), 1);
    }

    private void editUserData() {
        // Passes the current card number and an empty address to the same screen that
        // inputUpdateUserData opens.
        startActivityForResult(new Intent(this, ProfileUserFamily121.class).putExtra("KK", userKK).putExtra("alamat", ""), 1);
    }

    private void initMapView() {
        // Stays null when the layout has no map fragment. setData checks for that before touching
        // the map.
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
    }

    /**
     * Each init step looks up views in the content view, so this must run after setContentView. It
     * must also run after familyList exists, because initMember uses it.
     */
    private void initLayout() {
        initMapView();
        initPhotoView();
        initMember();
    }

    private void initMember() {
        RecyclerView rvUserFamily = findViewById(R.id.rv_family);
        // Nested scrolling is off, so the list scrolls with its parent instead of on its own.
        rvUserFamily.setNestedScrollingEnabled(false);
        rvUserFamily.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapterFamily = new FamilyAdapter(this, familyList);
        rvUserFamily.setAdapter(adapterFamily);
    }

    /**
     * Sends the bitmap bytes with a JSON header holding the card number and userID. On success the
     * slide at pos takes the server's URL, photo id and file name and stops counting as a local
     * image. On any failure the slide is removed by ID.
     */
    private void uploadPhotoFamily(Bitmap bitmap, final int pos) {
        // the slide manager finds a slide by its ID, which no longer equals its position after a deletion
        final int id = photoSlideFamily.getItemPhoto(pos).ID;
        if (photoSlideFamily != null) photoSlideFamily.setUploadSts(true, id);
        final LoaderView loader = new LoaderView(this);
        String url = "https://api.kinship-portal.example/Add_Family_Foto";

        byte[] data = ImageSaver14a.getByteDataFromBitmap(bitmap);
        // The header JSON is built by string concatenation. The card number comes from
        // preferences, which every successful loadData refreshes.
        String header = "{\"no_kk\":\"" + sharedPref.getString(SharedPref.TAG_KK) + "\", " +
                "\"id_user\":\"" + userID + "\"}";
        StringRequestMethod strReq = new StringRequestMethod(this, url, "POST", data, header);
        strReq.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                loader.dismiss();
                // Upload status is cleared, in its three-argument form, before the response is
                // parsed, on every response that reaches this callback.
                if (photoSlideFamily != null) photoSlideFamily.setUploadSts(false, id, true);
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getBoolean("success")) {
                        if (photoSlideFamily != null) {
                            photoSlideFamily.getItemPhoto(pos).URI_IMG = obj.getString("url");
                            photoSlideFamily.setParamID(pos, obj.getString("id_photo"));
                            photoSlideFamily.setParamName(pos, obj.getString("name"));
                            photoSlideFamily.getItemPhoto(pos).isLocalImg = false;
                        }
                    } else {
                        // A reply with success false removes the new slide again and shows the
                        // generic parse-error text rather than the server's message.
                        if (photoSlideFamily != null)
                            photoSlideFamily.deletePhotoWithoutList(id);
                        Toast.makeText(ProfileFamily.this, getString(R.string.error_parsing_data), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Unlike the success-false path, a parse failure also calls the two-argument
                    // setUploadSts(false, id) before removing the slide.
                    e.printStackTrace();
                    if (photoSlideFamily != null) {
                        photoSlideFamily.setUploadSts(false, id);
                        photoSlideFamily.deletePhotoWithoutList(id);
                    }
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                // On a network error the slide is also removed, so a failed upload never leaves a
                // local-only photo in the slider.
                loader.dismiss();
                if (photoSlideFamily != null) {
                    photoSlideFamily.setUploadSts(false, id);
                    photoSlideFamily.deletePhotoWithoutList(id);
                }
                Toast.makeText(ProfileFamily.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
            }
        });
        strReq.call();
    }

    /**
     * Same flow as uploadPhotoFamily, but on the house slider and the house-photo upload URL. The
     * request header is identical.
     */
    private void uploadPhotoHouse(Bitmap bitmap, final int pos) {
        // the slide manager finds a slide by its ID, which no longer equals its position after a deletion
        final int id = photoSlideHouse.getItemPhoto(pos).ID;
        if (photoSlideHouse != null) photoSlideHouse.setUploadSts(true, id);
        final LoaderView loader = new LoaderView(this);
        String url = "https://api.kinship-portal.example/Add_Family_House";

        // getByteDataFromBitmap turns the bitmap into the request body. The encoding and quality
        // are decided inside ImageSaver14a.
        byte[] data = ImageSaver14a.getByteDataFromBitmap(bitmap);
        String header = "{\"no_kk\":\"" + sharedPref.getString(SharedPref.TAG_KK) + "\", " +
                "\"id_user\":\"" + userID + "\"}";
        StringRequestMethod strReq = new StringRequestMethod(this, url, "POST", data, header);
        strReq.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                loader.dismiss();
                if (photoSlideHouse != null) photoSlideHouse.setUploadSts(false, id, true);
                try {
                    JSONObject obj = new JSONObject(response);
                    // On success the server's url, id_photo and name replace the slide's local
                    // data at pos, while ID keeps tracking its upload status.
                    if (obj.getBoolean("success")) {
                        if (photoSlideHouse != null) {
                            photoSlideHouse.getItemPhoto(pos).URI_IMG = obj.getString("url");
                            photoSlideHouse.setParamID(pos, obj.getString("id_photo"));
                            photoSlideHouse.setParamName(pos, obj.getString("name"));
                            photoSlideHouse.getItemPhoto(pos).isLocalImg = false;
                        }
                    } else {
                        if (photoSlideHouse != null)
                            photoSlideHouse.deletePhotoWithoutList(id);
                        Toast.makeText(ProfileFamily.this, getString(R.string.error_parsing_data), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (photoSlideHouse != null) {
                        photoSlideHouse.setUploadSts(false, id);
                        photoSlideHouse.deletePhotoWithoutList(id);
                    }
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                loader.dismiss();
                if (photoSlideHouse != null) {
                    photoSlideHouse.setUploadSts(false, id);
                    photoSlideHouse.deletePhotoWithoutList(id);
                }
                Toast.makeText(ProfileFamily.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
            }
        });
        strReq.call();
    }

    /**
     * Builds the two sliders on their pagers and dot bars. A picked bitmap goes straight to the
     * matching upload with its position. A delete request goes to the server first, and the slide
     * is removed locally only in onDeleted.
     */
    private void initPhotoView() {
        ViewPager2 mViewpagerPeople = findViewById(R.id.viewpager_people);
        ViewPager2 mViewpagerHouse = findViewById(R.id.viewpager_house);
        LinearLayout llDotPeople = findViewById(R.id.lay_dot_people);
        LinearLayout llDotHouse = findViewById(R.id.lay_dot_house);

        photoSlideFamily = new PhotoSlideManager(this, mViewpagerPeople, llDotPeople, null);
        // setDefaultPhotoSample gets the name of the sample image used for the family slider.
        photoSlideFamily.setDefaultPhotoSample("family_default");
        photoSlideFamily.setNextOnBitmapListener(new PhotoSlideManager.OnBitmapNextEvent() {
            @Override
            public void onBitmapNextEvent(Bitmap bitmap, Uri uri, int position) {
                uploadPhotoFamily(bitmap, position);
            }
        });
        photoSlideFamily.setDeleteListener(new PhotoSlideManager.EventDeletePhoto() {
            @Override
            public void doDelete(final PhotoSlideManager.ItemPhoto item) {
                // The server is called with ID_FILE and FILE_NAME, but the local removal uses
                // item.ID, the same key the upload paths use for status.
                removePhotoFamily(item.ID_FILE, item.FILE_NAME, new PhotoSlideManager.NextDeletePhoto() {
                    @Override
                    public void onDeleted() {
                        photoSlideFamily.deletePhotoWithoutList(item.ID);
                    }

                    @Override
                    public void onError() {

                    }
                });
            }
        });

        photoSlideHouse = new PhotoSlideManager(this, mViewpagerHouse, llDotHouse, null);
        photoSlideHouse.setDefaultPhotoSample("house_default");
        photoSlideHouse.setNextOnBitmapListener(new PhotoSlideManager.OnBitmapNextEvent() {
            @Override
            public void onBitmapNextEvent(Bitmap bitmap, Uri uri, int position) {
                uploadPhotoHouse(bitmap, position);
            }
        });
        photoSlideHouse.setDeleteListener(new PhotoSlideManager.EventDeletePhoto() {
            @Override
            public void doDelete(final PhotoSlideManager.ItemPhoto item) {
                removePhotoHouse(item.ID_FILE, item.FILE_NAME, new PhotoSlideManager.NextDeletePhoto() {
                    @Override
                    public void onDeleted() {
                        photoSlideHouse.deletePhotoWithoutList(item.ID);
                    }

                    @Override
                    public void onError() {

                    }
                });
            }
        });
        // The house slider starts hidden, which matches the initial imgModeFamily value of true.
        photoSlideHouse.setVisibility(View.GONE);

        ivSwitchMode = findViewById(R.id.btn_switch_img);
        // Stays hidden until setPhotoSlide shows it, so the user cannot switch modes before any
        // photos have loaded.
        ivSwitchMode.setVisibility(View.GONE);
        ivSwitchMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the mode and swaps the visible slider and the button icon at
                // once.
                imgModeFamily = !imgModeFamily;
                setSwithBtnImg(imgModeFamily);
            }
        });
    }

    /**
     * Posts the photo id and file name as a JSON header. Success calls onDeleted; a success-false
     * reply shows the server's localized message and calls onError. A parse or network failure
     * also calls onError, and the loader is dismissed on every path.
     */
    private void removePhotoFamily(String idPhoto, String namaFile, final PhotoSlideManager.NextDeletePhoto listener) {
        final LoaderView loader = new LoaderView(this);
        String url = "https://api.kinship-portal.example/Delete_Family_Photo";

        String header = "{\"id_photo\":\"" + idPhoto + "\", " +
                "\"nama_file\":\"" + namaFile + "\"}";
        StringRequestMethod strReq = new StringRequestMethod(this, url, "POST", header);
        strReq.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                loader.dismiss();
                try {
                    JSONObject obj = new JSONObject(response);

                    if (obj.getBoolean("success")) {
                        listener.onDeleted();
                    } else {
                        String msg = isLangIndo?obj.getString("message"):obj.getString("messageEng");
                        Toast.makeText(ProfileFamily.this, msg, Toast.LENGTH_SHORT).show();
                        listener.onError();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError();
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                Toast.makeText(ProfileFamily.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
                loader.dismiss();
                listener.onError();
            }
        });
        strReq.call();
    }

    /**
     * Same flow as removePhotoFamily, but on the house-photo delete URL. Its callers remove slides
     * from the house slider.
     */
    private void removePhotoHouse(String idPhoto, String namaFile, final PhotoSlideManager.NextDeletePhoto listener) {
        final LoaderView loader = new LoaderView(this);
        String url = "https://api.kinship-portal.example/Delete_Family_House";

        String header = "{\"id_photo\":\"" + idPhoto + "\", " +
                "\"nama_file\":\"" + namaFile + "\"}";
        StringRequestMethod strReq = new StringRequestMethod(this, url, "POST", header);
        strReq.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                loader.dismiss();
                try {
                    JSONObject obj = new JSONObject(response);

                    if (obj.getBoolean("success")) {
                        listener.onDeleted();
                    } else {
                        String msg = isLangIndo?obj.getString("message"):obj.getString("messageEng");
                        Toast.makeText(ProfileFamily.this, msg, Toast.LENGTH_SHORT).show();
                        listener.onError();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError();
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                Toast.makeText(ProfileFamily.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
                loader.dismiss();
                listener.onError();
            }
        });
        strReq.call();
    }

    /**
     * Binds familyList rows through three holder types chosen by sts_request. Button and menu
     * visibility is read live from the outer isAUTHOR and isMember fields.
     */
    private class FamilyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        Context context;
        ArrayList<FamilyItem> famList;

        /**
         * These four values are menu item ids in openMenuAdapter. VERIFIED_FAMILY is also compared
         * with sts_request to show the verified badge.
         */
        private final int REQUEST_ADD_AS_FAMILY = 1;
        private final int VALID_FAMILY = 2;
        private final int REQUEST_REMOVE_FROM_FAMILY = 3;
        private final int VERIFIED_FAMILY = 4;

        public FamilyAdapter(Context c, ArrayList<FamilyItem> list) {
            context = c;
            famList = list;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // All three holder types inflate the same row layout. They differ only in which parts
            // they show and how they wire them.
            View view = LayoutInflater.from(ProfileFamily.this).inflate(R.layout.family_member_adapter, parent, false);
            // viewType values come from getItemViewType: 0 is an add request, 2 is a remove
            // request, and anything else builds a member holder.
            if (viewType == 0) {
                return new ViewHolderAddRequested(view);
            } else if (viewType == 2) {
                return new ViewHolderDeleteRequested(view);
            } else {
                return new ViewHolderMember(view);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
            final FamilyItem item = famList.get(position);
            // Holders are never recycled, so the listeners bound below, with their captured item
            // and position, stay tied to this one row.
            holder.setIsRecyclable(false);
            if (holder instanceof ViewHolderMember) {
                ProfileMenu.setColorLastUpdate(context, ((ViewHolderMember) holder).ivPhoto, item.colorUpdate, true);
                ((ViewHolderMember) holder).tvNIK.setText(item.nik);
                ((ViewHolderMember) holder).tvStatus.setText(item.status);
                ((ViewHolderMember) holder).tvEmail.setText(item.email);
                ((ViewHolderMember) holder).tvName.setText(item.nama);
                ((ViewHolderMember) holder).layRequest.setVisibility(View.GONE);

                // An empty URL, or the text null that getString returns for JSON null, shows the
                // default profile image without a network load.
                if (item.photoUrl.equals("") || item.photoUrl.equals("null")) {
                    ((ViewHolderMember) holder).ivPhoto.setImageResource(R.drawable.profile);
                } else {
                    ((ViewHolderMember) holder).pbLoader.setVisibility(View.VISIBLE);
                    // Loads through the activity's Picasso instance with the 60-second read
                    // timeout. The spinner is hidden on both success and error.
                    picasso.load(item.photoUrl)
                            .error(R.drawable.profile)
                            .placeholder(R.drawable.profile)
                            .into(((ViewHolderMember) holder).ivPhoto, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    ((ViewHolderMember) holder).pbLoader.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError(Exception e) {
                                    ((ViewHolderMember) holder).pbLoader.setVisibility(View.GONE);
                                    ((ViewHolderMember) holder).ivPhoto.setImageResource(R.drawable.profile);
                                }
                            });
                }
                // The badge is only ever shown, never hidden, which works because holders are not
                // recycled between rows.
                if(item.sts_request == VERIFIED_FAMILY){
                    ((ViewHolderMember) holder).ivVerified.setVisibility(View.VISIBLE);
                }
            } else if (holder instanceof ViewHolderAddRequested) {
                ((ViewHolderAddRequested) holder).tvNIK.setText(item.nik);
                ((ViewHolderAddRequested) holder).tvStatus.setText(item.status);
                ((ViewHolderAddRequested) holder).tvEmail.setText(item.email);
                ((ViewHolderAddRequested) holder).tvName.setText(item.nama);
                ((ViewHolderAddRequested) holder).layRequest.setVisibility(View.VISIBLE);
                ((ViewHolderAddRequested) holder).btnAccept.setVisibility(isAUTHOR?View.VISIBLE:View.GONE);
                ((ViewHolderAddRequested) holder).btnAccept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // doAcceptRequest sends the item's id and current sts_request, then
                        // reloads the whole screen on success.
                        doAcceptRequest(item);
                    }
                });
                ((ViewHolderAddRequested) holder).btnDecline.setVisibility(isAUTHOR?View.VISIBLE:View.GONE);
                ((ViewHolderAddRequested) holder).btnDecline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        doDeclineRequest(item);
                    }
                });

                if (item.photoUrl.equals("") || item.photoUrl.equals("null")) {
                    ((ViewHolderAddRequested) holder).ivPhoto.setImageResource(R.drawable.profile);
                } else {
                    ((ViewHolderAddRequested) holder).pbLoader.setVisibility(View.VISIBLE);
                    Picasso.get().load(item.photoUrl)
                            .error(R.drawable.profile)
                            .placeholder(R.drawable.profile)
                            .into(((ViewHolderAddRequested) holder).ivPhoto, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    ((ViewHolderAddRequested) holder).pbLoader.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError(Exception e) {
                                    ((ViewHolderAddRequested) holder).pbLoader.setVisibility(View.GONE);
                                    ((ViewHolderAddRequested) holder).ivPhoto.setImageResource(R.drawable.profile);
                                }
                            });
                }

                // Request rows capture the bound position, while member rows read their position
                // at click time in the holder constructor.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openMenuAdapter(holder.itemView, position);
                    }
                });
            } else if (holder instanceof ViewHolderDeleteRequested) {
                // The photo loading and fallback are the same as for add-request rows, done here
                // before the text fields are filled.
                if (item.photoUrl.equals("") || item.photoUrl.equals("null")) {
                    ((ViewHolderDeleteRequested) holder).ivPhoto.setImageResource(R.drawable.profile);
                } else {
                    ((ViewHolderDeleteRequested) holder).pbLoader.setVisibility(View.VISIBLE);
                    Picasso.get().load(item.photoUrl)
                            .error(R.drawable.profile)
                            .placeholder(R.drawable.profile)
                            .into(((ViewHolderDeleteRequested) holder).ivPhoto, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    ((ViewHolderDeleteRequested) holder).pbLoader.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError(Exception e) {
                                    ((ViewHolderDeleteRequested) holder).pbLoader.setVisibility(View.GONE);
                                    ((ViewHolderDeleteRequested) holder).ivPhoto.setImageResource(R.drawable.profile);
                                }
                            });
                }
                ((ViewHolderDeleteRequested) holder).tvNIK.setText(item.nik);
                ((ViewHolderDeleteRequested) holder).tvStatus.setText(item.status);
                ((ViewHolderDeleteRequested) holder).tvEmail.setText(item.email);
                ((ViewHolderDeleteRequested) holder).tvName.setText(item.nama);
                ((ViewHolderDeleteRequested) holder).layRequest.setVisibility(View.VISIBLE);
                ((ViewHolderDeleteRequested) holder).btnDecline.setVisibility(isAUTHOR?View.VISIBLE:View.GONE);
                ((ViewHolderDeleteRequested) holder).btnDecline.setText(context.getString(R.string.cancel));
                ((ViewHolderDeleteRequested) holder).btnDecline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((ViewHolderDeleteRequested) holder).btnDecline.setVisibility(View.GONE);
                        ((ViewHolderDeleteRequested) holder).btnAccept.setVisibility(View.GONE);

                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openMenuAdapter(holder.itemView, position);
                            }
                        });
                    }
                });
                ((ViewHolderDeleteRequested) holder).btnAccept.setVisibility(isAUTHOR?View.VISIBLE:View.GONE);
                ((ViewHolderDeleteRequested) holder).btnAccept.setText(context.getString(R.string.remove));
                ((ViewHolderDeleteRequested) holder).btnAccept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        runApiDeleteMember(item);
                    }
                });
            }
        }

        // view types: 0 = add request, 2 = remove request, 1 = member
        @Override
        public int getItemViewType(int position) {
            // Any other sts_request, including 2, 4 and the default of -1, falls through to the
            // member type.
            if (famList.get(position).sts_request == 1) {
                return 0;
            } else if (famList.get(position).sts_request == 3) {
                return 2;
            } else {
                return 1;
            }
        }

        @Override
        public int getItemCount() {
            return famList.size();
        }

        /**
         * Member rows set their click listener once in the constructor and read the position at
         * click time, rather than capturing it at bind time.
         */
        private class ViewHolderMember extends RecyclerView.ViewHolder {
            ProgressBar pbLoader;
            TextView tvNIK, tvStatus, tvName, tvEmail;
            CircleImageView ivPhoto;
            ImageView ivVerified;
            LinearLayout layRequest;

            public ViewHolderMember(@NonNull View itemView) {
                super(itemView);
                pbLoader = itemView.findViewById(R.id.pb_loader);
                tvName = itemView.findViewById(R.id.tv_name);
                tvEmail = itemView.findViewById(R.id.tv_email);
                tvNIK = itemView.findViewById(R.id.tv_nik);
                tvStatus = itemView.findViewById(R.id.tv_status_family);
                ivPhoto = itemView.findViewById(R.id.iv_account);
                ivVerified = itemView.findViewById(R.id.iv_verified);
                layRequest = itemView.findViewById(R.id.lay_requesting);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getBindingAdapterPosition returns NO_POSITION, which is -1, when the
                        // holder is not bound to an adapter position.
                        int pos = ViewHolderMember.this.getBindingAdapterPosition();
                        openMenuAdapter(view, pos);
                    }
                });
            }
        }

        /**
         * The add-request label is set once here, because it does not change from row to row.
         */
        private class ViewHolderAddRequested extends RecyclerView.ViewHolder {
            ProgressBar pbLoader;
            TextView tvNIK, tvStatus, tvName, tvEmail, tvRequest, btnAccept, btnDecline;
            CircleImageView ivPhoto;
            LinearLayout layRequest;

            public ViewHolderAddRequested(@NonNull View itemView) {
                super(itemView);
                pbLoader = itemView.findViewById(R.id.pb_loader);
                tvName = itemView.findViewById(R.id.tv_name);
                tvEmail = itemView.findViewById(R.id.tv_email);
                tvNIK = itemView.findViewById(R.id.tv_nik);
                tvStatus = itemView.findViewById(R.id.tv_status_family);
                ivPhoto = itemView.findViewById(R.id.iv_account);
                layRequest = itemView.findViewById(R.id.lay_requesting);
                tvRequest = itemView.findViewById(R.id.tv_request);
                tvRequest.setText(getString(R.string.request_add_family));
                btnAccept = itemView.findViewById(R.id.btn_accept);
                btnDecline = itemView.findViewById(R.id.btn_decline);
            }
        }

        /**
         * Same views as ViewHolderAddRequested, but labelled as a removal request.
         * onBindViewHolder relabels its buttons as Cancel and Remove.
         */
        private class ViewHolderDeleteRequested extends RecyclerView.ViewHolder {
            ProgressBar pbLoader;
            TextView tvNIK, tvStatus, tvName, tvEmail, tvRequest, btnAccept, btnDecline;
            CircleImageView ivPhoto;
            LinearLayout layRequest;

            public ViewHolderDeleteRequested(@NonNull View itemView) {
                super(itemView);
                pbLoader = itemView.findViewById(R.id.pb_loader);
                tvName = itemView.findViewById(R.id.tv_name);
                tvEmail = itemView.findViewById(R.id.tv_email);
                tvNIK = itemView.findViewById(R.id.tv_nik);
                tvStatus = itemView.findViewById(R.id.tv_status_family);
                ivPhoto = itemView.findViewById(R.id.iv_account);
                layRequest = itemView.findViewById(R.id.lay_requesting);
                tvRequest = itemView.findViewById(R.id.tv_request);
                tvRequest.setText(getString(R.string.request_remove_family));
                btnAccept = itemView.findViewById(R.id.btn_accept);
                btnDecline = itemView.findViewById(R.id.btn_decline);
            }
        }

        /**
         * Builds the menu from the viewer's role and the row. sts is 1 only for an add-request row
         * and 0 otherwise. If nothing qualifies, no menu is shown, as when a non-author who is not
         * a member taps another person's row.
         */
        private void openMenuAdapter(View v, int pos) {
            FamilyItem item = famList.get(pos);
            PopupMenu popupMenu = new PopupMenu(context, v);
            int sts = item.sts_request==1 ? 1 : 0;
            // The author always gets view detail. On their own row they get a remove that runs the
            // author self-delete. On another row that is not an add request, they get a remove
            // whose id, REQUEST_ADD_AS_FAMILY, deletes that member.
            if(isAUTHOR) {
                popupMenu.getMenu().add(0, VERIFIED_FAMILY, 0, getString(R.string.view_detail));

                if(isSelf(item.nik)){
                    popupMenu.getMenu().add(0, REQUEST_REMOVE_FROM_FAMILY, 0, getString(R.string.remove));
                }else if(sts == 0){
                    popupMenu.getMenu().add(0, REQUEST_ADD_AS_FAMILY, 0, getString(R.string.remove));
                }
            }else{
                // For a non-author, view detail appears only on their own add-request row, or on
                // any row once isMember is true.
                if((isSelf(item.nik) && sts != 0) || isMember)
                popupMenu.getMenu().add(0, VERIFIED_FAMILY, 0, getString(R.string.view_detail));

                // A non-author's own add-request row gets the REQUEST_REMOVE_FROM_FAMILY id, which
                // calls runApiSelfReqDelete(true). Their own non-request row instead gets
                // VALID_FAMILY, labelled as a removal request, which calls
                // runApiSelfReqDelete(false).
                if(isSelf(item.nik) && sts != 0) {
                    popupMenu.getMenu().add(0, REQUEST_REMOVE_FROM_FAMILY, 0, getString(R.string.remove));
                }
                if(isSelf(item.nik) && sts == 0) {
                    popupMenu.getMenu().add(0, VALID_FAMILY, 0,getString(R.string.request_remove_family));
                }
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // Each removal item first asks for confirmation, and only OK sends a request.
                    // Cancel and other do nothing.
                    if (menuItem.getItemId() == REQUEST_ADD_AS_FAMILY) {
                        CommonPopup.customConfirmPopup(context, context.getString(R.string.warning), context.getString(R.string.are_you_sure_to_remove), context.getString(R.string.remove), context.getString(R.string.cancel), new CommonPopup.OnEvent() {
                            @Override
                            public void onOk() {
                                runApiDeleteMember(item);
                            }

                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onOther() {

                            }
                        });
                        return true;
                    } else if (menuItem.getItemId() == VALID_FAMILY) {
                        CommonPopup.customConfirmPopup(context, context.getString(R.string.warning), context.getString(R.string.are_you_sure_to_remove), context.getString(R.string.remove), context.getString(R.string.cancel), new CommonPopup.OnEvent() {
                            @Override
                            public void onOk() {
                                // false selects the second URL in runApiSelfReqDelete.
                                runApiSelfReqDelete(false);
                            }

                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onOther() {

                            }
                        });
                        return true;
                    } else if (menuItem.getItemId() == REQUEST_REMOVE_FROM_FAMILY) {
                        CommonPopup.customConfirmPopup(context, context.getString(R.string.warning), context.getString(R.string.are_you_sure_to_remove), context.getString(R.string.remove), context.getString(R.string.cancel), new CommonPopup.OnEvent() {
                            @Override
                            public void onOk() {
                                // true selects the first URL in runApiSelfReqDelete.
                                runApiSelfReqDelete(true);
                            }

                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onOther() {

                            }
                        });
                        return true;
                    } else if (menuItem.getItemId() == VERIFIED_FAMILY) {
                        // Opens the detail screen with the row's NIK, its user id and the current
                        // card number, under the shared request code 1. A RESULT_OK reply there
                        // triggers a reload.
                        startActivityForResult(new Intent(ProfileFamily.this, ProfileMemberFamilyDetail.class).
                                putExtra("NIK",item.nik).putExtra("KK",userKK).putExtra("USERID",item.id),1);
                    }
                    // The detail branch falls through to false, while the three confirmation
                    // branches return true.
                    return false;
                }
            });
            // The menu is not shown on a finishing activity, or when no item was added for this
            // viewer and row.
            if (!ProfileFamily.this.isFinishing() && popupMenu.getMenu().size() > 0)
                popupMenu.show();
        }
    }

    /**
     * The icon is set and tinted only from Lollipop on, using the theme-aware getDrawable
     * overload. The visibility swap below runs on every version.
     */
    private void setSwithBtnImg(boolean isOn) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (isOn) {
                ivSwitchMode.setImageDrawable(getResources().getDrawable(R.drawable.ic_family_24, getTheme()));
            } else {
                ivSwitchMode.setImageDrawable(getResources().getDrawable(R.drawable.ic_house_24, getTheme()));
            }
            ivSwitchMode.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.orangePrimary)));
        }

        // Exactly one slider is visible at a time. true shows the family slider and false shows
        // the house slider.
        if (isOn) {
            photoSlideFamily.setVisibility(View.VISIBLE);
            photoSlideHouse.setVisibility(View.GONE);
        } else {
            photoSlideHouse.setVisibility(View.VISIBLE);
            photoSlideFamily.setVisibility(View.GONE);
        }

    }

    /**
     * The defaults are empty strings and sts_request -1, so a row whose parse failed partway would
     * still bind as a member. Such rows are never added, though, because populateListMember skips
     * them.
     */
    private static class FamilyItem {
        String photoUrl = "", nama = "", nik = "", email = "", id = "", status = "";
        int sts_request = -1;
        String valid = "", colorUpdate = "";
    }

    /**
     * Posts the acting userID, the requester's id and the row's current state. On success it
     * reloads with an empty listener, so a failed reload shows its Toast but leaves the screen
     * open.
     */
    private void doAcceptRequest(FamilyItem item) {
        final LoaderView loader = new LoaderView(this);
        String url = "https://api.kinship-portal.example/Req_Family_Accept";

        String header = "{\"id_user\":\"" + userID + "\", " +
                "\"id_user_req\":\"" + item.id + "\", " +
                "\"ktp_req_status\":\"" + item.sts_request + "\"}";
        StringRequestMethod strReq = new StringRequestMethod(this, url, "POST", header);
        strReq.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                loader.dismiss();
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getBoolean("success")) {
                        loadData(new OnData() {
                            @Override
                            public void onError(String msg) {

                            }

                            @Override
                            public void onData(String data) {

                            }
                        });
                    } else {
                        String msg = isLangIndo?obj.getString("message"):obj.getString("messageEng");
                        // A success-false reply only shows the server message. The list is not
                        // reloaded, so the row keeps its old state.
                        Toast.makeText(ProfileFamily.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A parse failure here is only logged. Unlike loadData, no Toast is shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                Toast.makeText(ProfileFamily.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
                loader.dismiss();
            }
        });
        strReq.call();
    }

    /**
     * Same request shape as doAcceptRequest, sent to the decline URL. A successful reply reloads
     * the whole screen in the same way.
     */
    private void doDeclineRequest(FamilyItem item) {
        final LoaderView loader = new LoaderView(this);
        String url = "https://api.kinship-portal.example/Req_Family_Decline";

        String header = "{\"id_user\":\"" + userID + "\", " +
                "\"id_user_req\":\"" + item.id + "\", " +
                "\"ktp_req_status\":\"" + item.sts_request + "\"}";
        StringRequestMethod strReq = new StringRequestMethod(this, url, "POST", header);
        strReq.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                loader.dismiss();
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getBoolean("success")) {
                        loadData(new OnData() {
                            @Override
                            public void onError(String msg) {

                            }

                            @Override
                            public void onData(String data) {

                            }
                        });
                    } else {
                        String msg = isLangIndo?obj.getString("message"):obj.getString("messageEng");
                        Toast.makeText(ProfileFamily.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                Toast.makeText(ProfileFamily.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
                loader.dismiss();
            }
        });
        strReq.call();
    }

    /**
     * Only userID is sent. true chooses the first URL and false the second. On success the
     * server's message is shown, and any error in the reload that follows closes the screen.
     */
    private void runApiSelfReqDelete(final boolean isAuthorDelete) {
        final LoaderView loader = new LoaderView(this);
        String url = isAuthorDelete?
                "https://api.kinship-portal.example/Family_Delete_Self":
                "https://api.kinship-portal.example/Req_Family_Delete";

        String header = "{\"id_user\":\"" + userID + "\"}";
        StringRequestMethod strReq = new StringRequestMethod(this, url, "POST", header);
        strReq.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                loader.dismiss();
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getBoolean("success")) {
                        Toast.makeText(ProfileFamily.this, isLangIndo?obj.getString("message"):obj.getString("messageEng"), Toast.LENGTH_SHORT).show();
                        loadData(new OnData() {
                            @Override
                            public void onError(String msg) {
                                // Every reload error here, including a profile_valid "0" case,
                                // shows the connection-failed text and then leaves the screen.
                                Toast.makeText(getApplicationContext(), getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
                                onBackPressed();
                            }

                            @Override
                            public void onData(String data) {

                            }
                        });
                    } else {
                        String msg = isLangIndo?obj.getString("message"):obj.getString("messageEng");
                        Toast.makeText(ProfileFamily.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                Toast.makeText(ProfileFamily.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
                loader.dismiss();
            }
        });
        strReq.call();
    }

    /**
     * Deletes the given row's user on behalf of the current user, sending item.id as
     * id_user_delete. A successful reply triggers a full reload.
     */
    private void runApiDeleteMember(final FamilyItem item) {
        final LoaderView loader = new LoaderView(this);
        String url = "https://api.kinship-portal.example/Family_Delete";

        String header = "{\"id_user\":\"" + userID + "\", " +
                "\"id_user_delete\":\"" + item.id + "\"}";
        StringRequestMethod strReq = new StringRequestMethod(this, url, "POST", header);
        strReq.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                loader.dismiss();
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getBoolean("success")) {
                        loadData(new OnData() {
                            @Override
                            public void onError(String msg) {

                            }

                            @Override
                            public void onData(String data) {

                            }
                        });
                    } else {
                        String msg = isLangIndo?obj.getString("message"):obj.getString("messageEng");
                        Toast.makeText(ProfileFamily.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                Toast.makeText(ProfileFamily.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
                loader.dismiss();
            }
        });
        strReq.call();
    }

    private boolean isSelf(String nik) {
        // Compares against the NIK in preferences, which loadData keeps equal to userNIK after
        // each load.
        return sharedPref.getString(SharedPref.TAG_NIK).equals(nik);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both sliders get every permission result, whatever its request code. Each one decides
        // for itself whether the code is its own.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (photoSlideFamily != null)
            photoSlideFamily.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (photoSlideHouse != null)
            photoSlideHouse.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the slider that is currently shown gets the result. It also receives request code 1
        // results, before the check below.
        if (imgModeFamily) photoSlideFamily.onActivityResult(requestCode, resultCode, data);
        else photoSlideHouse.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            // A cancelled child screen can ask this screen to close too, by returning the
            // toProfile extra as true.
            if (resultCode == RESULT_CANCELED && data != null) {
                if (data.getBooleanExtra("toProfile", false))
                    finish();
            }
            // On RESULT_OK the data is reloaded, and any load error closes the screen. For
            // profile_valid "0", that happens without the warning popup.
            if (resultCode == RESULT_OK) {
                loadData(new OnData() {
                    @Override
                    public void onError(String msg) {
                        onBackPressed();
                    }

                    @Override
                    public void onData(String data) {

                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Shuts down only the Picasso instance built in onCreate. The shared Picasso.get()
        // instance used by request rows is not touched.
        if (picasso != null) picasso.shutdown();
        super.onDestroy();
    }

    /**
     * onError with an empty string means a Toast has already been shown. A non-empty string is a
     * message the caller should display.
     */
    private interface OnData {
        void onData(String data);

        void onError(String msg);
    }

}
