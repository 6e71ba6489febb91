/*
 * Scans a QR code with the camera, decrypts its text and routes the resulting JSON to one of
 * several outcomes. The decode callback set in initLayout passes the decrypted text to
 * compareCode, which admits only payloads whose "aplikasi" is "3" and hands them to
 * checkSpeedQApp. That method posts the scan to the backend and, from the reply, either opens a
 * school attendance popup (with GPS coordinates when required) or passes the reply to
 * resultSpeedQApp, which maps status codes and messages to dialogs or other screens. Most
 * rejections reopen the scanner through initLayout, while finished check-ins and check-outs return
 * to HomeLander on a cleared task. The preview is paused before each dialog or request, and
 * decodeSingle yields one result per call, so scanning restarts only when initLayout runs again.
 */
package com.weldevik.speedid.fitures;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.weldevik.speedid.HomeLander;
import com.weldevik.speedid.R;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.modul.GlobalClass;
import com.weldevik.speedid.modul.LanguageManager;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.speedQ.CheckInInfoDialog;
import com.weldevik.speedid.speedQ.CheckOutInfoDialog;
import com.weldevik.speedid.speedQ.InvalidInfoDialog;
import com.weldevik.speedid.speedQ.ItemModelOffice;
import com.weldevik.speedid.speedQ.NoTicketInfoDialog;
import com.weldevik.speedid.speedQ.SchoolScan;
import com.weldevik.speedid.speedQ.SpeedQCounterMain;
import com.weldevik.speedid.utils.dialog.CommonPopup;
import com.weldevik.speedid.utils.encryption.CryptoHelper;
import com.weldevik.speedid.utils.gps.GPSManager;
import com.weldevik.speedid.utils.imageSaver.ImageSaver14a;
import com.weldevik.speedid.utils.loader.LoaderView;
import com.weldevik.speedid.utils.tts.CallingManager4;
import com.weldevik.speedid.utils.tts.ToWord;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.camera.CameraSettings;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScannerAll1 extends AppCompatActivity {
    /**
     * Created lazily on the first initLayout and reused afterwards; the pause, destroy and
     * save-state callbacks forward to it.
     */
    private CaptureManager capture;
    private DecoratedBarcodeView scannerView;
    /**
     * Stays null until a school scan needs location, so every lifecycle and result callback checks
     * it before forwarding.
     */
    GPSManager gpsManager;
    private String userId;
    SharedPref sharedPref;
    /**
     * Both are overwritten from each scanned code in checkSpeedQApp; idSite is later passed to
     * TicketList and namaOffice is shown in the check-in dialog.
     */
    String idSite = "", namaOffice = "";
    /**
     * Request code compared in onActivityResult, where a RESULT_OK result carrying "data" is
     * re-parsed as a single-ticket reply.
     */
    private static final int REQ_TICKET_LIST = 101;
    /**
     * Non-null once openSchoolPopup has run; permission and activity results are then forwarded to
     * it.
     */
    SchoolScan scScan = null;
    ImageSaver14a imgMgr;
    /**
     * True when the stored language is "in"; ToWord uses it to pick the time-of-day word in the
     * check-in greeting.
     */
    boolean isLangIndo = false;
    /**
     * Null until GlobalClass delivers the voice manager; greetings are skipped while it is still
     * null.
     */
    CallingManager4 cm;

    /**
     * Loads the language flag, obtains the voice manager asynchronously, reads the user id and
     * requests image permissions; the scanner is started from the permission callback and from
     * onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fiture_scanner_all);

        LanguageManager languageManager = new LanguageManager(this);
        String selectedLanguage = languageManager.getLanguage();
        isLangIndo = selectedLanguage.equals("in");

        // Prefers the Indonesian voice when supported and otherwise enables English; errors are
        // ignored, which leaves cm null.
        GlobalClass.getInstance().getCallingManager(new CallingManager4.OnCallingManager4() {
            @Override
            public void onSuccess(CallingManager4 callingManager4) {
                cm = callingManager4;
                if (cm.SUPPORT_INDO) {
                    cm.useIndo(true);
                    cm.useEnglish(false);
                } else {
                    cm.useEnglish(true);
                }
            }

            @Override
            public void onError(String message) {

            }
        });

        sharedPref = new SharedPref(this);
        // The user id is read once here and sent with every scan request.
        userId = sharedPref.getString(SharedPref.TAG_USERID);
        // Only the permission and error callbacks act; the picked, captured and cropped callbacks
        // are left empty because no image is taken here.
        imgMgr = new ImageSaver14a(this, new ImageSaver14a.ImageListener() {
            @Override
            public void onPermissionGranted() {
                initLayout();
            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(ScannerAll1.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onImagePicked(Uri imageUri) {

            }

            @Override
            public void onImageCaptured(Bitmap photo, Uri imageUri) {

            }

            @Override
            public void onImageCropped(Bitmap cropedPhoto, Uri imageUri) {

            }

        });
        // The outcome arrives through onRequestPermissionsResult, which forwards it to imgMgr so
        // that onPermissionGranted can start the scanner.
        imgMgr.requestPermissions();
    }

    /**
     * Parses the decrypted text as JSON and continues only when "aplikasi" equals "3". A missing
     * key, any other value, unparsable text, or a JSONException thrown inside checkSpeedQApp (for
     * example a code without "siteId") all show the invalid-code dialog, whose close reopens the
     * scanner. Example: {"aplikasi":"2"} goes to the dialog.
     */
    private void compareCode(String decript) {
        try {
            JSONObject js = new JSONObject(decript);
            if (js.has("aplikasi")) {
                if (js.getString("aplikasi").equals("3")) {
                    checkSpeedQApp(js);
                } else {
                    new InvalidInfoDialog(ScannerAll1.this, new InvalidInfoDialog.OnClose() {
                        @Override
                        public void onClose() {
                            initLayout();
                        }
                    });
                }
            } else {
                new InvalidInfoDialog(ScannerAll1.this, new InvalidInfoDialog.OnClose() {
                    @Override
                    public void onClose() {
                        initLayout();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            new InvalidInfoDialog(ScannerAll1.this, new InvalidInfoDialog.OnClose() {
                @Override
                public void onClose() {
                    initLayout();
                }
            });
        }
    }

    /**
     * Requires "siteId", "jenis", "tanggal" and "aplikasi" in the code; "nama" and "counter"
     * default to an empty string. The request body copies these and adds the user id and stored
     * user name. If a stored value is null, String.valueOf sends the text "null" instead of
     * throwing.
     */
    private void checkSpeedQApp(JSONObject js) throws JSONException {
        idSite = js.getString("siteId");
        namaOffice = js.has("nama") ? js.getString("nama") : "";
        final String jenis = js.getString("jenis");
        final String counter = js.has("counter") ? js.getString("counter") : "";
        String iPar = new JSONObject()
                .put("siteId", idSite)
                .put("aplikasi", js.getString("aplikasi"))
                .put("nama", namaOffice)
                .put("counter", counter)
                .put("userId", String.valueOf(userId))
                .put("nama_user", String.valueOf(sharedPref.getString(SharedPref.TAG_USERNAME)))
                .put("jenis", jenis)
                .put("tanggal", js.getString("tanggal"))
                .toString();
        // Dismissed first in both the success and the network-error callbacks.
        final LoaderView lv = new LoaderView(ScannerAll1.this);

        final StringRequestMethod stringRequestMethod = new StringRequestMethod(ScannerAll1.this, "https://backend.example/scan_utama_q", "POST", iPar);
        StringRequestMethod.CustomStrReqListener cl = new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                lv.dismiss();
                try {
                    JSONObject res = new JSONObject(response);
                    // A server-side error shows its message in a popup; only the close button does
                    // anything, and it reopens the scanner.
                    if (res.getBoolean("error")) {
                        CommonPopup.customConfirmPopup(ScannerAll1.this, getString(R.string.warning), res.getString("message"), -1, null, getString(R.string.close), null, new CommonPopup.OnEvent() {
                            @Override
                            public void onOk() {
                            }

                            @Override
                            public void onCancel() {
                                initLayout();
                            }
                        });
                    } else {
                        // The school attendance path is taken only when the scanned "jenis" is
                        // "11" and the reply has "status_absen"; every other success reply goes to
                        // resultSpeedQApp as a scan reply (webCall 1).
                        boolean isScanCheck = res.has("status_absen");
                        if (jenis.equals("11") && isScanCheck) {
                            // The original scanned object is enriched with the counter name,
                            // attendance status and message before it is handed to SchoolScan.
                            js.put("nama_counter", res.getString("nama_counter"));
                            js.put("scan_school_sts", res.getString("status_absen"));
                            js.put("info", res.getString("message"));

                            // Location is needed only when "checkin_by_lokasi" is the string "1";
                            // optString yields an empty string when the key is absent, so a
                            // missing key skips GPS.
                            boolean AbsenByLocation = res.has("checkin_by_lokasi") && res.optString("checkin_by_lokasi").equals("1");
                            if (AbsenByLocation) {

                                // Stops the camera preview so no new code is decoded while waiting
                                // for a position.
                                onPause();
                                // A one-element array lets the anonymous listener swap in a new
                                // loader from onProcesses.
                                final LoaderView[] lvLoc = {new LoaderView(ScannerAll1.this, "Connecting...")};
                                gpsManager = new GPSManager(ScannerAll1.this, new GPSManager.GPSListener() {
                                    @Override
                                    public void onSuccess(double latitude, double longitude) {
                                        lvLoc[0].dismiss();
                                        try {
                                            // Coordinates are added as numbers before the enriched
                                            // object is passed on as text.
                                            js.put("lat", latitude);
                                            js.put("long", longitude);
                                            openSchoolPopup(js.toString());
                                        } catch (JSONException e) {
                                            throw new RuntimeException(e);
                                        }
                                    }

                                    @Override
                                    public void onPermitted() {

                                    }

                                    @Override
                                    public void onProcesses() {
                                        // Replaces the current loader with a fresh one each time
                                        // GPS reports progress.
                                        lvLoc[0].dismiss();
                                        lvLoc[0] = new LoaderView(ScannerAll1.this, "Connecting...");
                                    }

                                    @Override
                                    public void onError(String message) {
                                        // A location error still opens the popup, with the
                                        // coordinates set to the string "0.0".
                                        lvLoc[0].dismiss();
                                        Toast.makeText(ScannerAll1.this, message, Toast.LENGTH_SHORT).show();

                                        try {
                                            js.put("lat", "0.0");
                                            js.put("long", "0.0");
                                            openSchoolPopup(js.toString());
                                        } catch (JSONException e) {
                                            throw new RuntimeException(e);
                                        }

                                    }

                                    @Override
                                    public void onErrorSetting(String message) {
                                        // A settings error aborts the school flow entirely and
                                        // reopens the scanner.
                                        lvLoc[0].dismiss();
                                        Toast.makeText(ScannerAll1.this, message, Toast.LENGTH_SHORT).show();
                                        initLayout();
                                    }
                                });
                                //start tracking location
                                gpsManager.startGPS();

                            } else {
                                openSchoolPopup(js.toString());
                            }
                        } else {
                            resultSpeedQApp(response, 1);
                        }
                    }
                } catch (JSONException e) {
                    // An unparsable reply, or a missing "error", "nama_counter" or "message" key,
                    // shows the parsing-error dialog.
                    e.printStackTrace();
                    new InvalidInfoDialog(ScannerAll1.this, getString(R.string.error_parsing_data), new InvalidInfoDialog.OnClose() {
                        @Override
                        public void onClose() {
                            initLayout();
                        }
                    });
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                // Network failure reopens the scanner at once and shows a retry toast.
                lv.dismiss();
                initLayout();
                Toast.makeText(ScannerAll1.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
            }
        };
        // The listener is attached before call() so the reply has a handler.
        stringRequestMethod.setCustomListener(cl);
        stringRequestMethod.call();
    }

    /**
     * Handles a scan reply (webCall 1, where "data" is JSON array text and only its first element
     * is used) or a ticket chosen in TicketList (webCall 2, where "data" is one object). "data" is
     * not read when the message is "Empty". Branches are tested in order: status 5, 6 and 8,
     * check-in, check-out, ticket list, office info, then a parsing-error fallback.
     */
    private void resultSpeedQApp(String response, int webCall) {
        try {
            JSONObject js = new JSONObject(response);
            if (!js.getBoolean("error")) {
                String isGreet = "";
                String msg = js.getString("message");
                String data = null;
                if (!msg.equals("Empty")) {
                    if (webCall == 1) {
                        // With "data" as "[]", hasData is false, so isGreet stays empty and data
                        // stays null, and no voice greeting is played later.
                        boolean hasData = new JSONArray(js.getString("data")).length() > 0;
                        isGreet = hasData ? new JSONObject(String.valueOf(new JSONArray(js.getString("data")).get(0))).optString("greating") : "";
                        data = hasData ? String.valueOf(new JSONArray(js.getString("data")).get(0)) : null;
                    } else if (webCall == 2) {
                        isGreet = new JSONObject(js.getString("data")).optString("greating");
                        data = js.getString("data");
                    }
                }
                // Status 5, 6 and 8 each show a dialog whose close returns to HomeLander; 8 uses
                // "message_header" as the title when present, otherwise null.
                if (js.has("status_scan") && js.getInt("status_scan") == 5) {
                    new InvalidInfoDialog(ScannerAll1.this, getString(R.string.unreviewed_ticket), js.getString("message"), new InvalidInfoDialog.OnClose() {
                        @Override
                        public void onClose() {
                            finishIntentScan();
                        }
                    });
                } else if (js.has("status_scan") && js.getInt("status_scan") == 6) {
                    new InvalidInfoDialog(ScannerAll1.this, getString(R.string.unpaid_ticket), js.getString("message"), new InvalidInfoDialog.OnClose() {
                        @Override
                        public void onClose() {
                            finishIntentScan();
                        }
                    });
                } else if (js.has("status_scan") && js.getInt("status_scan") == 8) {
                    String title = js.has("message_header") ? js.getString("message_header") : null;
                    new InvalidInfoDialog(ScannerAll1.this, title, js.getString("message"), new InvalidInfoDialog.OnClose() {
                        @Override
                        public void onClose() {
                            finishIntentScan();
                        }
                    });
                } else if (js.getString("message").equals("Success Check-in") || (js.has("status_scan") && js.getInt("status_scan") == 7)) {
                    // The voice greeting plays only when the reply's "greating" is "0" and the
                    // voice manager has arrived.
                    if (isGreet.equals("0") && cm != null) {
                        cm.doGreetingLocal(data, "in");
                    }

                    // Builds text such as "Good " + the time word + ", <b>" + the stored "_nama" +
                    // "</b>." for the check-in dialog together with the office name.
                    String word = ToWord.timeToWord(isLangIndo) + ", ";
                    String aft = "<b>" + sharedPref.getString("_nama") + "</b>.";
                    String txtGreet = "Good " + word + aft;
                    String param = new JSONObject()
                            .put("greeting", txtGreet)
                            .put("officename", namaOffice)
                            .toString();
                    // Stops the preview before the dialog; closing it returns to HomeLander.
                    onPause();
                    new CheckInInfoDialog(ScannerAll1.this, param, new CheckInInfoDialog.OnClose() {
                        @Override
                        public void onClose() {
                            finishIntentScan();
                        }
                    });
                } else if (js.getString("message").equals("Success Check-Out") || js.getString("message").equals("Check Out Sukses, Terima Kasih") || (js.has("status_scan") && js.getInt("status_scan") == 9)) {
                    // Same greeting rule as check-in, with direction "out".
                    if (isGreet.equals("0") && cm != null) {
                        cm.doGreetingLocal(data, "out");
                    }
                    onPause();
                    new CheckOutInfoDialog(ScannerAll1.this, new CheckOutInfoDialog.OnClose() {
                        @Override
                        public void onClose() {
                            finishIntentScan();
                        }
                    });
                } else if (hasTicketArray(js) || (js.has("status_scan") && js.getInt("status_scan") == 4)) {
                    // Reached when "data" is a non-empty array that matched no earlier branch, or
                    // on status 4; TicketList is started with request code 1, and its result comes
                    // back through onActivityResult.
                    Intent i = new Intent(ScannerAll1.this, TicketList.class);
                    i.putExtra("jsArray", js.getString("data"));
                    i.putExtra("idSite", idSite);
                    startActivityForResult(i, 1);
                } else if (js.has("status_scan") && js.getInt("status_scan") == 10 || js.getString("message").equals("Empty")) {
                    // Builds the office from top-level fields; "jenis" falls back to "type" and
                    // each image key prefers its "_url" variant. A missing required key such as
                    // "rating" or "desk" throws and ends in the parsing-error dialog.
                    ItemModelOffice item = new ItemModelOffice();
                    item.setId(js.getString("id_site"));
                    item.setNama(js.getString("nama"));
                    item.setAlamat(js.getString("alamat"));
                    item.setJenis(js.has("jenis") ? js.getString("jenis") : js.getString("type"));
                    item.setRating(js.getString("rating"));
                    item.setLat(js.optString("lat"));
                    item.setLngt(js.optString("long"));
                    item.img1 = js.has("img1_url") ? js.getString("img1_url") : js.getString("img1");
                    item.img2 = js.has("img2_url") ? js.getString("img2_url") : js.getString("img2");
                    item.img3 = js.has("img3_url") ? js.getString("img3_url") : js.getString("img3");
                    item.img4 = js.has("img4_url") ? js.getString("img4_url") : js.getString("img4");
                    item.img5 = js.getString(js.has("img5_url") ? "img5_url" : "img5");
                    item.des = js.getString("desk");
                    item.setFavorite(js.getString("fav"));
                    item.setShowQcount(js.getInt("show_count") == 1);
                    item.setFormRegistration(js.getInt("static_form"));

                    showNotifNoTicket(item);

                } else {
                    // Any success reply that fits none of the branches above is treated as
                    // unparsable.
                    new InvalidInfoDialog(ScannerAll1.this, getString(R.string.error_parsing_data), new InvalidInfoDialog.OnClose() {
                        @Override
                        public void onClose() {
                            initLayout();
                        }
                    });
                }
            } else {
                // On a reply with "error" true, the optional "message_header" becomes the title
                // and closing reopens the scanner.
                String title = null;
                Log.e("err", js.toString());
                if (js.has("message_header")) {
                    title = js.getString("message_header");
                }
                new InvalidInfoDialog(ScannerAll1.this, title, js.getString("message"), new InvalidInfoDialog.OnClose() {
                    @Override
                    public void onClose() {
                        initLayout();
                    }
                });
            }
        } catch (JSONException e) {
            // Also catches missing keys from any branch above, not only malformed text.
            new InvalidInfoDialog(ScannerAll1.this, getString(R.string.error_parsing_data), new InvalidInfoDialog.OnClose() {
                @Override
                public void onClose() {
                    initLayout();
                }
            });
            e.printStackTrace();
        }
    }

    /**
     * Pauses the camera and keeps the SchoolScan in scScan so permission and activity results
     * reach it; OK returns to HomeLander, while cancel or error reopens the scanner.
     */
    private void openSchoolPopup(String js) {
        onPause();
        scScan = new SchoolScan(ScannerAll1.this, js);
        scScan.initScan(new SchoolScan.OnSchoolScan() {
            @Override
            public void onOk(int mode) {
                finishIntentScan();
            }

            @Override
            public void onCancel() {
                Log.e("err", "true");
                initLayout();
            }

            @Override
            public void onError() {
                Log.e("err", "true");
                initLayout();
            }
        });
    }

    /**
     * Offers to open the office: OK launches its queue screen, cancel reopens the scanner.
     */
    private void showNotifNoTicket(final ItemModelOffice item) {
        new NoTicketInfoDialog(this, item, new NoTicketInfoDialog.OnClose() {
            @Override
            public void onOk() {
                jumpToOfficeIntent(item);
            }

            @Override
            public void onCancel() {
                initLayout();
            }
        });
    }

    /**
     * Stores the site id under "_siteID" and passes the office fields as extras; this activity is
     * not finished, so it stays beneath the new screen.
     */
    private void jumpToOfficeIntent(ItemModelOffice item) {
        sharedPref.setString("_siteID", item.getId());
        Intent i = new Intent(ScannerAll1.this, SpeedQCounterMain.class);
        i.putExtra("Site_Name", item.getNama());
        i.putExtra("Site_Alamat", item.getAlamat());
        i.putExtra("show_qcount", item.getShowQcount());
        i.putExtra("Site_Type", item.getJenis());
        i.putExtra("lat", item.getLat());
        i.putExtra("longt", item.getLngt());
        i.putExtra("img1", item.img1);
        i.putExtra("img2", item.img2);
        i.putExtra("img3", item.img3);
        i.putExtra("img4", item.img4);
        i.putExtra("img5", item.img5);
        i.putExtra("des", item.des);
        i.putExtra("Site_Rating", item.getRating());
        i.putExtra("favorite", item.getFavorite());
        i.putExtra("idform", item.getFormRegistration());
        startActivity(i);
    }

    /**
     * Finishes this screen and starts HomeLander with NEW_TASK and CLEAR_TASK, which clears the
     * back stack so the scanner cannot be returned to.
     */
    private void finishIntentScan() {
        Intent intent = new Intent(ScannerAll1.this, HomeLander.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
        startActivity(intent);
    }

    private void initCallBack() {
    }

    /**
     * True only when "data" parses as a non-empty JSON array. A missing key or object text throws
     * and yields false, so "[{}]" is true while "{...}" and "[]" are false.
     */
    private boolean hasTicketArray(JSONObject js) {
        try {
            return new JSONArray(js.getString("data")).length() > 0;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Forwards every result to gpsManager and scScan when they exist, then handles TicketList:
     * RESULT_OK with data re-parses the chosen ticket as webCall 2, and cancel reopens the
     * scanner.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (gpsManager != null) {
            gpsManager.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == REQ_TICKET_LIST) {
            onPause();
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    resultSpeedQApp(data.getStringExtra("data"), 2);
                }
            } else if (resultCode == RESULT_CANCELED) {
                initLayout();
            }
        }

        // Every result reaches scScan once it exists, whatever its request code.
        if (scScan != null) {
            onPause();
            scScan.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                onPause();
                if (data != null) {
                    resultSpeedQApp(data.getStringExtra("data"), 2);
                }
            } else if (resultCode == RESULT_CANCELED) {
                initLayout();
            }
        }
    }

    /**
     * Restarts scanning on every resume, including the first one after onCreate, and resumes GPS
     * tracking if it was started.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initLayout();
        if (gpsManager != null) {
            gpsManager.onResume();
        }
    }

    /**
     * Also called directly throughout this class to stop the preview and capture before dialogs
     * and requests.
     */
    @Override
    protected void onPause() {
        super.onPause();
        scannerView.pause();
        capture.onPause();
    }

    /**
     * Releases the capture manager and stops GPS tracking if it was started.
     */
    @Override
    protected void onDestroy() {
        capture.onDestroy();
        super.onDestroy();
        if (gpsManager != null) {
            gpsManager.stopGPS();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    /**
     * Replaces plain back navigation with a return to HomeLander on a cleared task, after marking
     * the result as cancelled.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent returningIntent = new Intent(ScannerAll1.this, HomeLander.class);
        setResult(RESULT_CANCELED, returningIntent);
        returningIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
        startActivity(returningIntent);
    }

    /**
     * This is called on every resume and after each rejected scan, so the CaptureManager is
     * created once and reused. It pauses first if a preview is already running, then locks the
     * camera to id 0.
     */
    private void initLayout() {

        // Shows the scanning hint when the layout includes the status view.
        TextView txt = findViewById(R.id.zxing_status_view);
        if (txt != null) {
            txt.setText(getString(R.string.qr_code_display_info));
        }
        scannerView = findViewById(R.id.zxing_barcode_scanner);
        if (capture == null) {
            capture = new CaptureManager(this, scannerView);
        }

        if (scannerView.getBarcodeView().isPreviewActive()) {
            onPause();
        }
        CameraSettings settings = scannerView.getBarcodeView().getCameraSettings();
        settings.setRequestedCameraId(0);
        scannerView.getBarcodeView().setCameraSettings(settings);

        // decodeSingle delivers one result and then stops decoding. The callback pauses the
        // preview, decrypts the text and passes it to compareCode; a decrypt failure shows the
        // invalid-code dialog, whose close reopens the scanner.
        scannerView.decodeSingle(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                String data = result.getResult().toString();
                try {
                    onPause();
                    String decrypt = CryptoHelper.decrypt(data);
                    compareCode(decrypt);
                } catch (Exception e) {
                    e.printStackTrace();
                    new InvalidInfoDialog(ScannerAll1.this, new InvalidInfoDialog.OnClose() {
                        @Override
                        public void onClose() {
                            initLayout();
                        }
                    });
                }
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {

            }
        });
        // Restarts the preview and capture after the camera settings and decode callback are in
        // place.
        scannerView.resume();
        capture.onResume();

        // The back icon takes the same path as the system back button.
        ImageView imgBack = findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Forwards the result to every helper created so far; gpsManager receives it without the
     * permissions array.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (gpsManager != null) {
            gpsManager.onRequestPermissionsResult(requestCode, grantResults);
        }
        if (imgMgr != null) {
            imgMgr.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (scScan != null) {
            scScan.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
