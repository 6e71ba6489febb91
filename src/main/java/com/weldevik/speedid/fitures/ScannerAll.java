/*
 * Runs a camera screen that reads one QR or barcode at a time, decrypts its text with CryptoHelper
 * and parses it as JSON describing a site. Codes whose "aplikasi" is "3" are posted, with the
 * user's id and name, to a scan endpoint, and the "message" in the reply picks the outcome. The
 * outcome is one of four: a check-in or check-out dialog that returns to HomeLander in a cleared
 * task, a TicketList screen whose choice comes back through onActivityResult, a no-ticket dialog
 * that can open SpeedQCounterMain, or an invalid-code dialog. Because decodeSingle stops after one
 * result, paths that stay on this screen call initLayout again to rearm it; idSite and namaOffice
 * carry the scanned site from the request to the reply.
 */
package com.weldevik.speedid.fitures;

import android.content.Intent;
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
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.speedQ.CheckInInfoDialog;
import com.weldevik.speedid.speedQ.CheckOutInfoDialog;
import com.weldevik.speedid.speedQ.InvalidInfoDialog;
import com.weldevik.speedid.speedQ.ItemModelOffice;
import com.weldevik.speedid.speedQ.NoTicketInfoDialog;
import com.weldevik.speedid.speedQ.SpeedQCounterMain;
import com.weldevik.speedid.utils.encryption.CryptoHelper;
import com.weldevik.speedid.utils.loader.LoaderView;
import com.weldevik.speedid.utils.tts.CallingManager;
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

public class ScannerAll extends AppCompatActivity {

    /**
     * Looked up again on each initLayout; onResume and onPause resume and pause it.
     */
    private DecoratedBarcodeView scannerView;
    /**
     * Built only on the first initLayout, which onCreate runs, so it exists before the lifecycle
     * methods below forward to it.
     */
    private CaptureManager capture;
    /**
     * Read once in onCreate from the "_userID" preference and sent as "userId" in each scan
     * request.
     */
    private String userId;
    SharedPref sharedPref;

    /**
     * Request code for TicketList, matched in onActivityResult.
     */
    private final static int REQ_TICKET_LIST = 101;

