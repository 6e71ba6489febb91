/*
 * Runs an emergency-report screen: the user picks one of eight incident categories, presses the
 * SOS button, confirms, and a report is posted with the current coordinates. Pressing SOS runs a
 * chain of steps, each started from the previous one's callback. First come the city-support and
 * category checks, then an optional photo capture with a 100×100 crop. After that come a
 * confirmation dialog and a fresh GPS fix, then an optional photo upload whose returned name goes
 * into the report. Last come the report POST and a success dialog that leads to the history
 * screen. The click handlers and later steps share selection state in fields: catSelected indexes
 * both label arrays, idMasalah holds the code sent to the server, and catOther holds the typed
 * text. The GPS and image helpers sit in fields that get replaced during the flow, and the
 * activity forwards results, permission answers and lifecycle calls to whichever instances are
 * current.
 */
package com.weldevik.speedid.speedSOS;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class MainActivity1 extends AppCompatActivity {
    // btn
    private CircleImageView btnSOS;
    /**
     * One layout per incident category; initLayout binds them to lay_0 through lay_7 in the same
     * order as catList.
     */
    private LinearLayout btnkecelakaan, btnKebakaran, btnKriminal, btnSakit, btnHewanliar, btnTunaWisma, btnBencana, btnOther;
    /**
     * Holds the same eight layouts in catList order, so index k here, catList[k] and catListEng[k]
     * all describe one category; setHilightColor walks it to mark the clicked one.
     */
    private LinearLayout[] btnCategories;
    //vars
    private SharedPref sharedPref;
    /**
     * isCategoryReady becomes true only after a category click or an accepted Other text, and
     * nothing resets it, so the SOS button refuses to continue until then.
     */
    private boolean isLangIndo, isCategoryReady = false;
    /**
     * Index into catList and catListEng; -1 means nothing chosen yet and must not reach the array
     * lookups, which the isCategoryReady check in the SOS handler ensures. Value 7 means Other,
     * where the typed text replaces the list label.
     */
    private int catSelected = -1;
    /**
     * catOther holds the text typed in the Other dialog as entered; userId is read from
     * preferences once in onCreate and sent in both the report and the photo upload.
     */
    private String catOther = "", userId = "";
    /**
     * Indonesian labels; submitSOS always sends these, whatever the display language.
     */
    private final String[] catList = {"Kecelakaan", "Kebakaran", "Kriminal", "Sakit/Ambulance", "Hewan Liar", "Orang Gila/Terlantar", "Bencana Alam", "Lainnya"};
    /**
     * English labels in the same order, used only for display when the language is not Indonesian.
     */
    private final String[] catListEng = {"Accident", "Fire", "Criminal", "Illness/Ambulance", "Wild Animal", "Homeless", "Disaster", "Other"};
    /**
     * Set from the SPEEDSOS_ADDPHOTO preference; only the exact string "1" turns it on.
     */
    boolean photoIsRequired = false;
    /**
     * Current loading overlay; each step that shows a new one first dismisses the old one and
     * nulls this field, and onProcesses only creates one when it is null.
     */
    LoaderView lv = null;
    /**
     * Problem code sent as id_masalah; each category click sets it by hand rather than deriving it
     * from catSelected, so the two orders differ (index 3 sends "5", index 4 sends "8").
     */
    String idMasalah = "";
    /**
     * Read from the citySupportSOS preference; when false the SOS button only shows the
     * unsupported-city popup.
     */
    boolean isSupport = false;
    /**
     * File name returned by the image upload; stays empty when no photo was uploaded and is then
     * sent as an empty image field.
     */
    String photoName = "";
    /**
     * Cropped photo from addPhoto; once set it stays set, so each later confirmed submission
     * uploads it again before posting.
     */
    Bitmap bitmapUpload = null;
    /**
     * Coordinates kept as text by concatenating the doubles, e.g. latitude -6.2 becomes "-6.2";
     * both stay empty until a GPS fix arrives.
     */
    String lat = "", longi = "";
    /**
     * Replaced by addPhoto, so permission and activity results are forwarded to the most recent
     * instance and its listener.
     */
    ImageSaver14a imgMan1;
    /**
     * Replaced in getGPSLocation after the previous one is stopped; lifecycle and result
     * forwarding always target the current instance.
     */
    GPSManager gpsManager;
    LanguageManager langMan;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speedsos_main);
        sharedPref = new SharedPref(this);
        // Preferences and language are read before initLayout because the labels chosen there
        // depend on isLangIndo.
        isSupport = sharedPref.getBoolean("citySupportSOS");
        photoIsRequired = sharedPref.getString(SharedPref.SPEEDSOS_ADDPHOTO).equals("1");
        userId = sharedPref.getString("_userID");
        langMan = new LanguageManager(this);
        // Only the code "in" selects Indonesian; any other language gets English text.
        isLangIndo = langMan.getLanguage().equals("in");
        initLayout();
        // This first GPS manager only prefills lat and longi; the send path builds its own in
        // getGPSLocation, and that one's onSuccess continues the report.
        gpsManager = new GPSManager(this, new GPSManager.GPSListener() {
            @Override
            public void onPermitted() {

            }

            @Override
            public void onProcesses() {

            }

            @Override
            public void onSuccess(double latitude, double longitude) {
                // Only stores the values; nothing is submitted from this listener.
                MainActivity1.this.lat = latitude + "";
                MainActivity1.this.longi = longitude + "";
            }

            @Override
            public void onError(String response) {
                Toast.makeText(MainActivity1.this, response, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onErrorSetting(String response) {
                Toast.makeText(MainActivity1.this, response, Toast.LENGTH_SHORT).show();
            }
        });
        // GPS starts once the image permissions are granted
        imgMan1 = new ImageSaver14a(this, new ImageSaver14a.ImageListener() {
            @Override
            public void onPermissionGranted() {
                gpsManager.startGPS();
            }

            @Override
            public void onImageCaptured(Bitmap bitmap, Uri uri) {

            }

            @Override
            public void onImagePicked(Uri uri) {

            }

            @Override
            public void onImageCropped(Bitmap bitmap, Uri uri) {

            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(MainActivity1.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        // Asking for image permissions here makes onPermissionGranted start the GPS manager above,
        // so location tracking begins once permission is given.
        imgMan1.requestPermissions();
    }

    /**
     * Gives the matching layout the highlighted background and all others the default; null
     * matches none and so resets every button. A match also switches the SOS button to its active
     * image.
     */
    private void setHilightColor(LinearLayout v) {

        // Compared by reference, so only a layout object held in btnCategories can match.
        for (LinearLayout v1 : btnCategories) {
            if (v == v1) {
                v1.setBackground(getResources().getDrawable(R.drawable.btn_sos_cathi));
                setHilightSOSColor();
            } else {
                v1.setBackground(getResources().getDrawable(R.drawable.btn_sos_cat0));
            }
        }


    }

    /**
     * Swaps the SOS button from the btn_sos0 image set in initLayout to btn_sos once a category is
     * chosen; nothing switches it back.
     */
    private void setHilightSOSColor() {
        btnSOS.setImageDrawable(getResources().getDrawable(R.drawable.btn_sos));
    }

    /**
     * Binds views, fills the category labels and wires every click handler; labels are chosen here
     * once, from the isLangIndo value set before this call.
     */
    private void initLayout() {
        btnBencana = findViewById(R.id.lay_6);
        btnHewanliar = findViewById(R.id.lay_4);
        btnKebakaran = findViewById(R.id.lay_1);
        btnkecelakaan = findViewById(R.id.lay_0);
        btnTunaWisma = findViewById(R.id.lay_5);
        btnKriminal = findViewById(R.id.lay_2);
        btnSakit = findViewById(R.id.lay_3);
        btnOther = findViewById(R.id.lay_7);
        btnSOS = findViewById(R.id.btn_sos);
        btnSOS.setImageDrawable(getResources().getDrawable(R.drawable.btn_sos0));
        int i = 0;
        // Resolves text views named tx0 to tx7 by name at runtime; e.g. i = 2 looks up "tx2" and
        // shows "Kriminal" or "Criminal".
        for (String s : catList) {
            String resName = "tx" + i;
            int resId = getResources().getIdentifier(resName, "id", getPackageName());
            TextView txView = findViewById(resId);
            txView.setText(isLangIndo ? catList[i] : catListEng[i]);
            i++;
        }
        final ImageView infoView = findViewById(R.id.iv_history);
        // Built in catList order so positions line up with the label arrays; the following
        // setHilightColor(null) paints all eight unselected.
        btnCategories = new LinearLayout[]{btnkecelakaan, btnKebakaran, btnKriminal, btnSakit, btnHewanliar, btnTunaWisma, btnBencana, btnOther};
        setHilightColor(null);
        btnkecelakaan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each category click sets three things together: the server code in idMasalah,
                // the label index in catSelected and the ready flag; the pairs are 0→"1", 1→"2",
                // 2→"3", 3→"5", 4→"8", 5→"4", 6→"7".
                idMasalah = "1";
                MainActivity1.this.catSelected = 0;
                isCategoryReady = true;
                setHilightColor((LinearLayout) view);
            }
        });
        btnKebakaran.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                idMasalah = "2";
                MainActivity1.this.catSelected = 1;
                isCategoryReady = true;
                setHilightColor((LinearLayout) view);

            }
        });
        btnKriminal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                idMasalah = "3";
                MainActivity1.this.catSelected = 2;
                isCategoryReady = true;
                setHilightColor((LinearLayout) view);
            }
        });
        btnSakit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                idMasalah = "5";
                MainActivity1.this.catSelected = 3;
                isCategoryReady = true;
                setHilightColor((LinearLayout) view);
            }
        });
        btnHewanliar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                idMasalah = "8";
                MainActivity1.this.catSelected = 4;
                isCategoryReady = true;
                setHilightColor((LinearLayout) view);
            }
        });
        btnTunaWisma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                idMasalah = "4";
                MainActivity1.this.catSelected = 5;
                isCategoryReady = true;
                setHilightColor((LinearLayout) view);
            }
        });
        btnBencana.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                idMasalah = "7";
                MainActivity1.this.catSelected = 6;
                isCategoryReady = true;
                setHilightColor((LinearLayout) view);
            }
        });
        // Other does not select right away; the category changes only after dialogInputOther
        // accepts non-blank text, so cancelling keeps the previous selection.
        btnOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogInputOther();
            }
        });
        btnSOS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in this order: city support, then category, then photo requirement;
                // each failing check ends the click without sending anything.
                if (!isSupport) {
                    cityNotSupportFeatures();
                    return;
                }
                if (!isCategoryReady) {
                    String text = isLangIndo ? "Mohon pilih Kejadian!" : "Please select Incident!";
                    Toast.makeText(MainActivity1.this, text, Toast.LENGTH_SHORT).show();
                    return;
                }
                // When a photo is required, OK starts addPhoto, whose crop callback opens the
                // confirmation itself; the direct confirmationSubmit below runs only when no photo
                // is required.
                if (photoIsRequired) {
                    CommonPopup.customConfirmPopup(MainActivity1.this, getString(R.string.warning), getString(R.string.please_add_photos), "OK", getString(R.string.cancel), new CommonPopup.OnEvent() {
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
                    return;
                }
                confirmationSubmit();


            }
        });
        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openHistory();
            }
        });

        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // Home-as-up is shown with a custom back icon, and the navigation click goes to
        // onBackPressed, so both back paths lead to the home screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back_white_24));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Builds a new image helper whose callbacks chain permission grant, camera capture, 100×100
     * crop and confirmation; a picked image is cropped the same way. The field is assigned before
     * use because the callbacks and the result forwarding read imgMan1.
     */
    private void addPhoto() {
        imgMan1 = new ImageSaver14a(this, new ImageSaver14a.ImageListener() {
            @Override
            public void onPermissionGranted() {
                imgMan1.captureImage();
            }

            @Override
            public void onImageCaptured(Bitmap bitmap, Uri uri) {
                imgMan1.cropImage(uri, 100, 100);
            }

            @Override
            public void onImagePicked(Uri uri) {
                imgMan1.cropImage(uri, 100, 100);
            }

            @Override
            public void onImageCropped(Bitmap bitmap, Uri uri) {
                // getGPSLocation later checks this bitmap to choose between uploadPhoto and a
                // direct submitSOS.
                bitmapUpload = bitmap;
                confirmationSubmit();
            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(MainActivity1.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        imgMan1.requestPermissions();
    }

    /**
     * Does not call super; it launches HomeLander with NEW_TASK and CLEAR_TASK, which clears the
     * current task, so this screen and any under it are removed.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(MainActivity1.this, HomeLander.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void openHistory() {
        startActivity(new Intent(this, SOSHistoryMain.class));
    }

    /**
     * Uses the your_city string when no district name is stored; OK opens the registration page in
     * a browser and the other buttons do nothing.
     */
    private void cityNotSupportFeatures() {
        String name = sharedPref.getString(SharedPref.TAG_NAME_DISTRICT).isEmpty() ? getString(R.string.your_city) : sharedPref.getString(SharedPref.TAG_NAME_DISTRICT);
        String message = isLangIndo ? ("Maaf " + name + " belum memiliki fitur ini. Ayo daftarkan kota Anda.") :
                (name + " not support this feature yet. Let's register your city.");
        CommonPopup.simplePopup2(this, langMan.getLanguage(), R.style.SpeedIDDialogTheme, message, getString(R.string.more_info), getString(R.string.cancel), null, new CommonPopup.OnEvent() {
            @Override
            public void onOk() {
                String url = "https://portal.example/smartcity.php";
                Misc.openBrowser(MainActivity1.this, url);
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
     * Builds a summary from the stored name and phone plus the chosen incident; for catSelected 3
     * in English it shows "Incident: Illness/Ambulance", and for 7 it shows the typed Other text.
     * The dialog is not cancelable, so it closes only through SEND, which starts getGPSLocation,
     * or CANCEL.
     */
    private void confirmationSubmit() {
        String title = isLangIndo ? "Konfirmasi" : "Confirmation";
        String sName = isLangIndo ? "Nama: " + sharedPref.getString("_nama") : "Name: " + sharedPref.getString("_nama");
        String sWa = "Whatsapp: " + sharedPref.getString("_telepon");
        String sEvent;
        if (catSelected != 7) {
            sEvent = isLangIndo ? catList[catSelected] : catListEng[catSelected];
        } else {
            sEvent = catOther;
        }
        String inciText = isLangIndo ? "Kejadian: " + sEvent : "Incident: " + sEvent;
        String messageTxt = sName + "\n" + sWa + "\n" + inciText + "\n\n";
        messageTxt += isLangIndo ? "Pastikan berada di lokasi kejadian." : "Make sure you're at the scene.";
        messageTxt += "\n";
        String yesBtn = isLangIndo ? "KIRIM" : "SEND";
        String noBtn = isLangIndo ? "BATAL" : "CANCEL";
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(title).setMessage(messageTxt).setCancelable(false)
                .setPositiveButton(yesBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        getGPSLocation();
                    }
                }).setNegativeButton(noBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        builder.show();


    }

    private void infoNoLocationFound() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String msg = isLangIndo ? "Lokasi tidak ditemukan. Ulangi lagi!" : "Location not found. Try Again!";
        builder.setMessage(msg);
        String closeText = isLangIndo ? "Tutup" : "Close";

        builder.setNegativeButton(closeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create();

    }

    /**
     * Takes a fresh fix at send time: it shows a loader, stops the earlier GPS manager and starts
     * a new one. Its onSuccess picks the next step: uploadPhoto when a cropped bitmap exists,
     * otherwise submitSOS.
     */
    private void getGPSLocation() {
        String msg = isLangIndo ? "Mencari lokasi.." : "Finding location..";
        lv = new LoaderView(this, msg);
        if (gpsManager != null) {
            gpsManager.stopGPS();
        }
        gpsManager = new GPSManager(this, new GPSManager.GPSListener() {
            @Override
            public void onPermitted() {

            }

            @Override
            public void onProcesses() {
                // Recreates the loader only if an error callback cleared it, so repeated progress
                // callbacks do not stack overlays.
                if (lv == null) {
                    lv = new LoaderView(MainActivity1.this, msg);
                }
            }

            @Override
            public void onSuccess(double latitude, double longitude) {
                MainActivity1.this.lat = latitude + "";
                MainActivity1.this.longi = longitude + "";
                if (bitmapUpload != null) {
                    uploadPhoto();
                } else {
                    submitSOS();
                }
            }

            @Override
            public void onError(String response) {
                // On either GPS error the loader is closed and the field nulled, so a later SEND
                // starts from a clean state.
                lv.dismiss();
                lv = null;
                Toast.makeText(MainActivity1.this, response, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onErrorSetting(String response) {
                lv.dismiss();
                lv = null;
                Toast.makeText(MainActivity1.this, response, Toast.LENGTH_SHORT).show();
            }
        });
        gpsManager.startGPS();

    }

    /**
     * Sends the report as a JSON string in a POST. Any loader left from the GPS or upload step is
     * replaced by a Submitting one, which the response callbacks close.
     */
    private void submitSOS() {

        if (lv != null) {
            lv.dismiss();
            lv = null;

        }
        lv = new LoaderView(this, "Submitting...");
        String urlTarget = "https://api.example/add_sos";
        String nama = sharedPref.getString("_nama");
        String wa = sharedPref.getString("_telepon");
        String kabId = sharedPref.getString(SharedPref.TAG_ID_DISTRICT);

        String permasalahan;
        String sEvent;
        if (catSelected != 7) {
            sEvent = catList[catSelected];
        } else {
            sEvent = catOther;
        }
        // keterangan carries the Indonesian label, or the typed text for Other, while permasalahan
        // always carries catList[catSelected]. For example, Other with the text "fallen tree"
        // sends permasalahan "Lainnya" and keterangan "fallen tree". lat, long and image come from
        // earlier steps.
        permasalahan = catList[catSelected];
        // user-entered text is quoted so it cannot break the JSON body
        String data = "{\"userId\":\"" + userId + "\", \"permasalahan\":\"" + permasalahan + "\", \"id_masalah\":\"" + idMasalah + "\", \"image\":\"" + photoName + "\", \"keterangan\":" + JSONObject.quote(sEvent) + ", \"nama\":" + JSONObject.quote(nama) + ", \"lat\":\"" + this.lat + "\", \"long\":\"" + this.longi + "\", \"wa\":" + JSONObject.quote(wa) + ", \"kabId\":\"" + kabId + "\"}";

        StringRequestMethod requestMethod = new StringRequestMethod(this, urlTarget, "POST", data);
        requestMethod.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                lv.dismiss();
                lv = null;
                // Any successful response counts as accepted; the body is not read before the
                // confirmation dialog opens.
                finishSubmit();
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                // On failure the selection, photo and photoName stay in their fields, so pressing
                // SOS again resends without reselecting.
                String msg = isLangIndo ? "Kesalahan Koneksi. Ulangi lagi!" : "Connection failed. Try Again!";
                Toast.makeText(MainActivity1.this, msg, Toast.LENGTH_SHORT).show();
                lv.dismiss();
                lv = null;
            }
        });
        requestMethod.call();

    }

    private void toPageHistory() {
        startActivity(new Intent(this, SOSHistoryMain.class));
    }

    /**
     * However the dialog is closed, the dismiss listener opens the history screen, so a successful
     * report always ends there.
     */
    private void finishSubmit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("SpeedSOS info");
        String msg = isLangIndo ? "Kami telah menerima laporan anda. Mohon tunggu respon dari kami." : "We has received your report. Please wait for our response.";
        builder.setMessage(msg);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                toPageHistory();
            }
        });
        builder.show();

    }

    /**
     * Inflates a text field into a dialog. The positive button gets a null listener in the
     * builder, and its real handler is attached after show(), because a builder listener would
     * close the dialog on every press.
     */
    private void dialogInputOther() {
        View viewInflated = LayoutInflater.from(this).
                inflate(R.layout.ssos_input_other, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(isLangIndo ? catList[7] : catListEng[7]);
        builder.setView(viewInflated);
        final EditText editText = viewInflated.findViewById
                (R.id.edittext);
        builder.setPositiveButton("OK", null);
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create();
        final AlertDialog alert = builder.show();
        // the dialog stays open until a description is entered
        Button posBtn = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        posBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the emptiness check uses the trimmed text; catOther stores the text as
                // typed, spaces included. Accepting sets code "9" and index 7 and highlights the
                // Other button.
                if (!editText.getText().toString().trim().isEmpty()) {
                    idMasalah = "9";
                    MainActivity1.this.isCategoryReady = true;
                    MainActivity1.this.catSelected = 7;
                    catOther = editText.getText().toString();
                    setHilightColor(btnOther);
                    alert.dismiss();
                    return;
                }
                Toast.makeText(MainActivity1.this, "Please fill description!", Toast.LENGTH_SHORT).show();

            }
        });


    }

    /**
     * Forwards every result to the current GPS and image helpers, so results of screens those
     * helpers started can reach their callbacks.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (gpsManager != null) {
            gpsManager.onActivityResult(requestCode, resultCode, data);
        }
        if (imgMan1 != null) {
            imgMan1.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Posts the cropped bitmap as bytes together with the user id. When the body's error is false,
     * the returned name becomes photoName and submitSOS continues the chain. Otherwise the server
     * message in the display language (message or messageEng) is shown and the flow stops.
     */
    private void uploadPhoto() {
        if (lv != null) {
            lv.dismiss();
            lv = null;

        }
        lv = new LoaderView(this, "uploading...");
        String data = "{\"id_user\":\"" + userId + "\"}";
        StringRequestMethod requestMethod = new StringRequestMethod(
                this, "https://api.example/add_image_sos", "POST", ImageSaver14a.getByteDataFromBitmap(bitmapUpload), data
        );
        requestMethod.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                JSONObject obj = null;
                try {
                    obj = new JSONObject(response);
                    // A missing error, name or message key throws JSONException and is handled
                    // like an unparsable body: the loader closes and a retry message is shown.
                    if (!obj.getBoolean("error")) {
                        photoName = obj.getString("name");
                        submitSOS();
                        return;
                    }
                    if (lv != null) {
                        lv.dismiss();
                        lv = null;

                    }
                    String key = (isLangIndo) ? "message" : "messageEng";
                    Toast.makeText(MainActivity1.this, obj.getString(key), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (lv != null) {
                        lv.dismiss();
                        lv = null;

                    }
                    Toast.makeText(MainActivity1.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                lv.dismiss();
                lv = null;
                Toast.makeText(MainActivity1.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
            }
        });
        requestMethod.call();


    }

    /**
     * Permission answers go to both helpers; because addPhoto may have replaced imgMan1, a grant
     * leads to GPS start or to camera capture, depending on which listener is current.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (imgMan1 != null) {
            imgMan1.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (gpsManager != null) {
            gpsManager.onRequestPermissionsResult(requestCode, grantResults);
        }
    }

    /**
     * Lets the current GPS manager resume when the activity returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (gpsManager != null) {
            gpsManager.onResume();
        }
    }

    /**
     * Stops location updates of the current manager when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (gpsManager != null) {
            gpsManager.stopGPS();
        }

    }
}
