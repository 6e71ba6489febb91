/*
 * Shows one meter report in full, rebuilt from the JSON string MainActivity puts in the "jsData"
 * extra via ItemRecordModel.toStringJs. onCreate parses that string into detailData, and
 * initLayout then fills the toolbar title, labels, photo, rating and suggestion block from it.
 * When the record is removable, a confirmed delete hands its id and image name to the running
 * MainActivity, whose request refreshes the list, and this screen closes.
 */
package com.weldevik.speedid.speedMeter;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.weldevik.speedid.R;
import com.weldevik.speedid.utils.tts.ToWord;
import com.squareup.picasso.Picasso;

public class ItemRecordDetail extends AppCompatActivity {

    /**
     * Parsed copy of the record; it stays null when the activity starts without extras, and
     * initLayout is then never run.
     */
    ItemRecordModel detailData;
    /**
     * Always set to true in onCreate, so every bilingual choice below takes the Indonesian text.
     */
    boolean isLangIndo;
    String itemRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speedmeter_recorddetail);

        isLangIndo = true;

        // Without extras nothing is parsed and every view keeps its layout default.
        if (getIntent().getExtras() != null) {
            itemRecord = getIntent().getExtras().getString("jsData");
            detailData = new ItemRecordModel(itemRecord);

            initLayout();
        }

    }


    private void initLayout() {
        TextView title = findViewById(R.id.toolbarTitle);
        try {
            // BULAN holds the month as a number string, e.g. "3" becomes the word for month 3
            // followed by a space and TAHUN; a non-numeric BULAN is swallowed here and the title
            // keeps its layout text.
            title.setText(ToWord.monthToWord(Integer.parseInt(detailData.BULAN), isLangIndo) + " " + detailData.TAHUN);
        } catch (NumberFormatException e) {}


        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar is installed as the action bar first so the following getSupportActionBar
        // calls configure it; its own title is hidden because toolbarTitle shows the month
        // instead.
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

        TextView cat_detail = findViewById(R.id.cat_detail);
        cat_detail.setText(": " + (isLangIndo ? detailData.text_kategori : detailData.text_kategori_eng));

        TextView tag_angka_meter = findViewById(R.id.angka_meter_tv);
        // Category "3" relabels the meter field as a weight in kilograms; any other category keeps
        // the meter-usage label.
        tag_angka_meter.setText((detailData.KATEGORI.equals("3") ? (isLangIndo ? "Berat (Kg)" : "Weight (Kg)") : (isLangIndo ? "Angka Meter" : "Meter Usage") ));

        TextView id_lapor = findViewById(R.id.id_lapor);
        id_lapor.setText(": " + detailData.laporId);

        TextView id_pelanggan = findViewById(R.id.id_pelanggan);
        id_pelanggan.setText(": " + detailData.pelangganId);

        TextView meter_pakai = findViewById(R.id.tv_meter_pakai);
        meter_pakai.setText(": " + detailData.METER);

        TextView date = findViewById(R.id.tv_date);
        date.setText(": " + detailData.TANGGAL_FORMAT);

        TextView status_lapor = findViewById(R.id.tv_status);
        status_lapor.setText(": " + detailData.STATUS_TEXT);

        ImageView imageView = findViewById(R.id.iv_record);
        String url = detailData.URL_GAMBAR;
        // The same error drawable serves as placeholder while loading and as fallback when the URL
        // fails, and the photo is cropped to a 300 by 300 pixel square.
        Picasso.get().load(url)
                .placeholder(R.drawable.image_error)
                .resize(300, 300)
                .centerCrop()
                .error(R.drawable.image_error)
                .into(imageView);

        RatingBar rating = (RatingBar) findViewById(R.id.ratingLapor);
        rating.setRating(detailData.RATING);

        TextView view = (TextView) findViewById(R.id.tv_saran);

        LinearLayout saranLay = findViewById(R.id.saran_lay);
        // An empty suggestion hides the whole block; otherwise the text is percent-decoded with
        // Uri.decode before display, so "%20" shows as a space.
        if (!detailData.SARAN.equals("")) {
            saranLay.setVisibility(View.VISIBLE);
            view.setText(Uri.decode(detailData.SARAN));
        } else {
            saranLay.setVisibility(View.GONE);
        }



        ImageView delete = findViewById(R.id.iv_delete);
        if (detailData.isREMOVEABLE) {
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ItemRecordDetail.this);
                    builder.setTitle((isLangIndo ? "Hapus Laporan?" : "Delete Report?" ));
                    builder.setMessage((isLangIndo ? "Yakin menghapus laporan ini?" : "Are you sure want to delete this report?" ));
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // MainActivity keeps a static reference to its latest instance; when
                            // there is none the delete is skipped, yet finish still runs so this
                            // screen closes either way.
                            MainActivity main = MainActivity.getInstance();
                            if (main != null) {
                                main.deleteRecord(detailData.laporId, detailData.GAMBAR);
                            }
                            finish();
                        }
                    });
                    builder.setNegativeButton( (isLangIndo ? "Batal" : "Cancel" ), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    });
                    builder.create();
                    builder.show();
                }
            });
        } else {
            delete.setVisibility(View.GONE);
        }


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
