/*
 * Parses the "data" extra once in onCreate and fills the title and the HTML-rendered text. It then
 * loads the logo with Glide while a progress bar shows, and the OK button only closes the screen.
 */
package com.weldevik.speedid.fitures;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.weldevik.speedid.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the smart-city info of the user's district that HomeLander passes as the "data" extra:
 * {"photo": logo URL, "title": ..., "text": ...} (the text may hold HTML).
 */
public class SmartCityInfo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_smartcity);

        TextView tvTitle = findViewById(R.id.tvTitle);
        TextView tvMsg = findViewById(R.id.tvMsg);
        ImageView ivPhoto = findViewById(R.id.ivPhoto);
        final ProgressBar pbPhoto = findViewById(R.id.pbPhoto);

        // Stays empty when the extra is not valid JSON or has no photo, which leads to the
        // no-photo branch below.
        String photo = "";
        try {
            JSONObject data = new JSONObject(getIntent().getStringExtra("data"));
            // optString returns "" for a missing key, so a missing photo also leads to the
            // no-photo branch.
            photo = data.optString("photo");
            tvTitle.setText(data.optString("title"));
            // Html.fromHtml turns tags such as <b> into styling; plain text shows unchanged.
            tvMsg.setText(Html.fromHtml(data.optString("text")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With no URL there is nothing to load, so the spinner is hidden at once and the image
        // keeps its layout default.
        if (photo.equals("")) {
            pbPhoto.setVisibility(View.GONE);
        } else {
            // If the load fails, Glide shows ic_profile instead; the listener hides the spinner in
            // both outcomes.
            Glide.with(this).load(photo)
                    .error(R.drawable.ic_profile)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            pbPhoto.setVisibility(View.GONE);
                            // Returning false lets Glide go on and set the error drawable or the
                            // loaded image on ivPhoto itself.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            pbPhoto.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(ivPhoto);
        }

        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
