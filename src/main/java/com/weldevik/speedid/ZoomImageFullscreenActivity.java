/*
 * Shows one photo full screen with pinch zoom, taking its source from the intent extras photo,
 * localPath and localPhoto. onCreate reads the extras, sets up a toolbar whose back arrow acts as
 * the back button, and calls loadSetImage2. That method loads the image with Picasso from the
 * photo string, as a URL or as a file path when localPath is true, or from the localPhoto file
 * when photo is empty. Once the image is loaded, a PhotoViewAttacher adds zoom to the ImageView.
 * loadSetImage holds a similar Glide load of photo.
 */
package com.weldevik.speedid;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ZoomImageFullscreenActivity extends AppCompatActivity {
    Toolbar toolbar;
    ImageView ivPhoto;
    String photo;
    ProgressBar progressBar;
    String localPhoto;
    /**
     * Tells whether photo holds a file path rather than a remote address; it is false when the
     * extra is absent.
     */
    boolean localPath = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom_image_fullscreen_white);
        this.ivPhoto = findViewById(R.id.ivPhoto);
        this.photo = getIntent().getStringExtra("photo");
        Log.e("photo","="+this.photo);
        this.localPath = getIntent().getBooleanExtra("localPath", false);
        this.localPhoto = getIntent().getStringExtra("localPhoto");
        Log.e("localPhoto","="+this.localPhoto);
        this.progressBar = findViewById(R.id.progressBar);
        this.toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The back drawable replaces the default up indicator; title display is off, so tvTitle
        // carries the heading.
        getSupportActionBar().setHomeAsUpIndicator(
                getResources().getDrawable(R.drawable.ic_back_black_24));
        ((TextView) findViewById(R.id.tvTitle)).setText("Detail Photo");
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ZoomImageFullscreenActivity.this.onBackPressed();
            }
        });
        loadSetImage2();
    }

    private void loadSetImage2(){
        progressBar.setVisibility(View.VISIBLE);
        if (!photo.isEmpty()) {
            // A local path is turned into a file URI string, so Picasso receives a string in
            // both cases.
            Picasso.get().load(localPath ? Uri.fromFile(new File(photo)).toString() : photo)
                    .fit()
                    .centerInside()
                    .into(ivPhoto, new Callback() {
                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                    // The attacher is made only after the image is in place, so it sets up its
                    // zoom from the loaded drawable; update refreshes that state before the scale
                    // is set.
                    PhotoViewAttacher photoView = new PhotoViewAttacher(ivPhoto);
                    photoView.update();
                    // set zoom to minimum zoom
                    photoView.setScale(1);
                }

                @Override
                public void onError(Exception e) {
                    // Failure only logs the message and hides the spinner; no placeholder or retry
                    // is set.
                    Log.e("error img", e.getMessage());
                    progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            // Reached only when photo is empty, so localPhoto must then hold a readable file path;
            // a failed load leaves the view empty with the spinner hidden.
            File imgFile = new  File(localPhoto);
            Picasso.get()
                    .load(imgFile)
                    .fit()
                    .centerInside()
                    .into(ivPhoto, new Callback() {
                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                    PhotoViewAttacher photoView = new PhotoViewAttacher(ivPhoto);
                    photoView.update();
                    // set zoom to minimum zoom
                    photoView.setScale(1);
                }

                @Override
                public void onError(Exception e) {
                    Log.e("error img", e.getMessage());
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }
    private void loadSetImage(){
        // Unlike loadSetImage2, this handles only photo as given and hands it straight to Glide,
        // with no file URI conversion.
        RequestListener<Drawable> requestListener = new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                Log.e("Glide ERROR", "Glide ERROR");
                progressBar.setVisibility(View.GONE);
                // Returning false lets Glide apply the failure to ivPhoto itself.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                Log.e("Glide READY", "Glide READY");
                progressBar.setVisibility(View.GONE);
                PhotoViewAttacher photoView = new PhotoViewAttacher(ivPhoto);
                photoView.update();
                // set zoom to minimum zoom
                photoView.setScale(1);
                // Returning false lets Glide still put the drawable into ivPhoto.
                return false;
            }
        };
        // AUTOMATIC lets Glide choose what to cache based on where the data comes from.
        Glide.with(this)
                .load(photo)
                .listener(requestListener)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(ivPhoto);
    }

}
