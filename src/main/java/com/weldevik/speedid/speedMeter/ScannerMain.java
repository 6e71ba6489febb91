/*
 * Shows a camera barcode scanner and hands the first decoded code back to whichever screen started
 * it, as the string extra "data" with RESULT_OK. Leaving by the back key or the toolbar's up arrow
 * returns RESULT_CANCELED with no data. The status hint is Indonesian or English, chosen from the
 * language that LanguageManager reports. The activity lifecycle callbacks are forwarded to both
 * the scanner view and its CaptureManager, so the camera runs only while the screen is in the
 * foreground.
 */
package com.weldevik.speedid.speedMeter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.weldevik.speedid.R;
import com.weldevik.speedid.modul.LanguageManager;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.camera.CameraSettings;

import java.util.List;

public class ScannerMain extends AppCompatActivity {
    LanguageManager langMan;
    private DecoratedBarcodeView scannerView;
    private CaptureManager capture;
    /**
     * Set once in onCreate and read by initLayout to choose the status text.
     */
    boolean isLangIndo=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speedmeter_scannerview);
        langMan = new LanguageManager(this);
        // The language code "in" selects Indonesian. equals is called on the returned value, so
        // getLanguage() must not return null.
        isLangIndo = (langMan.getLanguage().equals("in")) ? true : false;

        initLayout();
    }

    private void initLayout() {
        // The status view may be missing from the layout, so the text is set only when it is
        // found.
        TextView tv = (TextView) findViewById(R.id.zxing_status_view);
        if (tv != null) {
            if (isLangIndo) {
                tv.setText("Pastikan QR/Barcode terlihat penuh dilayar ini.");
            } else {
                tv.setText("Place a QR/Barcode inside the screen to scan it.");
            }
        }

        scannerView = (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);

        capture = new CaptureManager(ScannerMain.this, scannerView);

        // A preview that is already running is paused first, so the camera settings below take
        // effect when the preview starts again.
        if (scannerView.getBarcodeView().isPreviewActive()) {
            scannerView.pause();
        }

        //configure barcode mode
        CameraSettings cameraSettings = scannerView.getBarcodeView().getCameraSettings();
        cameraSettings.setBarcodeSceneModeEnabled(true);
        cameraSettings.setRequestedCameraId(0);
        scannerView.getBarcodeView().setCameraSettings(cameraSettings);

        // decode a single barcode and return it to the caller
        scannerView.decodeSingle(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                // Result.toString() gives the decoded text of the barcode.
                String code = result.getResult().toString();
                finishIntentScan(code);
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
            }
        });

        scannerView.resume();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar() is non-null
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back_white_24));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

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

    @Override
    protected void onDestroy() {
        // The capture manager is released before the activity itself is torn down.
        capture.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        capture.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // An empty intent with RESULT_CANCELED tells the caller that no code was scanned.
        setResult(RESULT_CANCELED, new Intent());
        this.finish();
        super.onBackPressed();
    }

    /**
     * Called from the decode callback. The caller reads the scanned text from the "data" extra.
     */
    private void finishIntentScan(String data) {
        Intent intent = new Intent();
        intent.putExtra("data", data);
        setResult(RESULT_OK, intent);
        finish();
    }
}
