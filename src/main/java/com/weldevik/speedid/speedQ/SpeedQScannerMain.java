/*
 * Shows a check-in or check-out screen that scans one QR code with the camera, decrypts it as JSON
 * and returns a JSON summary to the caller as the activity result. onCreate reads the ticket's
 * status, code, greeting flag, office and ticket id from the launching intent. Only when the
 * extras include officeName does it set the layout and call initLayout, which builds the scanner,
 * the CaptureManager and the decode callback. The lifecycle overrides then pause and resume that
 * scanner, and the optional self check-in link pauses it while a confirm popup is open. A
 * successful scan ends in finishIntentScan with RESULT_OK, while back and self check-in end with
 * RESULT_CANCELED.
 */
package com.weldevik.speedid.speedQ;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.weldevik.speedid.R;
import com.weldevik.speedid.speedQ.adapter.TicketObject;
import com.weldevik.speedid.utils.dialog.CommonPopup;
import com.weldevik.speedid.utils.encryption.CryptoHelper;
import com.weldevik.speedid.utils.time.StaticTime;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.camera.CameraSettings;

import java.util.List;

import org.json.JSONObject;

public class SpeedQScannerMain extends AppCompatActivity  {
    /**
     * Created in initLayout from scannerView; onResume, onPause, onDestroy and onSaveInstanceState
     * all forward to it.
     */
    private CaptureManager capture;
    private DecoratedBarcodeView scannerView;
    /**
     * Ticket code from the intent, copied into the scan result's kode field and into the self
     * check-in ticket.
     */
    private String code = "";
    /**
     * Status from the intent, passed on as the result's status field and as the self check-in
     * ticket status.
     */
    private String curSts = "";
    private boolean isCheckOut = false;
    /**
     * Sent back unchanged as the greeting field of the scan result.
     */
    private int greetingSts = 0;
    /**
     * True only when the extras contain officeName; it decides whether any layout is set up.
     */
    boolean modeInfoDetail = false;

