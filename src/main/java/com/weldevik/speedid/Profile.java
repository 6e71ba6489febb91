/*
 * Displays the signed-in user's stored profile, offers QR views of it, and links to the edit
 * screen and logout. onCreate builds the localized label tables. initLayout then binds views and
 * click handlers, and updateLayout fills them from SharedPref. updateLayout turns stored 1-based
 * ids into labels and fetches province, district and job names through Volley when they are not
 * stored. The ID barcode button appears only after the stored PIN is confirmed in a dialog. A
 * successful EditProfile result reruns updateLayout, the change flags it gathers go back to the
 * caller on back, and logout clears every related store and returns a logout flag.
 */
package com.weldevik.speedid;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.weldevik.speedid.data.CityModel;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.speedResto.helper.SessionResto;
import com.weldevik.speedid.speedSales.helper.SessionManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.simbio.encryption.Encryption;

public class Profile extends AppCompatActivity {

    //api
    private RequestQueue requestQueue;
    //bg
    private AnimationDrawable anim;

    //cons
    private final String LABEL_Profile = "HomeActivity";

    //variable
    private final String[] bloodType = {"A", "B", "AB", "O"};
    /**
     * idDis, idProv and idJob start as empty strings, so the equality checks in initLayout and the
     * response handlers never see null before preferences are read.
     */
    private String token, userID, pathPhotoProfile, idDis = "", idProv = "", idJob = "";
    /**
     * Set from the boolean error field of the token-deletion response.
     */
    private Boolean error;
    /**
     * Set once EditProfile returns a new photo URL. It makes loadSetImage skip Picasso's caches
     * and adds isChangePhotoProfile to the back result.
     */
    private boolean isChangeProfilePhoto = false;
    /**
     * Written only in onActivityResult from the isChangeCity extra, so it stays null until an edit
     * result arrives.
     */
    private Boolean isChangedCity;
    /**
     * provinceData, districtData and jobData are filled from server responses in response order.
     * The other three are label tables indexed by a stored id minus one. They are built in
     * onCreate because getString needs the activity.
     */
    private String[] provinceData, districtData, jobData, familyStatusList, religion, statusHidup;

    //textview
    private TextView txtNama, txtEmail;
    private TextView txtTelepon;
    /**
     * updateLayout picks at most one of these two labels to show, based on the gender value.
     */
    private TextView rbtnBoy, rbtnGirl;

    //edittext
    private EditText edtBornIn, birthDate, edtFb, edtIg, edtWa, edtTw;

    /**
     * Holds the district field and is made visible once a district name is known.
     */
    private LinearLayout layDistrict;

    private EditText etProvince, etDistrict;
    private EditText edtFamilyId, edtStatusInFamily, edtAlamat, edtBloodType, edtReligion, edtJob, edtStatus;

    //imageview
    private CircleImageView mvProfile0;
    /**
     * Opens the encrypted ID number as a barcode. It is visible only while cbKtp is checked after
     * PIN confirmation.
     */
    private Button btnBarcode;
    /**
     * Its checked state gates btnBarcode, and checking it by hand opens the PIN dialog.
     */
    private CheckBox cbKtp;

    //const
    private static final int ACTIVITY_REQ_EDIT = 3;

    /**
     * Picasso singleton used by loadSetImage.
     */
    private Picasso picasso;

    //shared pref
    private SharedPref sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initLayout calls findViewById, or every lookup returns
        // null.
        setContentView(R.layout.activity_profile);
        //shared pref
        sharedPref = new SharedPref(Profile.this);
        //api
        requestQueue = Volley.newRequestQueue(Profile.this);
        // The loaders read the value again themselves, so later calls see any updated value.
        pathPhotoProfile = sharedPref.getString("_foto");
        // Order matters: updateLayout uses stored status_kk minus one as the index, so a stored
        // "1" selects the first entry here.
        familyStatusList = new String[]{
                getString(R.string.grand_garent),
                getString(R.string.parent),
                getString(R.string.father),
                getString(R.string.mother),
                getString(R.string.child),
                getString(R.string.sibling),
                getString(R.string.cousin),
                getString(R.string.Nephew_Niece),
                getString(R.string.other)
        };
        // Indexed by id_agama minus one. For example, a stored "3" gives index 2, the third label.
        religion = new String[]{
                getString(R.string.islam),
                getString(R.string.Kristen),
                getString(R.string.Katholik),
                getString(R.string.Hindu),
                getString(R.string.Budha),
                getString(R.string.Khonghucu),
                getString(R.string.Penghayat_kepercayaan),
                getString(R.string.other),
        };
        // Indexed by id_status minus one, so a stored "2" selects the second entry.
        statusHidup = new String[]{
                getString(R.string.Belum_kawin),
                getString(R.string.Kawin),
                getString(R.string.Cerai_Hidup),
                getString(R.string.Cerai_Meninggal),
        };

