/*
 * Shows a parking ticket screen. onCreate parses the JSON string in the "data" intent extra into
 * the string fields. initLayout then binds the toolbar and views, and setData copies those fields
 * into the views, chooses a vehicle icon and draws the code as a CODE_128 barcode. Without the
 * extra, the fields keep their "-" or "0" defaults. setData must run after initLayout because it
 * uses the view fields that initLayout assigns.
 */
package com.weldevik.speedid.speedParking;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.weldevik.speedid.R;
import com.weldevik.speedid.utils.imageSaver.ImageSaver14a;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import org.json.JSONException;
import org.json.JSONObject;

public class ParkirTicketDesign extends AppCompatActivity {

    String namaSite = "-";
    String namaSpot = "-";
    String barcodeStr = "0";
    String in = "-";
    String out = "-";
    String paid = "0";
    String typeVehicle = "0";
    String typePaid = "0";
    ImageView ivIcon, ivBarcode;
    TextView tvTitle1, tvSubTitle1, tvBarcode, tvIn, tvOut, tvPaid, tvPaidPrice;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speedparking_ticket);
        if (getIntent().hasExtra("data")) {
            try {
                // Every key is read with getString, which throws JSONException when a key is
                // absent. That is rethrown unchecked, so onCreate stops before the layout is
                // built, even though earlier keys were already stored.
                JSONObject param = new JSONObject(getIntent().getStringExtra("data"));
                namaSpot = param.getString("spot");
                namaSite = param.getString("site");
                barcodeStr = param.getString("code");
                in = param.getString("in");
                out = param.getString("out");
                paid = param.getString("harga");
                typeVehicle = param.getString("type_vehicle");
                typePaid = param.getString("type_paid");
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        initLayout();
        setData();
    }

    // Vehicle type codes: 1 motorcycle, 2 car, 3 minibus, 4 bus, 5 truck
    private void setIcon(String code) {
        // Matching is on exact strings, so any other value, such as "6" or the default "0", shows
        // the error image.
        switch (code) {
            case "1" ->
                ivIcon.setImageResource(R.drawable.ico_motor);
            case "2" ->
                ivIcon.setImageResource(R.drawable.ico_mobil);
            case "3" ->
                ivIcon.setImageResource(R.drawable.ico_minibus);
            case "4" ->
                ivIcon.setImageResource(R.drawable.ico_bus);
            case "5" ->
                ivIcon.setImageResource(R.drawable.ico_truck);
            default ->
                ivIcon.setImageResource(R.drawable.image_error);
        }
    }

    private void setData() {
        setIcon(typeVehicle);
        try {
            ivBarcode.setImageBitmap(ImageSaver14a.qrBarCodeAsBitmap(barcodeStr, BarcodeFormat.CODE_128));
        } catch (WriterException e) {
            // The bitmap is cleared and the error drawable set before rethrowing, so the screen
            // fails without leaving a stale image and without filling the text views below.
            ivBarcode.setImageBitmap(null);
            ivBarcode.setImageResource(R.drawable.image_error);
            throw new RuntimeException(e);
        }
        tvTitle1.setText(namaSite);
        tvSubTitle1.setText(namaSpot);
        tvBarcode.setText(barcodeStr);
        tvIn.setText(in);
        tvOut.setText(out);
        tvPaidPrice.setText(paid);
        // Only "1" gives the progressive label; "0", "2" or any other value gives "Regular paid".
        tvPaid.setText(typePaid.equals("1")?"Progressive Paid":"Regular paid");


    }

    private void initLayout() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is expected to return the toolbar set on the line above, which is
        // why it is called without a null check.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back_white_24));
        // The navigation icon leads to onBackPressed, so it leaves the screen the same way the
        // system back action does.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {onBackPressed();
            }
        });

        ivIcon = findViewById(R.id.iv_ico);
        ivBarcode = findViewById(R.id.iv_barcode);
        tvTitle1 = findViewById(R.id.tv_site);
        tvSubTitle1 = findViewById(R.id.tv_spot);
        tvBarcode = findViewById(R.id.tv_barcode);
        tvIn = findViewById(R.id.tv_in);
        tvOut = findViewById(R.id.tv_out);
        // tvPaidPrice is bound to tv_paid and shows the price, while tvPaid is bound to tv_type
        // and shows the payment type label.
        tvPaidPrice = findViewById(R.id.tv_paid);
        tvPaid = findViewById(R.id.tv_type);
    }
}
