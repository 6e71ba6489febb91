/*
 * Lets the user edit the profile that is cached in SharedPref. Stored values fill the form, and
 * coded choices such as religion, blood type, marital status, family status and job are picked
 * from single-choice dialogs. Done validates the form, posts the profile as JSON through Volley
 * and, when a new cropped photo is waiting, uploads it at the same time as a base64 JPEG. The
 * activity returns RESULT_OK only after both requests have marked themselves complete. A separate
 * dialog saves an ID number and pin, and a switch sets the voice notification flag and starts a
 * TTS voice when the user turns it on. onCreate must build RegionMenu before initLayout, and
 * initLayout before updateLayout, because each step uses what the earlier one creates.
 */
package com.weldevik.speedid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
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
import com.weldevik.speedid.data.RegionMenu;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.modul.CekNull;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.utils.dialog.DateSelect2TxView;
import com.weldevik.speedid.utils.imageManager.ImageManager;
import com.weldevik.speedid.utils.time.StaticTime;
import com.weldevik.speedid.utils.tts.TTS;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.simbio.encryption.Encryption;

public class EditProfile extends AppCompatActivity {
    /**
     * Job entries in the order the server returned them; index i here matches jobData[i] and the
     * position that selectJob's dialog reports.
     */
    private final List<CityModel> jobs  = new ArrayList<>();
    /**
     * Initialization vector handed, together with the key and salt strings, to
     * Encryption.getDefault in saveData.
     */
    private final byte [] iv = new byte[16];
    private final String LABEL_EDITPROFILE = "EditProfileActivity";
    /**
     * One Volley queue shared by getJob, upProfile and saveData; uploadImage2 sends its request
     * through StringRequestMethod instead.
     */
    private RequestQueue requestQueue;
    private EditText edtName , edtBornIn, edtCity, edtFb,
            edtIg, edtWa, edtTw, edtKtp, edtPin,
            edtFamilyId,edtStatusInFamily, edtReligion,
            edtBloodType,edtStatus
            ,edtJob, edtAlamat;
    /**
     * Working copies of the profile. updateLayout loads them from getAllPref, Done validation
     * overwrites them from the form, and upProfile sends them. jk holds "0" for the boy button and
     * "1" for the girl button.
     */
    private String  wa, jk, fb, ig, tmpt, nama, tw, telepon, email, foto, kota, userID;
    private EditText birthDate;
    private ImageManager imageManager;
    private CircleImageView mvProfile;
    private RadioButton rbtnBoy, rbtnGirl;
    private SharedPref sharedPref;
    private CekNull cekNull;
    private ProgressDialog pdi;
    /**
     * Job names shown by selectJob. It stays null until getJob's response has been parsed in full.
     */
    private String[] jobData;
    /**
     * Holds the "error" flag of the last response parsed by upProfile or saveData.
     */
    private boolean error;
    private Switch swVoiceNotif;
    private TTS ttsInit;

    //region
    private EditText etProvince, etDistrict;
    private Picasso picasso;
    /**
     * Photo URL last read by loadSetImage; onActivityResult reloads it when the preview of a newly
     * cropped image fails.
     */
    private String pathPhoto;

    /**
     * Each array below is a dialog item list whose position i stands for the stored and sent code
     * i + 1; for example bloodType[2], "AB", is sent as "3" and read back as index 2.
     */
    private final String[] familyStatusList = {"Grand Parent", "Parent", "Father", "Mother", "Child", "Sibling", "Cousin", "Nephew/ Niece", "Other"};
    private final String[] religion = {"Islam", "Kristen", "Katholik", "Hindu", "Budha", "Khonghucu", "Penghayat Kepercayaan", "Lainnya"};
    private final String[] bloodType = {"A", "B", "AB", "O"};
    private final String[] statusHidup = {"Belum kawin", "Kawin", "Cerai Hidup", "Cerai Meninggal"};

    /**
     * Selected positions in the matching arrays. -1 means nothing is chosen, so the dialog opens
     * with no checked item and upProfile leaves that field out of the request.
     */
    private int districtCheck = -1 , jobCheck = -1,
            provinceCheck = -1 , statusCheck = -1,
            familyStatuCheck = -1, religionCheck = -1,
            bloodCheck = -1;

    /**
     * Holds the chosen province and district id and name. onCreate seeds it from prefs, the two
     * pickers change it, and Done and upProfile read it.
     */
    private RegionMenu regionMenu;

    /**
     * idProv and idDis are taken from RegionMenu at Done as strings; idJob is the server id of the
     * chosen job. The two names are copied from RegionMenu only after a successful update, just
     * before they are saved.
     */
    private String
            idDis = "",
            DistrictName = "",
            idProv = "",
            ProvinceName = "",
            idJob = "" ;

    /**
     * Becomes true once the server accepts a profile update; it is returned to the caller as
     * "isChangeCity".
     */
    private boolean isCityChangeSaved = false;
    /**
     * Cropped photo that will be uploaded when Done is pressed. When it is null the photo step
     * counts as already finished.
     */
    private Bitmap uploadBitmap = null;

    /**
     * Completion flags for the two parallel requests. Each request sets its own flag on success,
     * and checkFinishIntent closes the activity only when both are true.
     */
    private boolean isProfileDataUpdated = false;
    private boolean isPhotoProfileUpdated = false;


