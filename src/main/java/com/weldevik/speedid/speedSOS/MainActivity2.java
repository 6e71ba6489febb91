/*
 * Runs an SOS report screen: the user picks one of twelve incident categories, may attach a
 * cropped photo, confirms a summary, gets a GPS fix and posts the report. A category click sets
 * idMasalah, catSelected and isCategoryReady and highlights its tile. The SOS button checks city
 * support, then the category, then takes the photo path (addPhoto, crop, confirmationSubmit) or
 * goes straight to confirmationSubmit. SEND calls getGPSLocation, whose success callback calls
 * uploadPhoto (which sets photoName and then calls submitSOS) or submitSOS directly. The steps
 * share lat/longi, bitmapUpload, photoName and the loader lv, and system results are forwarded to
 * whichever gpsManager and imgMan1 are current.
 */
package com.weldevik.speedid.speedSOS;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.weldevik.speedid.HomeLander;
import com.weldevik.speedid.R;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.modul.LanguageManager;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.utils.Misc;
import com.weldevik.speedid.utils.dialog.CommonPopup;
import com.weldevik.speedid.utils.gps.GPSManager;
import com.weldevik.speedid.utils.imageSaver.ImageSaver14a;
import com.weldevik.speedid.utils.loader.LoaderView;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity2 extends AppCompatActivity {

    private CircleImageView btnSOS;
    /**
     * btnCategories lists the tiles in the same order as catList, so a tile's position equals the
     * catSelected value its click sets.
     */
    private LinearLayout btnkecelakaan, btnKebakaran, btnKriminal, btnSakit, btnHewanliar, btnTunaWisma, btnBencanaBanjir, btnBencanaAnginTopan, btnBencanaLongsor, btnBencanaGempa, btnBencanaTsunami, btnOther,
            btnCategories[];

    private SharedPref sharedPref;
    /**
     * isCategoryReady starts false and becomes true on the first category choice; the SOS button
     * refuses to continue until it is set. isLangIndo picks Indonesian or English text everywhere.
     */
    private boolean isCategoryReady = false, isLangIndo;
    /**
     * Index into catList and catListEng; -1 means nothing has been chosen yet. The last index (11)
     * is the free-text category whose label comes from catOther.
     */
    private int catSelected = -1;
    private String catOther = "", userId = "";
    /**
     * Indonesian labels, indexed like catListEng, btnCategories and the tx0..tx11 views. These
     * labels are sent to the server whatever the UI language is.
     */
    private final String [] catList = {"Kecelakaan", "Kebakaran", "Kriminal", "Sakit/Ambulance", "Hewan Liar", "Orang Gila/Terlantar", "Banjir", "Angin Kencang", "Longsor", "Gempa","Tsunami", "Lainnya"};
    private final String [] catListEng = {"Accident", "Fire", "Criminal", "Illness/Ambulance", "Wild Animal", "Homeless", "Flood", "Tornado", "Erosion", "Earthquake", "Tsunami","Other"} ;
    LanguageManager langMan;
    /**
     * True only when the stored SPEEDSOS_ADDPHOTO value is exactly "1"; any other value skips the
     * photo step.
     */
    boolean photoIsRequired = false;
    /**
     * Replaced by addPhoto with a capture-and-crop listener; the result forwarders always use the
     * current instance.
     */
    ImageSaver14a imgMan1;
    /**
     * Replaced on each getGPSLocation call after the old one is stopped, so only one manager
     * reports a location.
     */
    GPSManager gpsManager;
    /**
     * Progress loader; null means none is shown. Each step dismisses the old one and clears the
     * field before it creates a new one, so the null checks stay valid.
     */
    LoaderView lv = null;
    /**
     * Server-side category id. It is not the tile index: the illness tile (index 3) sends "5" and
     * the free-text tile sends "9".
     */
    String idMasalah = "";
    boolean isSupport = false;
    /**
     * Filled from the image-upload response; it stays empty when no photo was uploaded.
     */
    String photoName = "";
    /**
     * Set by the crop callback; when non-null after a GPS fix, the photo is uploaded before the
     * report.
     */
    Bitmap bitmapUpload = null;
    /**
     * Start as the stored district coordinates (empty when none are stored) and are overwritten by
     * every GPS fix.
     */
    String lat = "", longi = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speedsos_main2);

        sharedPref = new SharedPref(MainActivity2.this);
        isSupport = sharedPref.getBoolean("citySupportSOS");
        lat = !sharedPref.getString(SharedPref.KAB_LATITUDE).isEmpty() ? sharedPref.getString(SharedPref.KAB_LATITUDE) : "";
        longi = !sharedPref.getString(SharedPref.KAB_LONGITUDE).isEmpty() ? sharedPref.getString(SharedPref.KAB_LONGITUDE) : "";
        // Only an exact "1" turns the photo step on; an empty or missing value leaves it off.
        photoIsRequired = sharedPref.getString(SharedPref.SPEEDSOS_ADDPHOTO).equals("1");
        userId = sharedPref.getString("_userID");

        langMan = new LanguageManager(MainActivity2.this);
        isLangIndo = langMan.getLanguage().equals("in");

        initLayout();

        // This first manager only refreshes lat/longi in the background; getGPSLocation replaces
        // it with one that drives the submit chain.
        gpsManager = new GPSManager(MainActivity2.this, new GPSManager.GPSListener() {
            @Override
            public void onPermitted() {

            }

            @Override
            public void onProcesses() {

            }

            @Override
            public void onSuccess(double latitude, double longitude) {
                lat = latitude + "";
                longi = longitude + "";
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(MainActivity2.this, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onErrorSetting(String msg) {
                Toast.makeText(MainActivity2.this, msg, Toast.LENGTH_SHORT).show();
            }
        });

        // This first instance exists only to ask for permissions. When they are granted it starts
        // GPS early, so gpsManager must already exist at this point.
        imgMan1 = new ImageSaver14a(MainActivity2.this, new ImageSaver14a.ImageListener() {
            @Override
            public void onPermissionGranted() {
                gpsManager.startGPS();
            }

            @Override
            public void onImageCaptured(Bitmap artworkBitmap, Uri filePath) {

            }

            @Override
            public void onImagePicked(Uri source_path) {

            }

            @Override
            public void onImageCropped(Bitmap bmp, Uri path) {

            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(MainActivity2.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        // Starts the permission request whose grant triggers onPermissionGranted above.
        imgMan1.requestPermissions();

    }

    /**
     * Paints the passed tile as selected and every other tile as unselected; passing null resets
     * all twelve. A matching tile also switches the SOS button to its active image.
     */
    private void setHilightColor(LinearLayout btnCatSelected) {
        for (LinearLayout btnCategory : btnCategories) {
            if (btnCatSelected == btnCategory) {
                btnCategory.setBackground(getResources().getDrawable(R.drawable.btn_sos_cathi));
                setHilightSOSColor();
            } else {
                btnCategory.setBackground(getResources().getDrawable(R.drawable.btn_sos_cat0));
            }
        }
    }

    private void setHilightSOSColor() {
        btnSOS.setImageDrawable(getResources().getDrawable(R.drawable.btn_sos));
    }

    private void initLayout() {

        btnkecelakaan = (LinearLayout)findViewById(R.id.lay_0);
        btnKebakaran = (LinearLayout)findViewById(R.id.lay_1);
        btnKriminal = (LinearLayout)findViewById(R.id.lay_2);
        btnSakit = (LinearLayout)findViewById(R.id.lay_3);
        btnHewanliar = (LinearLayout)findViewById(R.id.lay_4);
        btnTunaWisma = (LinearLayout)findViewById(R.id.lay_5);

        btnBencanaBanjir = (LinearLayout)findViewById(R.id.lay_6);
        btnBencanaAnginTopan = (LinearLayout)findViewById(R.id.lay_7);
        btnBencanaLongsor = (LinearLayout)findViewById(R.id.lay_8);
        btnBencanaGempa = (LinearLayout)findViewById(R.id.lay_9);
        btnBencanaTsunami = (LinearLayout)findViewById(R.id.lay_10);

        btnOther = (LinearLayout)findViewById(R.id.lay_11);
        btnSOS = (CircleImageView)findViewById(R.id.btn_sos);
        btnSOS.setImageDrawable(getResources().getDrawable(R.drawable.btn_sos0));

        // Labels are looked up by name (tx0 to tx11) for each catList index. If any id is missing
        // from the layout, findViewById returns null and setText throws.
        for (int i = 0; i < catList.length; i++) {
            String catId = "tx"+i;
            Resources resources = getResources();
            final int resourceId = resources.getIdentifier(catId, "id",  getPackageName());
            TextView tvCat = (TextView) findViewById(resourceId);
            tvCat.setText(isLangIndo ? catList[i] : catListEng[i]);
        }

        ImageView ivHistory = (ImageView)findViewById(R.id.iv_history);

        // The order must match catList so that setHilightColor and catSelected agree.
        btnCategories = new LinearLayout[]{btnkecelakaan, btnKebakaran, btnKriminal, btnSakit, btnHewanliar, btnTunaWisma, btnBencanaBanjir, btnBencanaAnginTopan, btnBencanaLongsor, btnBencanaGempa, btnBencanaTsunami, btnOther};
        // Starts with every tile unselected.
        setHilightColor(null);

        // Each category listener sets the server id, the list index and the ready flag, then
        // highlights its own tile. Example: the illness tile sets idMasalah "5" and catSelected 3.
        btnkecelakaan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                idMasalah = "1";
                catSelected = 0;
                isCategoryReady = true;
                setHilightColor(btnkecelakaan);
            }
        });

        btnKebakaran.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idMasalah = "2";
                catSelected = 1;
                isCategoryReady = true;
                setHilightColor(btnKebakaran);
            }
        });

        btnKriminal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idMasalah = "3";
                catSelected = 2;
                isCategoryReady = true;
                setHilightColor(btnKriminal);
            }
        });

        btnSakit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idMasalah = "5";
                catSelected = 3;
                isCategoryReady = true;
                setHilightColor(btnSakit);
            }
        });

        btnHewanliar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idMasalah = "8";
                catSelected = 4;
                isCategoryReady = true;
                setHilightColor(btnHewanliar);
            }
        });

        btnTunaWisma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idMasalah = "4";
                catSelected = 5;
                isCategoryReady = true;
                setHilightColor(btnTunaWisma);
            }
        });

        btnBencanaBanjir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idMasalah = "11";
                catSelected = 6;
                isCategoryReady = true;
                setHilightColor(btnBencanaBanjir);
            }
        });

        btnBencanaAnginTopan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idMasalah = "12";
                catSelected = 7;
                isCategoryReady = true;
                setHilightColor(btnBencanaAnginTopan);
            }
        });

        btnBencanaLongsor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idMasalah = "13";
                catSelected = 8;
                isCategoryReady = true;
                setHilightColor(btnBencanaLongsor);
            }
        });

        btnBencanaGempa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idMasalah = "14";
                catSelected = 9;
                isCategoryReady = true;
                setHilightColor(btnBencanaGempa);
            }
        });

        btnBencanaTsunami.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idMasalah = "15";
                catSelected = 10;
                isCategoryReady = true;
                setHilightColor(btnBencanaTsunami);
            }
        });

        // The free-text tile changes no state here; dialogInputOther sets it only after non-blank
        // text is entered.
        btnOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogInputOther();
            }
        });

        // Checks run in this order: city support, then category, then the photo requirement. The
        // first failing check stops the flow.
        btnSOS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isSupport) {
                    cityNotSupportFeatures();
                    return;
                }

                if (!isCategoryReady) {
                    String desc = isLangIndo ? "Mohon pilih Kejadian!" : "Please select Incident!";
                    Toast.makeText(MainActivity2.this, desc, Toast.LENGTH_SHORT).show();
                } else {
                    // With a photo required, only OK continues (to addPhoto); cancel leaves the
                    // report unsent.
                    if (photoIsRequired) {

                        CommonPopup.customConfirmPopup(MainActivity2.this, getString(R.string.warning), getString(R.string.please_add_photos), "OK", getString(R.string.cancel), new CommonPopup.OnEvent() {
                            @Override
                            public void onOk() {
                                addPhoto();
                            }

                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onOther() {

                            }
                        });

                    } else
                        confirmationSubmit();
                }
            }
        });

        ivHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHistory();
            }
        });

        //ACTION BAR
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Shows the back arrow and hides the title; the arrow's click is wired below.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back_white_24));

        // The toolbar arrow uses the same home-restart path as the system back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                onBackPressed();

            }
        });
    }

    /**
     * Replaces imgMan1 with a chain: permission granted, capture, crop to 100x100, store the
     * bitmap, then the confirmation dialog. The callbacks read the imgMan1 field, which already
     * holds this new instance when they run.
     */
    private void addPhoto() {
        imgMan1 = new ImageSaver14a(MainActivity2.this, new ImageSaver14a.ImageListener() {
            @Override
            public void onPermissionGranted() {
                imgMan1.captureImage();
            }

            @Override
            public void onImageCaptured(Bitmap artworkBitmap, Uri filePath) {
                imgMan1.cropImage(filePath, 100, 100);
            }

            @Override
            public void onImagePicked(Uri source_path) {
                // A picked image goes through the same 100x100 crop as a captured one.
                imgMan1.cropImage(source_path, 100, 100);
            }

            @Override
            public void onImageCropped(Bitmap bmp, Uri path) {
                // Stored so that getGPSLocation's success callback takes the upload path.
                bitmapUpload = bmp;
                confirmationSubmit();
            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(MainActivity2.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        imgMan1.requestPermissions();
    }

    /**
     * Does not call super: the activity instead opens HomeLander with NEW_TASK and CLEAR_TASK,
     * which clears the current task, this screen included.
     */
    @Override
    public void onBackPressed() {

        Intent intent = new Intent(MainActivity2.this, HomeLander.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void openHistory() {
        startActivity(new Intent(MainActivity2.this, SOSHistoryMain.class));
    }

    private void cityNotSupportFeatures() {

        // Uses the stored district name, or the generic your_city string when none is stored.
        String cityName = sharedPref.getString(SharedPref.TAG_NAME_DISTRICT).isEmpty() ? getString(R.string.your_city) : sharedPref.getString(SharedPref.TAG_NAME_DISTRICT);
        String msg = isLangIndo ? "Maaf " +cityName+ " belum memiliki fitur ini. Ayo daftarkan kota Anda." : cityName+ " not support this feature yet. Let's register your city.";

        CommonPopup.simplePopup2(MainActivity2.this, langMan.getLanguage(), R.style.SpeedIDDialogTheme, msg, getString(R.string.more_info), getString(R.string.cancel), null, new CommonPopup.OnEvent() {
            @Override
            public void onOk() {
                // OK opens the city registration page in a browser; cancel does nothing.
                Misc.openBrowser(MainActivity2.this, "https://citysos.example/smartcity.php");
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onOther() {

            }
        });

    }

    /**
     * Builds the name, WhatsApp number and incident summary, then waits for SEND. Callers reach it
     * only after a category was chosen, so catSelected is a valid index here.
     */
    private void confirmationSubmit() {

        String title = isLangIndo ? "Konfirmasi" : "Confirmation";

        String msgInfo = "";
        String namaDesc = (isLangIndo ? "Nama: " : "Name: ")+sharedPref.getString("_nama");
        String waDesc = "Whatsapp: " + sharedPref.getString("_telepon");
        // The last index shows the user's free text. Example: catSelected 11 with catOther "gas
        // leak" gives "Incident: gas leak", while index 1 in English gives "Incident: Fire".
        String catDesc = (isLangIndo ? "Kejadian: " : "Incident: ") + (catSelected == (catList.length -1) ? catOther : (isLangIndo ? catList[catSelected] : catListEng[catSelected]));

        msgInfo+= namaDesc + "\n";
        msgInfo+= waDesc + "\n";
        msgInfo+= catDesc + "\n\n";
        msgInfo+= (isLangIndo ? "Pastikan berada di lokasi kejadian." : "Make sure you're at the scene.") + "\n";

        String btnSend = isLangIndo ? "KIRIM" : "SEND";
        String btnCancel = isLangIndo ? "BATAL" : "CANCEL";
        new AlertDialog.Builder(MainActivity2.this)
                .setTitle(title)
                .setMessage(msgInfo)
                .setCancelable(false)
                .setPositiveButton(btnSend, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // The location search starts only after SEND. Cancel keeps all choices, so
                        // pressing SOS again reopens this dialog.
                        getGPSLocation();
                    }
                })
                .setNegativeButton(btnCancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void infoNoLocationFound() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity2.this);
        builder.setMessage(isLangIndo ? "Lokasi tidak ditemukan. Ulangi lagi!" : "Location not found. Try Again!");

        builder.setNegativeButton(isLangIndo ? "Tutup" : "Close", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

            }
        });

        builder.create();
    }

    /**
     * Shows a loader at once, then runs a fresh GPS request whose success continues the submit
     * chain. Errors close the loader and show the message.
     */
    private void getGPSLocation() {

        String msg = isLangIndo ? "Mencari lokasi.." : "Finding location..";
        lv = new LoaderView(MainActivity2.this, msg);

        if (gpsManager != null)
            gpsManager.stopGPS();
        gpsManager = new GPSManager(MainActivity2.this, new GPSManager.GPSListener() {
            @Override
            public void onPermitted() {

            }

            @Override
            public void onProcesses() {
                // Recreates the loader only if an error path cleared it.
                if (lv == null) lv = new LoaderView(MainActivity2.this, msg);
            }

            @Override
            public void onSuccess(double latitude, double longitude) {
                lat = latitude + "";
                longi = longitude + "";
                // A cropped photo is uploaded first, and submitSOS runs after the server returns
                // its name; otherwise the report is posted directly.
                if (bitmapUpload != null)
                    uploadPhoto();
                else
                    submitSOS();
            }

            @Override
            public void onError(String msg) {
                if (lv != null) {
                    lv.dismiss();
                    lv = null;
                }
                Toast.makeText(MainActivity2.this, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onErrorSetting(String msg) {
                if (lv != null) {
                    lv.dismiss();
                    lv = null;
                }
                Toast.makeText(MainActivity2.this, msg, Toast.LENGTH_SHORT).show();
            }
        });

        gpsManager.startGPS();

    }

    /**
     * Posts the report with the current GPS coordinates, category and user data, then shows the
     * success dialog.
     */
    private void submitSOS() {

        if (lv != null) {
            lv.dismiss();
            lv = null;
        }

        lv = new LoaderView(MainActivity2.this, "Submitting...");

        String nameUser = sharedPref.getString("_nama");
        String waUser = sharedPref.getString("_telepon");
        String id_kabupaten = sharedPref.getString(SharedPref.TAG_ID_DISTRICT);
        // For the free-text category the description is catOther; otherwise it is the Indonesian
        // label, even when the UI is in English.
        String desc = catSelected == (catList.length -1) ? catOther : catList[catSelected];

        // Always the Indonesian label, so the free-text case sends "Lainnya" here and the user's
        // text in keterangan.
        String permasalahan = catList[catSelected];

        // Example body for the fire tile with no photo: {"userId":"…", "permasalahan":"Kebakaran",
        // "id_masalah":"2", "image":"", "keterangan":"Kebakaran", …, "kabId":"…"}. keterangan goes
        // through JSONObject.quote, so quotes or line breaks in free text are escaped.
        String params = "{" +
                "\"userId\":\"" + userId + "\", " +
                "\"permasalahan\":\"" + permasalahan + "\", " +
                "\"id_masalah\":\"" + idMasalah + "\", " +

                "\"image\":\"" + photoName + "\", " +
                "\"keterangan\":" + JSONObject.quote(desc) + ", " +

                "\"nama\":\"" + nameUser + "\", " +
                "\"lat\":\"" + lat + "\", " +
                "\"long\":\"" + longi + "\", " +

                "\"wa\":\"" + waUser + "\", " +
                "\"kabId\":\"" + id_kabupaten + "\"" +

                "}";

        StringRequestMethod strReq = new StringRequestMethod(MainActivity2.this, "https://id2.citysos.example/add_sos", "POST", params);
        strReq.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String jsonString) {
                if (lv != null) {
                    lv.dismiss();
                    lv = null;
                }
                finishSubmit();
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                // Closes the loader and keeps every choice, so the user can press SOS and go
                // through confirmation and GPS again.
                String msg = isLangIndo ? "Kesalahan Koneksi. Ulangi lagi!" : "Connection failed. Try Again!";
                Toast.makeText(MainActivity2.this, msg, Toast.LENGTH_SHORT).show();
                if (lv != null) {
                    lv.dismiss();
                    lv = null;
                }
            }
        });

        strReq.call();
    }

    private void toPageHistory() {
        startActivity(new Intent(MainActivity2.this, SOSHistoryMain.class));
    }

    /**
     * Tells the user the report was received. Any dismissal, by OK or otherwise, opens the history
     * screen.
     */
    private void finishSubmit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity2.this);
        builder.setTitle("SpeedSOS info");
        builder.setMessage(isLangIndo ? "Kami telah menerima laporan anda. Mohon tunggu respon dari kami." : "We has received your report. Please wait for our response.");

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });

        builder.setOnDismissListener(new DialogInterface.OnDismissListener(){
            @Override
            public void onDismiss(DialogInterface dialog) {
                toPageHistory();
            }
        });

        builder.show();
    }

    /**
     * Asks for a free-text description of the last category, in the UI language for the title.
     */
    private void dialogInputOther() {
        LayoutInflater layoutInflater = LayoutInflater.from(MainActivity2.this);
        View promptView = layoutInflater.inflate(R.layout.ssos_input_other, null);

        AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity2.this);

        String title = isLangIndo ? catList[catList.length - 1] : catListEng[catListEng.length - 1];
        dialog.setTitle(title);
        dialog.setView(promptView);

        final EditText editText = (EditText) promptView.findViewById(R.id.edittext);
        // setup a dialog window
        dialog.setPositiveButton("OK", null);
        dialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        dialog.create();
        final AlertDialog alert = dialog.show();
        // Positive button is overridden so the dialog stays open when the description is empty
        Button b = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whitespace-only input is rejected the same as empty input, and the dialog stays
                // open.
                if (editText.getText().toString().trim().isEmpty()) {
                    Toast.makeText(MainActivity2.this, "Please fill description!", Toast.LENGTH_SHORT).show();
                } else {
                    // Sets the free-text category's server id and index together, so
                    // confirmationSubmit and submitSOS read catOther.
                    idMasalah = "9";
                    isCategoryReady = true;
                    catSelected = catList.length - 1;
                    // The untrimmed text is stored, so leading or trailing spaces are sent as
                    // typed.
                    catOther = editText.getText().toString();
                    setHilightColor(btnOther);
                    alert.dismiss();
                }
            }
        });
    }

    /**
     * Forwards results to the current GPS and image managers. After addPhoto, only the replacement
     * image manager receives them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (gpsManager != null)
            gpsManager.onActivityResult(requestCode, resultCode, data);

        if (imgMan1 != null)
            imgMan1.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the cropped bitmap's bytes together with the user id. A success response continues to
     * submitSOS; failures close the loader and ask for a retry.
     */
    private void uploadPhoto() {

        if (lv != null) {
            lv.dismiss();
            lv = null;
        }
        // Replaces the GPS loader so that only one progress view is shown during the upload.
        lv = new LoaderView(MainActivity2.this, "uploading...");

        final String params = "{" +
                "\"id_user\":\"" + userId + "\"" +
                "}";

        StringRequestMethod strReq = new StringRequestMethod(MainActivity2.this,
                "https://id2.citysos.example/add_image_sos",
                "POST", ImageSaver14a.getByteDataFromBitmap(bitmapUpload), params);
        strReq.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String jsonString) {
                // Expects a JSON object with a boolean "error". On success "name" becomes
                // photoName and the report is sent. On failure the message is shown in the UI
                // language. A missing key or a non-JSON body ends in the catch, which closes the
                // loader and asks for a retry.
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    boolean isError = jsonObject.getBoolean("error");
                    if (!isError) {
                        photoName = jsonObject.getString("name");
                        submitSOS();
                    } else {
                        if (lv != null) {
                            lv.dismiss();
                            lv = null;
                        }
                        String error = jsonObject.getString(isLangIndo ? "message" : "messageEng");
                        Toast.makeText(MainActivity2.this, error, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (lv != null) {
                        lv.dismiss();
                        lv = null;
                    }
                    Toast.makeText(MainActivity2.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                if (lv != null) {
                    lv.dismiss();
                    lv = null;
                }
                Toast.makeText(MainActivity2.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
            }
        });
        strReq.call();
    }

    /**
     * Each manager receives every permission result; the GPS manager takes only the code and the
     * grant results.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (imgMan1 != null)
            imgMan1.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (gpsManager != null)
            gpsManager.onRequestPermissionsResult(requestCode, grantResults);

    }

    /**
     * Lets the GPS manager react on return to the screen, for example after a settings change.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (gpsManager != null)
            gpsManager.onResume();
    }

    /**
     * Stops location updates so that no callback reaches this activity after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (gpsManager != null)
            gpsManager.stopGPS();
    }
}