    private final boolean isLangIndo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fiture_scanner_all);

        sharedPref = new SharedPref(this);
        userId = sharedPref.getString("_userID");

        initLayout();
    }

    /**
     * Run again after each dialog closes to restart scanning. Each run reuses the one CaptureManager
     * and registers a new single-shot decode callback.
     */
    private void initLayout() {
        TextView textView = (TextView) findViewById(R.id.zxing_status_view);
        if (textView != null) {
            textView.setText("Place a QR/barcode inside the viewfinder rectangle to scan it.");
        }

        scannerView = (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);
        if (capture == null) {
            capture = new CaptureManager(this, scannerView);
        }

        //Checking if the preview is already running or not
        if (scannerView.getBarcodeView().isPreviewActive()) {
            // Calls this activity's own onPause, which pauses the view and the capture manager, so
            // the camera settings below are changed on a stopped preview; scannerView.resume()
            // further down restarts it.
            onPause();
        }
        // menggunakan kamera belakang
        CameraSettings settings = scannerView.getBarcodeView().getCameraSettings();
        settings.setRequestedCameraId(0);
        scannerView.getBarcodeView().setCameraSettings(settings);
        // decodeSingle delivers only the first decoded result and then stops decoding, which is
        // why each path that keeps scanning calls initLayout again.
        scannerView.decodeSingle(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                String resqr = result.getResult().toString();
                try {
                    // Any exception from decryption lands in the catch and shows the invalid
                    // dialog. On success, the camera is paused before the code is handled.
                    String _decrypt = CryptoHelper.decrypt(resqr);
                    Log.e("_decrypt", _decrypt);
                    onPause();
                    compareCode(_decrypt);
                } catch (Exception e) {
                    e.printStackTrace();
                    new InvalidInfoDialog(ScannerAll.this, new InvalidInfoDialog.OnClose() {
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

        scannerView.resume();

        ImageView imgBack = findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Parses the decrypted text as JSON. Bad JSON or a missing "aplikasi" key throws and shows the
     * invalid dialog, as does any value other than "3". JSONExceptions thrown by checkSpeedQApp
     * land in the same catch.
     */
    private void compareCode(String decrypted) {
        try {
            JSONObject jsonObject = new JSONObject(decrypted);
            String _app_name = jsonObject.getString("aplikasi");
            if (_app_name.equals("3")) {
                checkSpeedQApp(jsonObject);
            }else{
                new InvalidInfoDialog(this, new InvalidInfoDialog.OnClose() {
                    @Override
                    public void onClose() {
                        initLayout();
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
            new InvalidInfoDialog(this, new InvalidInfoDialog.OnClose() {
                @Override
                public void onClose() {
                    initLayout();
                }
            });
        }
    }

    /**
     * Set by checkSpeedQApp; namaOffice later fills the check-in dialog, and idSite goes to
     * TicketList.
     */
    String idSite = "", namaOffice = "";

    /**
     * Copies the code's fields into the request body. "siteId", "nama", "jenis" and "tanggal" are
     * required and throw when missing, while "counter" defaults to "". For a code
     * {"aplikasi":"3","siteId":"7","nama":"X","jenis":"a","tanggal":"d"}, the body gets siteId
     * "7", nama_site "X", counter "", the stored user id and name, jenis "a" and tanggal "d".
     */
    private void checkSpeedQApp(JSONObject jsonObject) throws JSONException {
        idSite = jsonObject.getString("siteId");
        namaOffice = jsonObject.getString("nama");
        String id_counter = "";
        if (jsonObject.has("counter")) id_counter = jsonObject.getString("counter");
        JSONObject body = new JSONObject();
        body.put("siteId", idSite);
        body.put("nama_site", jsonObject.getString("nama"));
        body.put("counter", id_counter);
        body.put("userId", String.valueOf(userId));
        body.put("nama_user", String.valueOf(sharedPref.getString(SharedPref.TAG_USERNAME)));
        body.put("jenis", jsonObject.getString("jenis"));
        body.put("tanggal", jsonObject.getString("tanggal"));
        String data = body.toString();
        // Dismissed in both callbacks below, before the reply or error is handled.
        final LoaderView lv = new LoaderView(this);
        StringRequestMethod stringRequestMethod = new StringRequestMethod(this, "https://api.example:3000/scan_utama_q", "POST", data);
        stringRequestMethod.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                lv.dismiss();
                resultSpeedQApp(response, 1);
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                lv.dismiss();
                // On a network error the scanner is rearmed and a toast is shown; the scanned site
                // fields stay set until the next scan overwrites them.
                initLayout();
                Toast.makeText(ScannerAll.this, "No connection, try again!", Toast.LENGTH_SHORT).show();
            }
        });
        stringRequestMethod.call();
    }

    /**
     * value 1: "data" is a JSON array text whose first element is used. value 2: "data" is a
     * single JSON object text returned by TicketList. When "error" is true, the message is
     * unrecognised or a JSONException occurs, the invalid dialog is shown, and closing it
     * restarts scanning.
     */
    private void resultSpeedQApp(String response, int value) {
        try {
            JSONObject jsonObjectResp = new JSONObject(response);
            if (!jsonObjectResp.getBoolean("error")) {
                String isGreet = null;
                String greetData = null;

                // With message "Empty", both stay null; only the "Empty" branch below then runs,
                // and it does not read them. With a value other than 1 or 2, they also stay null.
                if (!jsonObjectResp.getString("message").equals("Empty")) {
                    if (value == 1) {
                        // For data "[{\"greating\":\"0\"}]", isGreet is "0" and greetData
                        // is the first element's JSON text.
                        JSONObject jsonObj_greeting = new JSONObject(String.valueOf(new JSONArray(jsonObjectResp.getString("data")).get(0)));
                        isGreet = jsonObj_greeting.optString("greating");
                        JSONArray jsonArray = new JSONArray(jsonObjectResp.getString("data"));
                        greetData = String.valueOf(jsonArray.get(0));
                    } else if (value == 2) {
                        JSONObject jsonObj_greeting = new JSONObject(jsonObjectResp.getString("data"));
                        isGreet = jsonObj_greeting.optString("greating");
                        greetData = jsonObjectResp.getString("data");
                    }
                }
                if (jsonObjectResp.getString("message").equals("Success Check-in")) {
                    // optString returns "" for a missing "greating" key, so only an explicit "0"
                    // triggers the local greeting, tagged "in".
                    if (isGreet.equals("0")) {
                        CallingManager.doGreetingLocal(greetData, "in");
                    }

                    // The greeting text wraps the stored "_nama" value in HTML bold tags and is
                    // passed, with the office name, to the dialog as JSON text.
                    String greeting = "Good "+ToWord.timeToWord(false)+", <b>"+sharedPref.getString("_nama")+"</b>.";
                    JSONObject dialogData = new JSONObject();
                    dialogData.put("greeting", greeting);
                    dialogData.put("officename", namaOffice);
                    String data = dialogData.toString();
                    // The scanner stays paused while the dialog is shown; closing it goes to
                    // HomeLander instead of rescanning.
                    onPause();
                    new CheckInInfoDialog(this, data, new CheckInInfoDialog.OnClose() {
                        @Override
                        public void onClose() {
                            finishIntentScan("checkinfinish");
                        }
                    });
                } else if (jsonObjectResp.getString("message").equals("Success Check-Out") ||
                        jsonObjectResp.getString("message").equals("Check Out Sukses, Terima Kasih")) {
                    // Either check-out message text leads here; the greeting follows the same "0"
                    // rule, tagged "out".
                    if (isGreet.equals("0")) {
                        CallingManager.doGreetingLocal(greetData, "out");
                    }
                    onPause();
                    new CheckOutInfoDialog(ScannerAll.this, new CheckOutInfoDialog.OnClose() {
                        @Override
                        public void onClose() {
                            finishIntentScan("checkoutfinish");
                        }
                    });
                } else if (jsonObjectResp.getString("message").equals("Success")) {
                    // For "Success", the raw "data" text goes to TicketList together with idSite.
                    // Scanning is not rearmed here, because onActivityResult decides what follows.
                    String _data_arr = jsonObjectResp.getString("data");
                    Intent intent = new Intent(ScannerAll.this, TicketList.class);
                    intent.putExtra("jsArray", _data_arr);
                    intent.putExtra("idSite", idSite);
                    startActivityForResult(intent, REQ_TICKET_LIST);
                } else if (jsonObjectResp.getString("message").equals("Empty")) {
                    // For "Empty", the reply itself describes the site. A missing required key
                    // throws and ends in the invalid dialog, and "lat" and "long" default to "". A
                    // "show_count" of 1 becomes true, while any other number becomes false.
                    ItemModelOffice itemOffice = new ItemModelOffice();
                    itemOffice.setId(jsonObjectResp.getString("id_site"));
                    itemOffice.setNama(jsonObjectResp.getString("nama"));
                    itemOffice.setAlamat(jsonObjectResp.getString("alamat"));
                    itemOffice.setJenis(jsonObjectResp.getString("type"));
                    itemOffice.setRating(jsonObjectResp.getString("rating"));
                    itemOffice.setLat(jsonObjectResp.optString("lat"));
                    itemOffice.setLngt(jsonObjectResp.optString("long"));
                    itemOffice.img1 = jsonObjectResp.getString("img1");
                    itemOffice.img2 = jsonObjectResp.getString("img2");
                    itemOffice.img3 = jsonObjectResp.getString("img3");
                    itemOffice.img4 = jsonObjectResp.getString("img4");
                    itemOffice.img5 = jsonObjectResp.getString("img5");
                    itemOffice.des = jsonObjectResp.getString("desk");
                    itemOffice.setFavorite(jsonObjectResp.getString("fav"));
                    itemOffice.setShowQcount(jsonObjectResp.getInt("show_count") == 1);
                    itemOffice.setFormRegistration(jsonObjectResp.getInt("static_form"));
                    showNotifNoTicket(itemOffice);
                } else {
                    // Any other message counts as an invalid code.
                    showInvalidAndRescan();
                }

            } else {
                showInvalidAndRescan();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showInvalidAndRescan();
        }
    }

    private void showInvalidAndRescan() {
        new InvalidInfoDialog(this, new InvalidInfoDialog.OnClose() {
            @Override
            public void onClose() {
                initLayout();
            }
        });
    }

    /**
     * Both choices rearm the scanner; OK also starts SpeedQCounterMain for the site.
     */
    private void showNotifNoTicket(final ItemModelOffice itemOffice) {
        new NoTicketInfoDialog(this, itemOffice, new NoTicketInfoDialog.OnClose() {
            @Override
            public void onOk() {
                initLayout();
                jumpToOfficeIntent(itemOffice);
            }

            @Override
            public void onCancel() {
                initLayout();
            }
        });
    }

    private void jumpToOfficeIntent(ItemModelOffice itemOffice) {
        // The site id goes to SharedPref under "_siteID" rather than into the intent; the
        // remaining fields travel as extras.
        sharedPref.setString("_siteID", itemOffice.getId());
        Intent intent = new Intent(ScannerAll.this, SpeedQCounterMain.class);
        intent.putExtra("Site_Name", itemOffice.getNama());
        intent.putExtra("Site_Alamat", itemOffice.getAlamat());
        intent.putExtra("show_qcount", itemOffice.getShowQcount());
        intent.putExtra("Site_Type", itemOffice.getJenis());
        intent.putExtra("lat", itemOffice.getLat());
        intent.putExtra("longt", itemOffice.getLngt());
        intent.putExtra("img1", itemOffice.img1);
        intent.putExtra("img2", itemOffice.img2);
        intent.putExtra("img3", itemOffice.img3);
        intent.putExtra("img4", itemOffice.img4);
        intent.putExtra("img5", itemOffice.img5);
        intent.putExtra("des", itemOffice.des);
        intent.putExtra("Site_Rating", itemOffice.getRating());
        intent.putExtra("favorite", itemOffice.getFavorite());
        intent.putExtra("idform", itemOffice.getFormRegistration());
        startActivity(intent);
    }

    /**
     * Both recognised values start HomeLander with NEW_TASK and CLEAR_TASK, which clears the
     * existing task so this screen does not remain behind it; any other value does nothing.
     */
    private void finishIntentScan(String value) {
        Intent intent;
        if (value.equals("checkinfinish")) {
            intent = new Intent(this, HomeLander.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (value.equals("checkoutfinish")) {
            intent = new Intent(this, HomeLander.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_TICKET_LIST) {
            // The scanner is paused first. RESULT_OK with data hands the "data" extra to
            // resultSpeedQApp as value 2, and RESULT_CANCELED rearms the scanner. Null data or any
            // other result code leaves it paused.
            onPause();
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    resultSpeedQApp(data.getStringExtra("data"), 2);
                }
            } else if (resultCode == RESULT_CANCELED) {
                initLayout();
            }
        }
    }

    @Override
    protected void onResume() {
        // Also runs each time the activity returns to the foreground, restarting the preview and
        // the capture manager.
        super.onResume();
        scannerView.resume();
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        scannerView.pause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        // The capture manager is torn down before the activity's own teardown.
        capture.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the capture manager store its own state in the bundle alongside the activity's.
        capture.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_CANCELED to a caller that started this screen for a result, then closes
        // it.
        setResult(RESULT_CANCELED, new Intent());
        finish();
        super.onBackPressed();
    }
}