        // initLayout must come first, because updateLayout writes into the views it looks up,
        // including cbKtp and btnBarcode.
        initLayout();
        updateLayout();
    }

    @Override
    public void onBackPressed() {
        // isChangeCity is always added. isChangePhotoProfile is added only when a new photo URL
        // came back, so the caller can tell what to refresh.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("isChangeCity", isChangedCity);
        if (isChangeProfilePhoto) {
            returnIntent.putExtra("isChangePhotoProfile", true);
        }
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
        super.onBackPressed();
    }

    /**
     * Builds a JSON-style object from ten preference keys, skipping empty ones, and sends it to
     * ShowBarcodeFull under the encoded extra. Only nama is written without a leading comma. For
     * example, nama N and kota K with all other keys empty give {"nama":"N","kota":"K"}.
     */
    private void showBarcode() {
        String barcodeString = "{";
        if(!sharedPref.getString("_nama").equals("")) {
            barcodeString += "\"nama\":\"" + sharedPref.getString("_nama") + "\"";
        }
        if(!sharedPref.getString("_tmptLahir").equals("")) {
            barcodeString += ",\"tempat lahir\":\"" + sharedPref.getString("_tmptLahir") + "\"";
        }
        if(!sharedPref.getString("_tglLahir").equals("")) {
            barcodeString += ",\"tanggal lahir\":\"" + sharedPref.getString("_tglLahir") + "\"";
        }
        if(!sharedPref.getString("_kota").equals("")) {
            barcodeString += ",\"kota\":\"" + sharedPref.getString("_kota") + "\"";
        }
        if(!sharedPref.getString("_email").equals("")) {
            barcodeString += ",\"email\":\"" + sharedPref.getString("_email") + "\"";
        }
        if(!sharedPref.getString("_telepon").equals("")) {
            barcodeString += ",\"telepon\":\"" + sharedPref.getString("_telepon") + "\"";
        }
        if(!sharedPref.getString("_wa").equals("")) {
            barcodeString += ",\"wa\":\"" + sharedPref.getString("_wa") + "\"";
        }
        if(!sharedPref.getString("_fb").equals("")) {
            barcodeString += ",\"fb\":\"" + sharedPref.getString("_fb") + "\"";
        }
        if(!sharedPref.getString("_ig").equals("")) {
            barcodeString += ",\"ig\":\"" + sharedPref.getString("_ig") + "\"";
        }
        if(!sharedPref.getString("_tw").equals("")) {
            barcodeString += ",\"tw\":\"" + sharedPref.getString("_tw") + "\"";
        }
        barcodeString += "}";
        Log.d("inidia",barcodeString);
        Intent intent = new Intent(Profile.this, ShowBarcodeFull.class);
        intent.putExtra("encoded", barcodeString);
        startActivity(intent);
    }

    /**
     * GETs the province list and keeps every name in provinceData in response order. A malformed
     * body is only printed and a network error is ignored, so the fields keep whatever they showed
     * before.
     */
    private void getProvince() {
        final List<String> provinceNames = new ArrayList<>();
        String url = "https://api.profile-service.example:3000/list_prov/";

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // etProvince is hidden first and shown again only when an entry's
                            // id_prov equals idProv. That same match starts getDistrict, so the
                            // district lookup always waits for the province response.
                            etProvince.setVisibility(View.GONE);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                CityModel model = new CityModel();
                                model.id = obj.getString("id_prov");
                                model.name = obj.getString("prov");
                                if (model.id.equals(idProv)) {
                                    etProvince.setVisibility(View.VISIBLE);
                                    getDistrict(idProv);
                                    etProvince.setText(model.name);
                                }
                                provinceNames.add(model.name);
                            }
                            provinceData = new String[provinceNames.size()];

                            provinceData = provinceNames.toArray(provinceData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        );
        // A 10 second timeout with zero retries gives a slow server a single attempt. Every
        // request in this class uses the same policy.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);

    }

    /**
     * POSTs {"id_prov": id} and looks for the entry whose id_kab equals idDis. On a match it shows
     * the district layout with that name, and all names go into districtData. Headers and body are
     * overridden because StringRequest otherwise sends form-encoded parameters rather than a raw
     * JSON body.
     */
    private void getDistrict(String id) {
        final List<String> districtNames = new ArrayList<>();
        String url = "https://api.profile-service.example:3000/list_kab";
        Log.i("home", "getSpinnerData: " + url);
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("id_prov", id);
            Log.e("inidia",id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Kept final so the anonymous request can return it from getBody.
        final String mRequestBody = jsonBody.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                CityModel model = new CityModel();

                                model.name = obj.getString("kab");
                                model.id = obj.getString("id_kab");
                                if(model.id.equals(idDis)){
                                    layDistrict.setVisibility(View.VISIBLE);
                                    etDistrict.setText(model.name);
                                }
                                districtNames.add(model.name);
                            }
                            districtData = new String[districtNames.size()];
                            districtData = districtNames.toArray(districtData);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("User-agent", "My useragent");
                return params;
            }


            @Override
            public byte[] getBody() {
                try {
                    // Every JVM supports UTF-8, so the catch branch that returns null is not
                    // reached in practice.
                    return mRequestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
                    return null;
                }
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);

    }

    /**
     * Looks up views and wires click handlers. The only stored value it reads is _ktp, and only
     * when the barcode button is clicked. The job row is hidden when idJob is empty or "0";
     * otherwise getJob fills it.
     */
    private void initLayout() {
        picasso = Picasso.get();
        Button qrcode = findViewById(R.id.btn_qr);
        qrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBarcode();
            }
        });
        rbtnBoy = findViewById(R.id.rbtnBoy);
        rbtnGirl = findViewById(R.id.rbtnGirl);

        mvProfile0 = findViewById(R.id.mvProfile0);

        edtBornIn = findViewById(R.id.edtBornIn);
        edtFb = findViewById(R.id.edtFb);
        edtIg = findViewById(R.id.edtIg);
        edtWa = findViewById(R.id.edtWa);
        edtTw = findViewById(R.id.edtTw);
        birthDate = findViewById(R.id.etDate);

        btnBarcode = findViewById(R.id.btnBarcode);
        btnBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ID number is read at click time, so a value changed by EditProfile is picked
                // up. It is encrypted with the se.simbio Encryption default setup, each checked
                // exception is only printed, and the barcode screen opens in every case.
                String encoded = sharedPref.getString("_ktp");
                Encryption encryption = Encryption.getDefault("ENCRYPTION_KEY", "ENCRYPTION_SALT", new byte[16]);
                try {
                    encoded = encryption.encrypt(encoded);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (NoSuchPaddingException e) {
                    e.printStackTrace();
                } catch (InvalidAlgorithmParameterException e) {
                    e.printStackTrace();
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                } catch (InvalidKeySpecException e) {
                    e.printStackTrace();
                } catch (BadPaddingException e) {
                    e.printStackTrace();
                } catch (IllegalBlockSizeException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(Profile.this, ShowBarcodeFull.class);
                intent.putExtra("encoded", encoded);
                startActivity(intent);
            }
        });
        cbKtp = findViewById(R.id.cbKtp);
        LinearLayout ll2 = findViewById(R.id.ll2);
        // The ll2 background must be an AnimationDrawable or this cast throws. The 4000 ms fade in
        // and 2000 ms fade out smooth frame changes, and onResume and onPause start and stop it.
        anim = (AnimationDrawable) ll2.getBackground();
        anim.setEnterFadeDuration(4000);
        anim.setExitFadeDuration(2000);

        ImageView imgBack = findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses onBackPressed so the image button returns the same result intent as the
                // system back key.
                onBackPressed();
            }
        });

        txtNama = findViewById(R.id.txtNama);
        txtTelepon = findViewById(R.id.txtTelepon);
        txtEmail = findViewById(R.id.txtEmail);

        LinearLayout edit = findViewById(R.id.Edit);
        LinearLayout logOut = findViewById(R.id.Exit);

        etProvince = findViewById(R.id.et_province);
        etDistrict = findViewById(R.id.et_district);
        layDistrict = findViewById(R.id.lay_district);
        edtFamilyId = findViewById(R.id.edt_family_id);
        edtStatusInFamily = findViewById(R.id.edt_family_status);
        edtBloodType = findViewById(R.id.edt_gol_darah);
        edtReligion = findViewById(R.id.edt_agama);
        edtJob = findViewById(R.id.edt_job);
        LinearLayout layJob = findViewById(R.id.lay_edt_job);
        edtFamilyId = findViewById(R.id.edt_family_id);
        edtAlamat = findViewById(R.id.edt_alamat_lengkap);
        edtStatus = findViewById(R.id.edt_status);

        logOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogLogOut();
            }
        });
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Profile.this, EditProfile.class);
                // onActivityResult matches ACTIVITY_REQ_EDIT and reloads the screen when
                // EditProfile answers RESULT_OK.
                startActivityForResult(intent, ACTIVITY_REQ_EDIT);
            }
        });
        // Empty or "0" means no job is stored, so the job row is hidden and no request is sent.
        if (idJob.equals("") || idJob.equals("0")) {
            layJob.setVisibility(View.GONE);
        } else {
            getJob();
        }
    }

    /**
     * Loads the stored _foto URL with Glide, using the default profile drawable both as
     * placeholder and on error. Both listener callbacks return false, so Glide still applies its
     * own handling: the error drawable after the toast on failure, and the image on success.
     */
    private void loadImageProfile() {
        pathPhotoProfile = sharedPref.getString("_foto");
        Log.e("profile pic", pathPhotoProfile);
        Glide.with(Profile.this)
                .load(pathPhotoProfile)
                .placeholder(R.drawable.profile)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .error(R.drawable.profile)
                .centerCrop()
                .apply(new RequestOptions().error(R.drawable.profile))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        Toast.makeText(Profile.this, R.string.image_failed_info, Toast.LENGTH_SHORT).show();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                }).into(mvProfile0);
    }

    /**
     * Shows the spinner, loads the stored _foto URL into _iv with Picasso, and hides the spinner
     * again in every branch. When withDataConection is true, Picasso skips its memory cache and
     * the HTTP disk cache, so a photo replaced at the same URL is fetched afresh. In that case the
     * image then fades from alpha 0 to 1 over 1000 ms.
     */
    private void loadSetImage(final CircleImageView _iv, boolean withDataConection) {
        pathPhotoProfile = sharedPref.getString("_foto");
        Log.e("profile pic", pathPhotoProfile);

        final ProgressBar progressBar = findViewById(R.id.pb_img_loader);

        progressBar.setVisibility(View.VISIBLE);

        // The literal text "null" counts as no photo, as does an empty value, and both show the
        // bundled profile drawable.
        if (!pathPhotoProfile.equals("null") && !pathPhotoProfile.equals("")) {

            if (withDataConection) {
                picasso.load(pathPhotoProfile)
                        .fit()
                        .centerCrop()
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .placeholder(R.drawable.profile)
                        .into(_iv, new Callback() {
                            @Override
                            public void onSuccess() {
                                progressBar.setVisibility(View.GONE);
                                Log.e("picasso profile", "onSuccess forceOnline");
                                _iv.setAlpha(0f);

                                _iv.animate()
                                        .setDuration(1000)
                                        .alpha(1f)
                                        .start();
                            }

                            @Override
                            public void onError(Exception e) {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(Profile.this, R.string.image_failed_info, Toast.LENGTH_SHORT).show();
                            }
                        });
            } else {
                picasso
                        .load(pathPhotoProfile)
                        .placeholder(R.drawable.profile)
                        .fit()
                        .centerCrop()
                        .into(_iv, new Callback() {
                            @Override
                            public void onSuccess() {
                                progressBar.setVisibility(View.GONE);

                            }

                            @Override
                            public void onError(Exception e) {
                                progressBar.setVisibility(View.GONE);

                                Toast.makeText(Profile.this, R.string.image_failed_info, Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        } else {
            progressBar.setVisibility(View.GONE);
            _iv.setImageDrawable(getResources().getDrawable(R.drawable.profile));
        }
    }

    /**
     * Copies every profile value from SharedPref into the views. It runs from onCreate and again
     * after a successful edit. Coded fields show "-" when the stored value is empty, "null" or
     * "0"; otherwise the value minus one indexes the matching label table.
     */
    private void updateLayout() {
        // Positions 0, 5, 6, 7 and 9 to 12 of the returned array are read into userID, bornIn,
        // birth, gender, Fb, Ig, Wa and Tw.
        String[] idSP = sharedPref.getAllPref();
        userID = idSP[0];
        final String bornIn = idSP[5];
        String birth = idSP[6];
        String gender = idSP[7];
        String Fb = idSP[9];
        String Ig = idSP[10];
        String Wa = idSP[11];
        String Tw = idSP[12];

        txtNama.setText(sharedPref.getString("_nama"));
        txtTelepon.setText(sharedPref.getString("_telepon"));
        txtEmail.setText(sharedPref.getString("_email"));

        idProv = sharedPref.getString(SharedPref.TAG_ID_PROV);
        idDis = sharedPref.getString(SharedPref.TAG_ID_DISTRICT);
        final String ktp = sharedPref.getString("_ktp");
        final String pin = sharedPref.getString("_pin");

        String tmpId = sharedPref.getString("id_agama");
        if (tmpId.equals("") || tmpId.equals("null") || tmpId.equals("0")) {
            edtReligion.setText("-");
        } else {
            // The stored value must parse as an int. For example, id_agama "1" becomes index 0,
            // the first religion label.
            int id = Integer.parseInt(tmpId) - 1;
            edtReligion.setText(religion[id]);
            edtReligion.setVisibility(View.VISIBLE);

        }

        tmpId = sharedPref.getString("status_kk");
        if (tmpId.equals("") || tmpId.equals("null") || tmpId.equals("0")) {
            edtStatusInFamily.setText("-");
        } else {
            int id = Integer.parseInt(tmpId) - 1;
            edtStatusInFamily.setText(familyStatusList[id]);
            edtStatusInFamily.setVisibility(View.VISIBLE);

        }

        tmpId = sharedPref.getString("id_status");
        if (tmpId.equals("") || tmpId.equals("null") || tmpId.equals("0")) {
            edtStatus.setText("-");
        } else {
            int id = Integer.parseInt(tmpId) - 1;
            edtStatus.setText(statusHidup[id]);
            edtStatus.setVisibility(View.VISIBLE);

        }

        tmpId = sharedPref.getString("id_darah");
        if (tmpId.equals("") || tmpId.equals("null") || tmpId.equals("0")) {
            edtBloodType.setText("-");
        } else {
            int id = Integer.parseInt(tmpId) - 1;
            // bloodType has four entries, so stored ids 1 to 4 map to A, B, AB and O.
            edtBloodType.setText(bloodType[id]);
            edtBloodType.setVisibility(View.VISIBLE);

        }

        // Kept for getJob, which compares each response id against it.
        idJob = sharedPref.getString("id_kerja");
        edtAlamat.setText(sharedPref.getString("alamat"));
        if (sharedPref.getString("alamat").equals("")) {
            edtAlamat.setText("-");
        }

        edtFamilyId.setText(sharedPref.getString("kk"));
        if (sharedPref.getString("kk").equals("")) {
            edtFamilyId.setText("-");
        }

        // The checkbox appears only when an ID number exists and the stored PIN is not the literal
        // "null". In that case the box starts checked, and the next step makes btnBarcode visible.
        if (ktp.equals("null") || ktp.equals("")) {
            cbKtp.setChecked(false);

            cbKtp.setVisibility(View.GONE);
            btnBarcode.setVisibility(View.GONE);
        } else {
            if (pin.equals("null")) {
                cbKtp.setChecked(false);
                cbKtp.setVisibility(View.GONE);
                btnBarcode.setVisibility(View.GONE);
            } else {
                cbKtp.setVisibility(View.VISIBLE);
                cbKtp.setChecked(true);
            }

        }
        if (cbKtp.isChecked()) {
            btnBarcode.setVisibility(View.VISIBLE);
        }
        // The listener is attached after the initial setChecked calls, so on the first run those
        // calls do not open the PIN dialog.
        cbKtp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    checkPin(ktp);
                } else {
                    btnBarcode.setVisibility(View.GONE);
                }
            }
        });

        edtBornIn.setText(bornIn);
        if (bornIn.equals("")) {
            edtBornIn.setText("-");
        } else {
            edtBornIn.setVisibility(View.VISIBLE);
        }

        // Keeps only the first ten characters, the date part. For example, "1990-05-21 08:00:00"
        // becomes "1990-05-21".
        if (birth.length() > 9) {
            birth = birth.substring(0, 10);
        }


        // A gender of "0" shows only rbtnBoy, "1" shows only rbtnGirl, and any other value hides
        // both.
        if (gender.equals("0")) {
            rbtnBoy.setVisibility(View.VISIBLE);
            rbtnGirl.setVisibility(View.GONE);
        } else if (gender.equals("1")) {
            rbtnGirl.setVisibility(View.VISIBLE);
            rbtnBoy.setVisibility(View.GONE);
        } else {
            rbtnBoy.setVisibility(View.GONE);
            rbtnGirl.setVisibility(View.GONE);
        }


        // "0000-00-00", "null" and empty all count as no birth date.
        if (birth.equals("0000-00-00") || birth.equals("null") || birth.equals("")) {
            birthDate.setText("-");
        } else {

            // Reorders year-month-day to day-month-year. For example, "1990-05-21" splits into
            // three parts and shows "21-05-1990", while fewer than three parts shows "Select
            // Date".
            String[] birthArr = birth.split("-");
            if (birthArr.length > 2) {
                String year = birthArr[0];
                String month = birthArr[1];
                String formattedDate = birthArr[2] + "-" + month + "-" + year;
                birthDate.setText(formattedDate);
                birthDate.setVisibility(View.VISIBLE);
            } else {
                birthDate.setText("Select Date");
            }

        }

        if (Fb.equals("")) {
            edtFb.setText("-");
        } else {
            edtFb.setVisibility(View.VISIBLE);
        }
        if (Wa.equals("")) {
            edtWa.setText("-");
        } else {
            edtWa.setVisibility(View.VISIBLE);
        }
        if (Ig.equals("")) {
            edtIg.setText("-");
        } else {
            edtIg.setVisibility(View.VISIBLE);
        }
        if (Tw.equals("")) {
            edtTw.setText("-");
        } else {
            edtTw.setVisibility(View.VISIBLE);
        }

        edtFb.setText(Fb);
        edtIg.setText(Ig);
        edtWa.setText(Wa);
        edtTw.setText(Tw);

        // When both province and district names are stored, they are shown directly. If either is
        // missing, both are looked up through getProvince, which chains to getDistrict.
        if (!sharedPref.getString(SharedPref.TAG_NAME_PROV).equals("") && !sharedPref.getString(SharedPref.TAG_NAME_DISTRICT).equals("")) {

            etProvince.setText(sharedPref.getString(SharedPref.TAG_NAME_PROV));
            etDistrict.setText(sharedPref.getString(SharedPref.TAG_NAME_DISTRICT));
            layDistrict.setVisibility(View.VISIBLE);
        } else {
            getProvince();
        }
        // After a photo change from EditProfile, isChangeProfilePhoto is true and the image skips
        // the caches.
        loadSetImage(mvProfile0, isChangeProfilePhoto);
    }

    /**
     * POSTs {"id": userID} as a JSON body, with headers and body overridden as in getDistrict. It
     * sets edtJob to the name whose _pekerjaanID equals idJob and stores all names in jobData in
     * response order.
     */
    private void getJob() {
        final List<String> jobList = new ArrayList<>();
        String url = "https://api.profile-service.example:3000/list_pekerjaan";

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("id", userID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String mRequestBody = jsonBody.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("data");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                CityModel model = new CityModel();
                                model.name = obj.getString("_pekerjaan");
                                model.id = obj.getString("_pekerjaanID");
                                if(model.id.equals(idJob)){
                                    edtJob.setText(model.name);
                                }
                                jobList.add(model.name);
                            }
                            jobData = new String[jobList.size()];
                            jobData = jobList.toArray(jobData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("User-agent", "My useragent");
                return params;
            }


            @Override
            public byte[] getBody() {
                try {
                    return mRequestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
                    return null;
                }
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);

    }

    /**
     * Asks for the PIN in a masked text field. Submit compares the trimmed input with _pin read at
     * that moment. A match with a non-empty ktp shows btnBarcode. A wrong PIN, an empty ktp or
     * cancel unchecks cbKtp, and its listener then hides btnBarcode.
     */
    private void checkPin(final String ktp) {
        final EditText edittext = new EditText(this);
        edittext.setHint(R.string.Enter_Pin_Here);
        edittext.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // setMaxEms limits the field's width to about six characters; it does not cap how much can
        // be typed.
        edittext.setMaxEms(6);
        edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(R.string.validate_id);
        alert.setTitle(R.string.Enter_pin);
        alert.setView(edittext);
        alert.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String srt = edittext.getText().toString();
                String pin = sharedPref.getString("_pin");

                if (srt.trim().equals(pin)) {

                    // ktp is the value captured when updateLayout last ran, not a fresh read.
                    if (!ktp.equals("null") && !ktp.equals("")) {
                        btnBarcode.setVisibility(View.VISIBLE);
                    } else {
                        cbKtp.setChecked(false);
                        Toast.makeText(Profile.this, R.string.fill_id, Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(Profile.this, R.string.Wrong_Pin, Toast.LENGTH_LONG).show();
                    cbKtp.setChecked(false);
                }
            }
        });

        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                cbKtp.setChecked(false);
            }
        });
        alert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK answer to ACTIVITY_REQ_EDIT is handled. With null data the flags stay
        // unchanged but the layout is still reloaded.
        if (requestCode == ACTIVITY_REQ_EDIT && resultCode == RESULT_OK) {
            if (data != null) {

                isChangedCity = data.getBooleanExtra("isChangeCity", false);
                String tmpFotoProfile = data.getStringExtra("urlFoto");

                // A non-null urlFoto marks the photo as changed, so the reload below fetches it
                // without caches.
                if (tmpFotoProfile != null) {
                    Log.e("Photo profile", "changed!");
                    isChangeProfilePhoto = true;
                    // loadSetImage reads _foto from preferences again, so the image shown follows
                    // the stored value rather than this field.
                    pathPhotoProfile = data.getStringExtra("urlFoto");
                }

            }
            updateLayout();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * setCancelable(false) stops back or an outside tap from closing the dialog; only yes or no
     * closes it.
     */
    private void dialogLogOut() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Profile.this);
        alertDialog.setTitle("SpeedID");
        alertDialog
                .setMessage(R.string.logout_q)
                .setIcon(R.mipmap.ic_launcher)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // deleteToken queues its request first, so its URL is built before
                        // logOutNew clears local stores and finishes the activity.
                        deleteToken();
                        logOutNew();
                        Toast.makeText(Profile.this, R.string.Logout_success, Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(R.string.not, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Clears seven stores: the main preferences, the banner, speedq, CRM and news preference sets,
     * and the resto and sales sessions. The caller then receives RESULT_OK with logout set to the
     * string "true", not a boolean.
     */
    private void logOutNew() {
        //speed id
        sharedPref.deleteSharedPref();
        //speed banner
        new SharedPref(Profile.this,SharedPref.SHAREDPREF_BANNER).deleteSharedPref();
        //speed q
        new SharedPref(Profile.this,SharedPref.SHAREPREF_SPEEDQ).deleteSharedPref();
        //speedresto
        new SessionResto(Profile.this).deleteSession();
        //speedsales
        new SessionManager(Profile.this).deleteSession();
        //speedcrm
        new SharedPref(Profile.this,SharedPref.SHAREDPREF_CRM).deleteSharedPref();
        //speed news
        new SharedPref(Profile.this,SharedPref.SHAREPREF_SPEEDNEWS).deleteSharedPref();

        Intent returnIntent = new Intent();
        returnIntent.putExtra("logout", "true");
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * GETs delete_token with the token appended to the path and keeps the response's boolean error
     * in the error field. A parse failure is printed, and a network error is logged under
     * LABEL_Profile.
     */
    private void deleteToken() {
        String url = "https://api.profile-service.example:3000/delete_token/" + token;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            error = object.getBoolean("error");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i(LABEL_Profile, "Delete Error: " + error.getMessage());
                    }
                }
        );
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the background animation while the screen is paused. The null check covers a pause
        // before initLayout has assigned anim.
        if (anim != null && anim.isRunning()) {
            anim.stop();
        }
    }

    @Override
    protected void onResume() {
        // Starts the animation on the first resume after onCreate and restarts it on every later
        // return.
        if (anim != null && !anim.isRunning()) {
            anim.start();
        }
        super.onResume();
    }
}