    //endregion
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        requestQueue = Volley.newRequestQueue(this);
        sharedPref=new SharedPref(this);
        imageManager = new ImageManager(this);

        //region
        regionMenu = new RegionMenu(this);
        // Integer.parseInt needs the stored province and district ids to be numeric strings; any
        // other value throws NumberFormatException here, before the form is built.
        regionMenu.setProvinceID(Integer.parseInt(sharedPref.getString(SharedPref.TAG_ID_PROV)));
        regionMenu.setProvinceName(sharedPref.getString(SharedPref.TAG_NAME_PROV));
        regionMenu.setDistrictID(Integer.parseInt(sharedPref.getString(SharedPref.TAG_ID_DISTRICT)));
        regionMenu.setDistrictName(sharedPref.getString(SharedPref.TAG_NAME_DISTRICT));
        //endregion

        initLayout();
        updateLayout();
        // Clears whatever view took focus while the layout was filled, so no form field starts out
        // focused.
        View view = this.getCurrentFocus();
        if(view != null) {
            view.clearFocus();
        }

        //region with volley
        getJob();
        //endregion
    }

    /**
     * Shows the photo URL stored under "_foto" in the given view, with a spinner that is hidden on
     * success, on failure and when there is no photo. Both the string "null" and an empty string
     * count as "no photo" and give the bundled default image.
     */
    private void loadSetImage(final CircleImageView imageView, boolean isRefresh) {
        pathPhoto = sharedPref.getString("_foto");

        Log.e("editProfile pic", pathPhoto);
        final ProgressBar pbImgProfile = findViewById(R.id.pb_img_loader);
        pbImgProfile.setVisibility(View.VISIBLE);
        if (!pathPhoto.equals("null") && !pathPhoto.equals("")){
            // A refresh bypasses Picasso's network and memory caches. uploadImage2 stores the same
            // URL for every upload of a given email, so a cached copy would still show the old
            // picture. The fresh image then fades in over one second.
            if (isRefresh) {
                picasso.load(pathPhoto)
                        .placeholder(R.drawable.profile)
                        .fit().error(R.drawable.profile)
                        .centerCrop().networkPolicy(NetworkPolicy.NO_CACHE)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                pbImgProfile.setVisibility(View.GONE);
                                imageView.setAlpha(0.f);
                                imageView.animate().setDuration(1000).alpha(1.f).start();
                            }

                            @Override
                            public void onError(Exception e) {
                                pbImgProfile.setVisibility(View.GONE);
                                Toast.makeText(EditProfile.this, R.string.image_failed_info, Toast.LENGTH_SHORT).show();
                            }
                        });
            }
            else {
                // The normal load at startup allows caching and shows the picture without the
                // fade.
                picasso.load(pathPhoto)
                        .placeholder(R.drawable.profile)
                        .error(R.drawable.profile)
                        .fit().centerCrop()
                        .into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                pbImgProfile.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(Exception e) {
                                pbImgProfile.setVisibility(View.GONE);
                                Toast.makeText(EditProfile.this, R.string.image_failed_info, Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        }
        else {
            pbImgProfile.setVisibility(View.GONE);
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.profile));
        }
    }

    /**
     * Guards the display of an already saved ID. The trimmed entry must equal the "_pin"
     * preference exactly as saveData stored it, and only a match opens dialogKTP; a wrong pin
     * shows a toast and leaves the dialog closed.
     */
    private void checkPin() {
        final EditText edittext = new EditText(this);
        edittext.setHint("Enter Pin Here");
        edittext.setGravity(Gravity.CENTER);
        // setMaxEms sets the width of the field in ems; it does not limit how many characters can
        // be typed.
        edittext.setMaxEms(6);
        edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage("Validate your pin to show your ID/KTP");
        alertDialog.setTitle("Enter pin");

        alertDialog.setView(edittext);


        alertDialog.setPositiveButton("Submit",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String getPin = edittext.getText().toString().trim();
                        String  cekPin = sharedPref.getString("_pin");
                        if (getPin.equals(cekPin)){
                            dialogKTP();
                        } else {
                            Toast.makeText(EditProfile.this, "Wrong Pin", Toast.LENGTH_LONG).show();
                        }
                    }
                });

        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        // Canceled.
                    }
                });
        // Skips showing the dialog while the activity is finishing, so it is not attached to a
        // window that is going away.
        if (!this.isFinishing()) {
            alertDialog.show();
        }

    }


    @SuppressLint("SetTextI18n")
    private void updateLayout(){
        idProv = sharedPref.getString(SharedPref.TAG_ID_PROV);
        idDis = sharedPref.getString(SharedPref.TAG_ID_DISTRICT);
        // getAllPref returns positional values: 0 user id, 1 email, 2 name, 3 phone, 4 photo, 5
        // birthplace, 6 birth date, 7 gender, 8 city, then facebook, instagram, WhatsApp and
        // twitter at 9 to 12.
        String[] allPref = sharedPref.getAllPref();
        userID = allPref[0];
        email = allPref[1];
        nama = allPref[2];
        telepon = allPref[3];
        foto = allPref[4];
        tmpt = allPref[5];
        String tglLahir = allPref[6];
        Log.e("tglLahir" , tglLahir);
        jk = allPref[7];
        kota = allPref[8];
        fb = allPref[9];
        ig = allPref[10];
        wa = allPref[11];
        tw = allPref[12];
        Log.e("save dis", idDis);
        String ktp = sharedPref.getString("_ktp");
        String pin = sharedPref.getString("_pin");

        etProvince.setText(sharedPref.getString(SharedPref.TAG_NAME_PROV));
        etDistrict.setText(sharedPref.getString(SharedPref.TAG_NAME_DISTRICT));

        // The ID number itself is never put in this field. When an ID is stored and the pin is not
        // the string "null", the field shows a fixed "ID is set" text; otherwise it stays blank.
        if (!ktp.equals("null") && !ktp.equals("")){
            if (pin.equals("null")){
                edtID.setText("");
            } else {
                edtID.setText(getString(R.string.id_is_set));
            }
        } else {
            edtID.setText("");
        }

        // Stored codes are 1-based and become 0-based indices. For example, "3" gives
        // religionCheck 2 and the text "Katholik". An empty value, "null" or "0" means unset (-1),
        // and a set code must lie between 1 and the array length. The three blocks below apply the
        // same conversion to family status, marital status and blood type.
        String idAgama = sharedPref.getString("id_agama");
        if (!idAgama.equals("") && !idAgama.equals("null") && !idAgama.equals("0")) {
            religionCheck = Integer.parseInt(idAgama) - 1;
            edtReligion.setText(religion[religionCheck]);
        } else
            religionCheck = -1;

        String statusKK = sharedPref.getString("status_kk");
        if (!statusKK.equals("") && !statusKK.equals("null") && !statusKK.equals("0")) {
            familyStatuCheck = Integer.parseInt(statusKK) - 1;
            edtStatusInFamily.setText(familyStatusList[familyStatuCheck]);
        } else
            familyStatuCheck = -1;

        String idStatus = sharedPref.getString("id_status");
        if (!idStatus.equals("") && !idStatus.equals("null") && !idStatus.equals("0")) {
            statusCheck = Integer.parseInt(idStatus) - 1;
            edtStatus.setText(statusHidup[statusCheck]);
        } else
            statusCheck = -1;

        String idDarah = sharedPref.getString("id_darah");
        if (!idDarah.equals("") && !idDarah.equals("null") && !idDarah.equals("0")) {
            bloodCheck = Integer.parseInt(idDarah) - 1;
            edtBloodType.setText(bloodType[bloodCheck]);
        } else
            bloodCheck = -1;

        // Only the id is known at this point; the job name appears once getJob's response contains
        // an entry with the same id.
        idJob = sharedPref.getString("id_kerja");
        edtAlamat.setText(sharedPref.getString("alamat"));

        edtFamilyId.setText(sharedPref.getString("kk"));
        edtName.setText(nama);
        edtBornIn.setText(tmpt);
        edtCity.setText(kota);

        // Keeps only the first ten characters, which drops any time part; for example "1990-05-21
        // 00:00:00" becomes "1990-05-21".
        if (tglLahir.length()>9){
            tglLahir = tglLahir.substring(0, 10);
        }

        // Only "0" selects the boy button; any other value, including an empty one, selects the
        // girl button.
        if (jk.equals("0")){
            rbtnBoy.setChecked(true);
            rbtnGirl.setChecked(false);
        } else {
            rbtnBoy.setChecked(false);
            rbtnGirl.setChecked(true);
        }
        // The yyyy-MM-dd date is reordered into the dd-MM-yyyy form that the picker and upProfile
        // use, so "1990-05-21" becomes "21-05-1990". For "0000-00-00", "null" or an empty value
        // the field keeps its layout text.
        if (!tglLahir.equals("0000-00-00") && !tglLahir.equals("null") && !tglLahir.equals("")) {
            String splitTglLahir[] = tglLahir.split("-");
            if (splitTglLahir.length > 2) {
                String thn = splitTglLahir[0];
                String bln = splitTglLahir[1];
                String tgl = splitTglLahir[2];
                String finalDate = tgl + "-" + bln + "-" + thn;
                birthDate.setText(finalDate);
            } else {
                birthDate.setText("Select Date");
            }
        }
        edtFb.setText(fb);
        edtIg.setText(ig);
        edtWa.setText(wa);
        edtTw.setText(tw);

        loadSetImage(mvProfile, false);
        // setChecked here fires the switch listener from initLayout, but swVoiceNotifIsTouch is
        // still false, so loading the saved state never starts installTTS.
        int cekVoice = sharedPref.getInt("voicenotif");
        if (cekVoice == 1){
            swVoiceNotif.setChecked(true);
        } else {
            swVoiceNotif.setChecked(false);
        }
    }


    /**
     * POSTs the user id to get the job list, fills jobs and jobData at matching indexes, and
     * preselects the entry whose id equals idJob. It is called once from onCreate and appends to
     * jobs without clearing it.
     */
    private void getJob() {
        final List<String> jobNama = new ArrayList<>();

        String url ="https://profile-api.example:3000/list_pekerjaan";
        Log.i("home", "getSpinnerData: " + url);

        JSONObject sender = new JSONObject();
        try {
            sender.put("id", userID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String mRequestBody = sender.toString();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("get province response", "onResponse: " + response);
                try {
                    JSONObject jsonObjectQuery = new JSONObject(response);
                    JSONArray jsonArray = jsonObjectQuery.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        CityModel model = new CityModel();
                        model.name = object.getString("_pekerjaan");
                        model.id = object.getString("_pekerjaanID");

                        // Preselects the stored job, so selectJob opens with it checked and the
                        // field shows its name.
                        if (model.id.equals(idJob)){
                            jobCheck = i;
                            edtJob.setText(model.name);
                        }

                        jobNama.add(model.name);
                        jobs.add(model);

                    }
                    // The array is built only after the whole list parses, so selectJob sees
                    // either the complete list or null.
                    jobData = new String[jobNama.size()];
                    jobData = jobNama.toArray(jobData);

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(EditProfile.this, "Failed to load job list, try again!", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(EditProfile.this, "Failed to load job list, try again!", Toast.LENGTH_SHORT).show();
            }
        }) {
            // Declares a JSON body; Volley sends these headers with the POST.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("User-agent", "My useragent");
                return params;
            }


            // Sends the JSON built above as UTF-8. If that charset were unsupported it would log
            // the error and send no body.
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

        // Ten-second timeout and zero retries, so each Done or startup sends the POST once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * The position chosen in the dialog indexes both jobData and jobs, so the displayed name and
     * the idJob later sent by upProfile come from the same server entry.
     */
    private void selectJob() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Select your job");

        alertDialogBuilder.setSingleChoiceItems(jobData, jobCheck, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                jobCheck = i;
                idJob = jobs.get(i).id;

                edtJob.setText(jobData[i]);
                dialogInterface.dismiss();

            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        if (!this.isFinishing())
            alertDialog.show();
    }

    /**
     * Stores the chosen position in familyStatuCheck, which upProfile sends as position + 1 under
     * "status_kk".
     */
    private void selectStatusInFamily() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Select your status in family");

        alertDialogBuilder.setSingleChoiceItems(familyStatusList, familyStatuCheck, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                familyStatuCheck = i;
                edtStatusInFamily.setText(familyStatusList[i]);
                dialogInterface.dismiss();

            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        if (!this.isFinishing())
            alertDialog.show();
    }

    /**
     * Stores the chosen position in statusCheck, which upProfile sends as position + 1 under
     * "kawin".
     */
    private void selectStatus() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Select Marital Status");

        alertDialogBuilder.setSingleChoiceItems(statusHidup, statusCheck, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                statusCheck = i;
                edtStatus.setText(statusHidup[i]);
                dialogInterface.dismiss();

            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        if (!this.isFinishing())
            alertDialog.show();
    }

    /**
     * Stores the chosen position in religionCheck, which upProfile sends as position + 1 under
     * "agama".
     */
    private void selectReligion() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Select your religion");

        alertDialogBuilder.setSingleChoiceItems(religion, religionCheck, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                religionCheck = i;
                edtReligion.setText(religion[i]);
                dialogInterface.dismiss();

            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        if (!this.isFinishing())
            alertDialog.show();
    }

    /**
     * Stores the chosen position in bloodCheck, which upProfile sends as position + 1 under "gol".
     */
    private void selectBloodType() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Select Blood Type");

        alertDialogBuilder.setSingleChoiceItems(bloodType, bloodCheck, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                bloodCheck = i;
                edtBloodType.setText(bloodType[i]);
                dialogInterface.dismiss();

            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        if (!this.isFinishing())
            alertDialog.show();
    }

    /**
     * Field that only shows whether an ID is saved; tapping it goes to the pin check or straight
     * to the ID dialog.
     */
    private EditText edtID;

    /**
     * Looks up the views and attaches every listener: the Done validation chain, the date, photo,
     * province and district pickers, the coded-value dialogs and the voice switch. It also creates
     * the default TTS engine.
     */
    private void initLayout(){
        picasso = Picasso.get();

        rbtnBoy = findViewById(R.id.rbtnBoy);
        rbtnGirl = findViewById(R.id.rbtnGirl);
        mvProfile = findViewById(R.id.mvProfileEdit);
        ImageView mvBack= findViewById(R.id.mvBack);
        ImageView mvDone= findViewById(R.id.mvDone);
        edtName = findViewById(R.id.edtName);
        edtBornIn = findViewById(R.id.edtBornIn);
        edtCity = findViewById(R.id.edtCity);
        edtFb = findViewById(R.id.edtFb);
        edtIg = findViewById(R.id.edtIg);
        edtWa = findViewById(R.id.edtWa);
        edtTw = findViewById(R.id.edtTw);
        birthDate = findViewById(R.id.etDate);
        edtID = findViewById(R.id.edt_id);
        edtID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // an existing ID is only shown after the pin is validated
                if (!sharedPref.getString("_ktp").equals("")) {
                    checkPin();
                } else {
                    dialogKTP();
                }
            }
        });

        //region
        LinearLayout lay_district = findViewById(R.id.lay_district);
        // Makes the province and district section visible.
        lay_district.setVisibility(View.VISIBLE);
        etProvince = findViewById(R.id.et_province);
        etDistrict = findViewById(R.id.et_district);

        edtFamilyId = findViewById(R.id.edt_family_id);
        edtStatusInFamily = findViewById(R.id.edt_family_status);
        edtBloodType = findViewById(R.id.edt_gol_darah);
        edtReligion = findViewById(R.id.edt_agama);

        edtJob = findViewById(R.id.edt_job);
        edtFamilyId = findViewById(R.id.edt_family_id);
        edtAlamat = findViewById(R.id.edt_alamat_lengkap);
        edtStatus= findViewById(R.id.edt_status);

        // Creates the US English engine at startup without any spoken or toast announcement.
        boolean isSpeak = false;
        setDefaultTTSEngine(isSpeak);

        swVoiceNotif = findViewById(R.id.voice_notif);
        // Returning false leaves the normal switch handling in place; the listener only records
        // that the next checked change comes from a finger.
        swVoiceNotif.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                swVoiceNotifIsTouch = true;
                return false;
            }
        });

        swVoiceNotif.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // installTTS starts only when the user turns the switch on by touch. The flag is
                // reset after every change, so changes made from code are ignored.
                if (isChecked && swVoiceNotifIsTouch){
                    installTTS();
                }
                swVoiceNotifIsTouch = false;
            }
        });
        //endregion

        cekNull = new CekNull();

        mvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs the back handling and then calls finish, so the activity closes without
                // setting a result.
                onBackPressed();
                finish();
            }
        });

        // Validates the fields in a fixed order, shows a toast at the first failure and stops.
        // When every check passes it starts the profile request and, if needed, the photo upload.
        mvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // gender() also sets jk from the checked button.
                if (!gender()){
                    Toast.makeText(EditProfile.this, "Please select gender!", Toast.LENGTH_SHORT).show();
                }
                else {
                    nama = edtName.getText().toString();
                    nama = cekNull.cekString(nama);
                    // The name must have at least three characters and must not be the text
                    // "null".
                    if (nama.equals("") || nama.length()<3 || nama.equals("null")){
                        Toast.makeText(EditProfile.this, "Please fill your Name!", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        tmpt = edtBornIn.getText().toString();
                        tmpt = cekNull.cekString(tmpt);
                        if (tmpt.equals("") || tmpt.equals("null")){
                            Toast.makeText(EditProfile.this, "Please fill your Your birth place!", Toast.LENGTH_SHORT).show();
                        }
                        else {

                            // The ids are taken from RegionMenu before the check; zero or a
                            // negative value means that province or district was never chosen.
                            idProv = String.valueOf(regionMenu.getProvinceID());
                            idDis = String.valueOf(regionMenu.getDistrictID());
                            if (regionMenu.getDistrictID()<=0 || regionMenu.getProvinceID()<=0){
                                Toast.makeText(EditProfile.this, "Please select your province/district!", Toast.LENGTH_SHORT).show();
                            } else {
                                fb = edtFb.getText().toString();
                                fb = cekNull.cekString(fb);
                                // Facebook is optional: an empty value passes and only the literal
                                // text "null" is rejected. Instagram and Twitter below follow the
                                // same rule.
                                if (fb.length()>0 && fb.equals("null")){
                                    Toast.makeText(EditProfile.this, "Invalid facebook account name!", Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    ig = edtIg.getText().toString();
                                    ig = cekNull.cekString(ig);

                                    if (ig.length() > 0 && ig.equals("null")) {
                                        Toast.makeText(EditProfile.this, "Invalid Instagram account name!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        wa = edtWa.getText().toString();
                                        wa = cekNull.cekString(wa);
                                        // The WhatsApp number is required and needs at least eight
                                        // characters; for example "0812345", which has seven, is
                                        // rejected.
                                        if (wa.equals("null") || wa.equals("") || wa.length() < 8) {
                                            Toast.makeText(EditProfile.this, "Invalid WA number!", Toast.LENGTH_SHORT).show();
                                        } else {
                                            tw = edtTw.getText().toString();
                                            tw = cekNull.cekString(tw);
                                            if (tw.length() > 0 && tw.equals("null")) {
                                                Toast.makeText(EditProfile.this, "Invalid Twitter account name!", Toast.LENGTH_SHORT).show();
                                            } else {
                                                Log.e("checkData", " nama:" +  nama + " tmpt:" + tmpt + " kota:" + kota);
                                                String finalDate = StaticTime.formatDateFromString("dd-MM-yyyy", "yyyy-MM-dd", birthDate.getText().toString());

                                                // One progress dialog covers both requests;
                                                // upProfile's responses and checkFinishIntent
                                                // dismiss it.
                                                pdi = new ProgressDialog(EditProfile.this);
                                                pdi.setMessage("Please wait");
                                                pdi.setTitle("Updating profile");
                                                pdi.show();

                                                // Both flags are reset before the requests start.
                                                // They run at the same time and may finish in either
                                                // order.
                                                isProfileDataUpdated = false;
                                                upProfile();
                                                if (uploadBitmap != null) {
                                                    isPhotoProfileUpdated = false;
                                                    uploadImage2(uploadBitmap);
                                                } else {
                                                    // With no new photo the photo step is marked done at
                                                    // once, so the profile response alone can finish the
                                                    // activity.
                                                    isPhotoProfileUpdated = true;
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                        }
                    }

                }
            }

        });

        birthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker gets the birthDate field and the dd-MM-yyyy pattern that upProfile
                // parses later; the onSet callback adds nothing.
                new DateSelect2TxView(EditProfile.this, birthDate, "dd-MM-yyyy", -1, true, new DateSelect2TxView.OnDateSelected() {
                    @Override
                    public void onSet(Calendar calendar) {
                    }
                });
            }
        });
        mvProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ImageManager starts the camera or gallery flow; its results come back through
                // onActivityResult and onRequestPermissionsResult.
                imageManager.addPhotoVia();
            }
        });

        //region

        etProvince.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remembers the current text so Cancel can restore it, and shows "Loading..."
                // while RegionMenu fetches provinces. A second tap while loading would otherwise
                // save "Loading..." as the text to restore, so it is treated as empty.
                String _last = etProvince.getText().toString();
                if (_last.equals("Loading...")) _last = "";
                etProvince.setText("Loading...");
                final String finalLast = _last;
                regionMenu.selectProvince(new RegionMenu.OnProvince() {
                    @Override
                    public void onProvince(String id, String name) {
                        etProvince.setText(name);
                        // When RegionMenu reports no district after a province change, the
                        // district field is cleared so it does not show a district from the old
                        // province.
                        if (regionMenu.isEmptyDistrict()) {
                            etDistrict.setText("");
                        }
                    }

                    @Override
                    public void onFailed() {
                        etProvince.setText("");
                    }

                    @Override
                    public void onCancel() {
                        etProvince.setText(finalLast);
                    }
                });
            }
        });

        etDistrict.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same handling as the province picker: a failure clears the field and Cancel
                // restores the previous text, with "Loading..." counted as empty.
                String _last = etDistrict.getText().toString();
                if (_last.equals("Loading...")) _last = "";
                etDistrict.setText("Loading...");
                final String finalLast = _last;

                regionMenu.selectDistrict(new RegionMenu.OnDistrict() {
                    @Override
                    public void onDistrict(String id, String name) {
                        etDistrict.setText(name);
                    }

                    @Override
                    public void onFailed() {
                        etDistrict.setText("");
                    }

                    @Override
                    public void onCancel() {
                        etDistrict.setText(finalLast);
                    }
                });

            }
        });

        edtStatusInFamily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectStatusInFamily();
            }
        });
        edtStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectStatus();
            }
        });
        edtJob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectJob();

            }
        });

        edtBloodType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBloodType();
            }
        });
        edtReligion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectReligion();
            }
        });

        //endregion
        edtName.clearFocus();


    }

    /**
     * True only between a touch on the voice switch and the checked change that follows it.
     */
    boolean swVoiceNotifIsTouch = false;

    /**
     * Replaces ttsInit with a US English engine. With isSpeak false, as at startup, it stays
     * silent. installTTS passes true when it falls back, so the user gets a toast and hears that
     * the engine is ready.
     */
    private void setDefaultTTSEngine(final boolean isSpeak) {
        ttsInit = new TTS(getApplicationContext(), Locale.US, new TTS.OnTTSListener() {
            @Override
            public void onStart() {}

            @Override
            public void onDone() {

            }

            @Override
            public void onError() {
                Toast.makeText(EditProfile.this, "Your device is not support speaking apps!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onInitSuccess() {
                if (isSpeak) {
                    Toast.makeText(EditProfile.this, "SpeedID is ready!", Toast.LENGTH_SHORT).show();
                    ttsInit.callText("SpeedID is ready!", false);
                }
            }
        });

    }

    private void installTTS() {
        // Tries an Indonesian voice. If the engine reports an error it falls back to the English
        // engine with an announcement. Because ttsInit is replaced, onActivityResult forwards
        // results to the newest engine.
        ttsInit = new TTS(getApplicationContext(), new Locale("in", "ID"), new TTS.OnTTSListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onDone() {

            }

            @Override
            public void onError() {
                setDefaultTTSEngine(true);
            }

            @Override
            public void onInitSuccess() {
                Toast.makeText(EditProfile.this, "SpeedID siap bicara!", Toast.LENGTH_SHORT).show();
                ttsInit.callText("Spid ai di siap bicara!", false);
            }
        });
    }

    /**
     * Called when each request succeeds. It acts only once both flags are true, so whichever
     * request finishes last closes the activity. A failed request leaves its flag false and the
     * activity open.
     */
    private void checkFinishIntent() {
        if (isProfileDataUpdated && isPhotoProfileUpdated){
            pdi.dismiss();
            Intent intent = new Intent();
            intent.putExtra("isChangeCity", isCityChangeSaved);
            // urlFoto is added only when a new bitmap was chosen and uploaded; by then
            // uploadImage2 has stored the new "_foto" URL.
            if (isPhotoProfileUpdated && uploadBitmap != null) {
                intent.putExtra("urlFoto", sharedPref.getString("_foto"));
            }
            EditProfile.this.setResult(Activity.RESULT_OK, intent);
            EditProfile.this.finish();

        }
    }

    /**
     * POSTs the validated form as JSON. On success it writes every value back to SharedPref, marks
     * the profile step done and calls checkFinishIntent.
     */
    private void upProfile(){
        final int voiceNotif;
        if (swVoiceNotif.isChecked()){
            voiceNotif = 1;
        } else {
            voiceNotif = 0;
        }

        // Converts the picker's dd-MM-yyyy text into the server's yyyy-MM-dd form; for example
        // "21-05-1990" becomes "1990-05-21".
        final String finalDate = StaticTime.formatDateFromString("dd-MM-yyyy", "yyyy-MM-dd", birthDate.getText().toString());

        String url = "https://profile-api.example:3000/up_profile";

        Log.i(LABEL_EDITPROFILE, "cek@url: " + url);

        JSONObject sender = new JSONObject();
        try {
            sender.put("email", email);
            sender.put("tgl", finalDate);
            sender.put("nama", nama);
            sender.put("tmpt", tmpt);
            sender.put("jk", jk);
            sender.put("wa", wa);
            sender.put("ig", ig);
            sender.put("tw", tw);
            sender.put("fb", fb);
            sender.put("kota", kota);
            sender.put("id_prov", idProv);
            sender.put("id_kab", idDis);
            sender.put("voice", voiceNotif);
            // The coded fields are sent only when something is chosen, as 1-based codes. The
            // family number, address and job id are always sent, even when empty.
            if (familyStatuCheck != -1) sender.put("status_kk", String.valueOf(familyStatuCheck + 1));
            sender.put("kk", edtFamilyId.getText().toString());
            if (religionCheck != -1) sender.put("agama", String.valueOf(religionCheck + 1));
            if (bloodCheck != -1) sender.put("gol", String.valueOf(bloodCheck + 1));
            if (statusCheck != -1) sender.put("kawin", String.valueOf(statusCheck + 1));
            sender.put("alamat", edtAlamat.getText().toString());
            sender.put("kerja", idJob);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String mRequestBody = sender.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The progress dialog is dismissed on every response, whether the server accepts
                // the update or not.
                pdi.dismiss();
                Log.e("upProfile", "onResponse: " + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    error = jsonObject.getBoolean("error");

                    // After the server accepts the update, the prefs are refreshed so that
                    // updateLayout shows the saved values next time. Positions still at -1 are
                    // stored as "0", which updateLayout reads back as unset.
                    if (!error) {
                        isCityChangeSaved = true;
                        DistrictName = regionMenu.getDistrictName();
                        ProvinceName = regionMenu.getProvinceName();
                        sharedPref.setString(SharedPref.TAG_NAME_PROV, ProvinceName);
                        sharedPref.setString(SharedPref.TAG_NAME_DISTRICT, DistrictName);
                        sharedPref.setString(SharedPref.TAG_ID_PROV, idProv);
                        sharedPref.setString(SharedPref.TAG_ID_DISTRICT, idDis);
                        sharedPref.setString("id_kerja", idJob);
                        sharedPref.setString("id_darah", String.valueOf(bloodCheck + 1));
                        sharedPref.setString("id_status", String.valueOf(statusCheck + 1));
                        sharedPref.setString("id_agama", String.valueOf(religionCheck + 1));
                        sharedPref.setString("status_kk", String.valueOf(familyStatuCheck + 1));
                        sharedPref.setString("alamat", edtAlamat.getText().toString());
                        sharedPref.setString("kk", edtFamilyId.getText().toString());
                        sharedPref.setInt("voicenotif", voiceNotif);
                        // The current "_foto" is passed back in, so saving the text fields keeps
                        // the photo URL unchanged, including one that uploadImage2 has just
                        // written.
                        sharedPref.saveAllPref(userID, sharedPref.getString("_foto"), nama, tmpt, finalDate, jk, telepon, kota, fb, ig, wa, tw);

                        isProfileDataUpdated = true;
                        checkFinishIntent();

                    }
                    else {
                        String message = jsonObject.getString("message");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Failed to update profile, try again!", Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or timeout failure dismisses the dialog and shows Volley's message;
                // nothing is written to prefs.
                pdi.dismiss();
                Log.i(LABEL_EDITPROFILE, "Update Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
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
     * Shows the ID and pin dialog, prefilled with the stored values; "Save ID" hands the typed
     * values to saveData.
     */
    private void dialogKTP(){
        LayoutInflater li = LayoutInflater.from(this);
        View promptKtp = li.inflate(R.layout.dialog_ktp, null);

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                this);

        alertDialogBuilder.setView(promptKtp);
        // The dialog fields are kept as members so saveData can read them after the button closes
        // the dialog.
        edtKtp = promptKtp.findViewById(R.id.edtKtp);
        edtPin = promptKtp.findViewById(R.id.edtPin);

        String ktp = sharedPref.getString("_ktp");
        String pin = sharedPref.getString("_pin");
        if (ktp != null) {
            edtKtp.setText(ktp);
        }
        if (pin != null) {

            edtPin.setText(pin);
        }

        alertDialogBuilder
                .setCancelable(true)
                .setPositiveButton("Save ID",  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        saveData();
                    }
                })
                .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        alertDialogBuilder.create().cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // A touch outside does not close the dialog, but because it is cancelable the back button
        // still does.
        alertDialog.setCanceledOnTouchOutside(false);
        // show it
        if (!this.isFinishing())
            alertDialog.show();
    }

    /**
     * Saves the ID and pin locally and sends them to the server. The pin is encrypted for the
     * request URL.
     */
    private void saveData(){
        String ktp = edtKtp.getText().toString();
        String pin = edtPin.getText().toString();

        // Any of the listed encryption exceptions is only printed, and encodedPin then stays null
        // when the URL is built.
        Encryption encryption = Encryption.getDefault( "ENCRYPTION_KEY", "ENCRYPTION_SALT", iv);
        String encodedPin = null;

        try {
            encodedPin = encryption.encrypt(pin);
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
        // path segments are encoded so that '/' or other reserved characters cannot alter the route
        String url = "https://profile-api.example:3000/add_ktp/" + Uri.encode(email) + "/" + Uri.encode(ktp) + "/" + Uri.encode(encodedPin);
        // The prefs are written before the request returns, so they hold the new values even if
        // the server rejects them. "_pin" keeps the pin as typed, which is what checkPin compares
        // against.
        sharedPref.setString("_ktp", ktp);
        sharedPref.setString("_pin", pin);

        // GET request; the server's message is shown as a toast whether or not its error flag is
        // set.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("saveData", "onResponse: " + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    error = jsonObject.getBoolean("error");
                    String message = jsonObject.getString("message");
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(LABEL_EDITPROFILE, "Update Error: " + error.getMessage());

                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        // Ten-second timeout and zero retries, the same policy as the other requests.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(stringRequest);

    }

    /**
     * Maps the checked radio button to jk ("0" boy, "1" girl) and returns true. With no button
     * checked the id is -1, jk is left as it was and the method returns false.
     */
    @SuppressLint("NonConstantResourceId")
    private boolean gender() {
        RadioGroup RadioGrupGender = findViewById(R.id.RadioGrupGender);

        boolean status = false;
        int selectedId = RadioGrupGender.getCheckedRadioButtonId();

        switch (selectedId){
            case R.id.rbtnBoy:
                jk = "0";
                status= true;
                break;
            case R.id.rbtnGirl:
                jk ="1";
                status = true;
                break;
        }
        return  status;

    }

    private void getPhoto() {
        CropImage.startPickImageActivity(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ttsInit can receive results that belong to the TTS engine setup.
        if (ttsInit != null)ttsInit.onActivityResult(requestCode, resultCode, data);
        imageManager.onActivityResult(requestCode, resultCode, data, new ImageManager.OnResultCapture() {
            @Override
            public void onBitmap(Bitmap bitmap, final Uri uri, final int id) {
                // The bitmap is kept for upload when Done is pressed; nothing is sent to the
                // server here.
                uploadBitmap = bitmap;
                picasso.load(uri).fit().centerCrop().placeholder(R.drawable.profile).into(mvProfile, new Callback() {
                    @Override
                    public void onSuccess() {
                        mvProfile.setAlpha(0.f);
                        mvProfile.animate().setDuration(1000).alpha(1.f).start();
                    }

                    @Override
                    public void onError(Exception e) {
                        // If the cropped image cannot be shown, the view goes back to the
                        // previously stored photo.
                        picasso.load(pathPhoto).placeholder(R.drawable.profile).error(R.drawable.profile).into(mvProfile);
                    }
                });
            }
        }, new ImageManager.OnCapture() {
            @Override
            public void onCapture(Uri uri) {
                // Both a camera capture and a gallery pick go through a 100 by 100 crop before
                // reaching onBitmap.
                imageManager.performCrop(uri, 100, 100);
            }
        }, new ImageManager.OnPick() {
            @Override
            public void onPick(Uri imageUri) {
                imageManager.performCrop(imageUri, 100, 100);
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are passed on to ImageManager; both callbacks here are empty, so
        // nothing else happens on grant or rejection.
        imageManager.onRequestPermissionsResult(requestCode, permissions, grantResults, new ImageManager.OnCheckPermission() {
            @Override
            public void onGranted(int[] grantResults) {
            }

            @Override
            public void onReject() {
            }
        });


    }

    /**
     * Uploads the cropped photo as a JPEG data URI, stores the resulting photo URL, refreshes the
     * preview and marks the photo step done.
     */
    private void uploadImage2(final Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG quality 40 keeps the request body small.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
        byte[] byteArrayImage = baos.toByteArray();
        String encodedImage="data:image/jpeg;base64,"+ Base64.encodeToString(byteArrayImage, Base64.DEFAULT);

        // Base64.DEFAULT inserts line breaks into its output; removing all whitespace gives a
        // single-line data URI.
        encodedImage = encodedImage.replaceAll("\\s+", "");

        final String url = "https://profile-api.example:3000/up_img2/";

        JSONObject sender = new JSONObject();
        try {
            sender.put("_email", String.valueOf(email));
            sender.put("img", encodedImage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String requestBody = sender.toString();
        StringRequestMethod stringRequestMethod = new StringRequestMethod(this, url, "POST", requestBody);
        stringRequestMethod.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(final String response) {
                Log.e("uploadImage", "onResponse: " + response);
                // Any successful response counts as success. The new URL is built from the email,
                // so every upload for one account gets the same URL, which is why loadSetImage is
                // called with refresh set to bypass the caches.
                String foto= "https://profile-api.example/profile/" + email +".jpg";
                sharedPref.setString("_foto", foto);

                loadSetImage(mvProfile, true);

                isPhotoProfileUpdated = true;
                checkFinishIntent();

            }
            @Override
            public void onResponseErrorCall(VolleyError error) {
                // On failure only a toast is shown; isPhotoProfileUpdated stays false, so
                // checkFinishIntent will not close the activity.
                Log.e("Edit Profile", "onErrorResponse: " + error.getMessage());
                Toast.makeText(EditProfile.this, "Failed to save profile picture, try again!", Toast.LENGTH_SHORT).show();

            }
        });
        stringRequestMethod.call();
    }

}
