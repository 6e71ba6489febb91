/*
 * Shows one property as a landscape card, reading a JSON string from the "data" extra that holds
 * name, address, footer, photo URL and code. The code appears both as text and as a CODE_128
 * barcode bitmap. A malformed JSON string, or any failure while filling the views, is rethrown as
 * a RuntimeException. A photo URL that Picasso rejects with IllegalArgumentException is ignored
 * and leaves the photo empty. Landscape is forced on create, and sensor portrait is requested
 * again on back.
 */
package com.weldevik.speedid;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.weldevik.speedid.utils.imageSaver.ImageSaver14a;
import com.google.zxing.BarcodeFormat;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class PropertyCardView extends AppCompatActivity {

    TextView tvName, tvAlamat, tvFooter, tvBarcode ;
    ImageView ivPhoto, ivBarcode ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setContentView(R.layout.property_cardview);
        initLayout() ;
        // Without the extra, the views keep their layout defaults and nothing is parsed.
        if (getIntent().getStringExtra("data") != null) {
            String data = getIntent().getStringExtra("data") ;
            try {
                JSONObject json = new JSONObject(data) ;
                tvName.setText(json.getString("name"));
                tvAlamat.setText(json.getString("alamat"));
                tvFooter.setText(json.getString("footer"));
                String photoUrl = json.getString("photo_url") ;
                String code = json.getString("code") ;
                tvBarcode.setText(code) ;
                // The same code string drives both the text and the barcode, so the two always
                // match.
                ivBarcode.setImageBitmap(ImageSaver14a.qrBarCodeAsBitmap(code, BarcodeFormat.CODE_128)) ;
                try {
                    Picasso.get().load(photoUrl).fit().centerCrop().into(ivPhoto);
                } catch (IllegalArgumentException err) {
                }

            } catch (Exception err) {
                throw new RuntimeException(err) ;
            }

        }
    }

    private void initLayout() {
        tvName = findViewById(R.id.tv_name) ;
        tvAlamat = findViewById(R.id.tv_address) ;
        tvBarcode = findViewById(R.id.tv_barcode) ;
        tvFooter = findViewById(R.id.tv_title_footer) ;
        ivPhoto = findViewById(R.id.iv_photo) ;
        ivBarcode = findViewById(R.id.iv_barcode) ;
    }
    @Override
    public void onBackPressed() {
        // Asks for portrait before leaving, so the previous screen does not come back in
        // landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        super.onBackPressed();
    }

}