    /**
     * From the selfCheckIn extra; when true, the self check-in link is shown in detail mode.
     */
    boolean selfCheckIn = false;
    /**
     * From the int extra idOffice, defaulting to 0; put on the TicketObject for self check-in.
     */
    int officeID = 0;
    /**
     * Stays empty unless the extras hold idTicket.
     */
    String idTicket = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getExtras() != null){
            curSts = getIntent().getExtras().getString("curSts", "");
            greetingSts = getIntent().getExtras().getInt("greetingSts", 0);
            code = getIntent().getExtras().getString("code", "");
            // Only "0" means check-in; a missing curSts gives "", which is not "0", so it also
            // counts as check-out.
            isCheckOut = !curSts.equals("0");
            if (getIntent().getExtras().containsKey("idTicket")){
                idTicket = getIntent().getExtras().getString("idTicket", "");
            }
            modeInfoDetail = getIntent().getExtras().containsKey("officeName");
            officeID = getIntent().getIntExtra("idOffice", 0);
            selfCheckIn = getIntent().getBooleanExtra("selfCheckIn", false);
        }
        // Without an officeName extra no content view is set and initLayout is not called here.
        if (modeInfoDetail) {
            Log.e("modeInfoDetail", "true");
            setContentView(R.layout.speedq_scannerview_main2);
            initLayout(true);
        }
    }

    /**
     * Fills the header from the extras, wires the toolbar and the optional self check-in link,
     * then creates the scanner and arms a single decode. It looks views up by id, so it must run
     * after setContentView.
     */
    private void initLayout(boolean detailMode) {
        TextView txtTitle = findViewById(R.id.tv_title);
        if (isCheckOut)
            txtTitle.setText("Check-Out");
        else
            txtTitle.setText("Check-In");

        if (detailMode) {
            TextView tvSpot = findViewById(R.id.txtSpotName);
            tvSpot.setText(getIntent().getExtras().getString("spotName"));

            TextView office = findViewById(R.id.txtOfficeName);
            office.setText(getIntent().getExtras().getString("officeName"));

            TextView dates = findViewById(R.id.tv_tgl);
            // The tgl extra is converted from yyyy-MM-dd to dd MMM yyyy form through StaticTime.
            dates.setText(StaticTime.formatDateFromString("yyyy-MM-dd", "dd MMM yyyy", getIntent().getExtras().getString("tgl")));

            TextView antre = findViewById(R.id.txtNoAntre);
            antre.setText(getIntent().getExtras().getString("noAntre"));

            TextView tvEstimasi = findViewById(R.id.txtEstimasi);
            // estimation arrives as HH:mm:ss and is shown without seconds as HH:mm.
            tvEstimasi.setText(StaticTime.formatDateFromString("HH:mm:ss", "HH:mm", getIntent().getExtras().getString("estimation")));

            TextView tvcode = findViewById(R.id.code_info);
            // An empty code is shown as a dash.
            tvcode.setText(getIntent().getExtras().getString("code").equals("") ? "-" : getIntent().getExtras().getString("code"));

            if (selfCheckIn) {
                TextView textView = findViewById(R.id.tv_self_check_in);
                textView.setVisibility(View.VISIBLE);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TicketObject obj = new TicketObject();
                        obj.setCode(code);
                        obj.setStatus(curSts);
                        obj.ID_OFFICE = officeID;
                        obj.setIdTicket(idTicket);

                        String title = getString(R.string.self_check_in);
                        String info =  getString(R.string.self_check_in_info);
                        // Stops camera and decoding while the confirmation is open; onCancel
                        // resumes both.
                        scannerView.pause();
                        capture.onPause();
                        CommonPopup.customConfirmPopup(SpeedQScannerMain.this,
                                title,
                                info,
                                -1,
                                "OK",
                                getString(R.string.cancel),
                                null,
                                new CommonPopup.OnEvent() {
                                    @Override
                                    public void onOk() {
                                        // On success onBackPressed runs, which reports
                                        // RESULT_CANCELED, so the caller gets no scan data; on
                                        // error the result is RESULT_CANCELED as well.
                                        SpeedQTicketMain.doSelfCheckIn(SpeedQScannerMain.this, obj, new SpeedQTicketMain.OnData() {
                                            @Override
                                            public void onData(String data) {
                                                onBackPressed();
                                            }

                                            @Override
                                            public void onError() {
                                                setResult(RESULT_CANCELED);
                                                finish();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onCancel() {
                                        scannerView.resume();
                                        capture.onResume();
                                    }

                                    @Override
                                    public void onOther() {

                                    }
                                });

                    }
                });
            }


        }

        // The toolbar becomes the action bar with a back arrow and no title; tapping the arrow
        // goes through onBackPressed so the canceled result is set.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back_white_24));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The text is only set when the layout provides the status view.
        TextView myTv = findViewById(R.id.zxing_status_view);
        if (myTv != null)
            myTv.setText(getString(R.string.qr_code_display_info));
        scannerView = findViewById(R.id.zxing_barcode_scanner);
        capture = new CaptureManager(this, scannerView);

        // Pauses any running preview before camera settings change; scannerView.resume at the end
        // of initLayout starts it again with camera id 0.
        if (scannerView.getBarcodeView().isPreviewActive())
            scannerView.pause();
        CameraSettings settings = scannerView.getBarcodeView().getCameraSettings();
        settings.setRequestedCameraId(0);
        scannerView.getBarcodeView().setCameraSettings(settings);


        // decodeSingle delivers at most one result, so the callback handles one code for this
        // arming.
        scannerView.decodeSingle(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                String scaned = result.getResult().toString();
                try {
                    // The payload must decrypt to JSON with siteId and tanggal keys, while nama is
                    // optional and defaults to empty. Any failure is only printed, so no result is
                    // set and the activity stays open.
                    scaned = CryptoHelper.decrypt(scaned);
                    JSONObject obj = new JSONObject(scaned);

                    String orgName = "";
                    if (obj.has("nama"))
                        orgName = obj.getString("nama");

                    // The caller receives id_site, site, tanggal, kode, greeting and status as
                    // string fields; only the first three come from the scanned code, the rest
                    // from the intent.
                    String dataInfo = "{\"id_site\":\"" + obj.getString("siteId") + "\", \"site\":\"" + orgName + "\", \"tanggal\":\"" + obj.getString("tanggal") + "\", \"kode\":\""+code +"\", \"greeting\":\""+greetingSts +"\", \"status\":\""+curSts+"\"}";

                    Log.e("scanned:", dataInfo);
                    finishIntentScan(dataInfo);
                } catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {

            }
        });
        scannerView.resume();
    }

    /**
     * Restarts the preview and the capture manager that onPause stopped.
     */
    @Override
    protected void onResume() {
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

    /**
     * The capture manager is released before the superclass tears the activity down.
     */
    @Override
    protected void onDestroy() {
        capture.onDestroy();
        super.onDestroy();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets CaptureManager store its own state in the same bundle.
        capture.onSaveInstanceState(outState);
    }

    /**
     * Always reports RESULT_CANCELED with an empty intent before closing.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
        super.onBackPressed();
    }

    /**
     * Returns the built JSON string under the data key with RESULT_OK and closes the screen.
     */
    private void finishIntentScan(String obj) {
        Intent intent = new Intent();
        intent.putExtra("data", obj);

        setResult(RESULT_OK, intent);
        finish();
    }
}
