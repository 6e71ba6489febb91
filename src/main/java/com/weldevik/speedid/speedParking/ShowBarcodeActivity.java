/*
 * Shows one vehicle item full screen, either as a loaded photo or as a QR code drawn from a
 * string, with the choice made by the "barcode" extra. onCreate reads every extra first, fills the
 * description text and makes the back image finish the activity, then takes one of two branches.
 * The photo branch hands the work to Glide, whose listener hides the progress bar once loading
 * ends, whether it succeeds or fails. The QR branch encodes the string on the main thread with
 * ZXing, shows the bitmap and hides the progress bar straight away.
 */
package com.weldevik.speedid.speedParking;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.weldevik.speedid.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

public class ShowBarcodeActivity extends AppCompatActivity {
    /**
     * Only type has an initializer; "1" selects the bike fallback image unless a "type" extra
     * replaces it.
     */
    String title, code, description, type = "1";
    ImageView ivPhoto;
    ProgressBar progressBar;
    TextView tvDescription;
    boolean isBarcode = false;

    @Override
    public void onBackPressed() {
        // No extra back handling here; it behaves like the default back press.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speedparking_show_barcode);
        // The "title" extra becomes the toolbar text in both branches below. The "code" extra is
        // the photo (a URL or a file name) or the QR content.
        title = getIntent().getStringExtra("title");
        code = getIntent().getStringExtra("code");
        // The description comes from the "ket" extra.
        description = getIntent().getStringExtra("ket");
        isBarcode = getIntent().getBooleanExtra("barcode", false);
        ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
        progressBar = findViewById(R.id.progressBar);
        tvDescription = (TextView) findViewById(R.id.tvDescription);
        tvDescription.setText(description);
        // hasExtra keeps the "1" default when the caller sends no type.
        if(getIntent().hasExtra("type")){
            type = getIntent().getStringExtra("type");
        }

        TextView textView = (TextView) findViewById(R.id.toolbar_title);
        ((ImageView) this.findViewById(R.id.imgBack)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // Both branches below overwrite this with title.
        textView.setText(code);
        // code must be non-null in both branches, since startsWith and encode both use it.
        if (!isBarcode) {
            textView.setText(title);
            // A bare photo name is appended to the storage path; a full URL is loaded as it is. On
            // failure, Glide shows the bike image for type "1" and the car image for any other type.
            Glide.with(ShowBarcodeActivity.this)
                    .load(code.startsWith("http") ? code : "https://api.vehicles.example/storage/vehicle_m/"+code)
                    .skipMemoryCache(true)
                    .error(type.equals("1")
                            ? R.drawable.motor3
                            : R.drawable.mobil3)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            // Returning false lets Glide go on with its normal failure handling,
                            // so the error drawable is still set.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            // Returning false lets Glide put the loaded drawable into ivPhoto
                            // itself.
                            return false;
                        }
                    })
                    .into(ivPhoto);
        } else {
            textView.setText(title);
            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            try {
                // Asks for a 2000 by 2000 pixel matrix; encode throws WriterException when the
                // content cannot be made into a QR code.
                BitMatrix bitMatrix = multiFormatWriter.encode(code, BarcodeFormat.QR_CODE, 2000, 2000);
                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                // Each set module in the matrix becomes a black pixel and each unset one a white
                // pixel.
                Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
                ivPhoto.setImageBitmap(bitmap);
                progressBar.setVisibility(View.GONE);
            } catch (WriterException e) {
                e.printStackTrace();
                // On failure ivPhoto stays empty and only the toast reports the problem.
                Toast.makeText(this, "Error Barcode!", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
