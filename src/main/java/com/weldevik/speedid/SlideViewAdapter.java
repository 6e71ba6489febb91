/*
 * Builds the pages of a ViewPager banner from parallel arrays, where each page shows one image and
 * two text lines taken from the same index. The pager calls instantiateItem to inflate a page,
 * fill its texts and start an asynchronous Glide load. That load's listener hides the progress bar
 * and, on failure, shows a status text. destroyItem later removes that same view. The view
 * returned from instantiateItem doubles as the page key, which is why isViewFromObject compares by
 * identity.
 */
package com.weldevik.speedid;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class SlideViewAdapter extends PagerAdapter {

    private Activity _activity;
    private String[] _imagePaths;
    /**
     * Prefix put before every image path to form the load address; the four-argument constructor
     * sets it to "", so paths are then used unchanged.
     */
    private final String path;
    /**
     * Title texts, read at the same index as the image path together with tx2, so both text arrays
     * must be at least as long as _imagePaths.
     */
    private final String[] tx1;
    private final String[] tx2;

    public SlideViewAdapter(Activity activity, String[] imagePaths, String[] tx1,String[] tx2, String path) {
        this._activity = activity;
        this._imagePaths = imagePaths;
        this.path = path;
        this.tx1 = tx1;
        this.tx2 = tx2;
    }

    public SlideViewAdapter(Activity activity, String[] imagePaths, String[] tx1,String[] tx2) {
        this._activity = activity;
        this._imagePaths = imagePaths;
        path = "";
        this.tx1 = tx1;
        this.tx2 = tx2;
    }

    @Override
    public int getCount() {
        // The page count comes from the image array only; the text arrays are not checked against
        // it.
        return this._imagePaths.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LayoutInflater inflater = (LayoutInflater) _activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is false so the container's layout params apply while the view is added
        // only once, explicitly, at the end of this method.
        View viewLayout = inflater.inflate(R.layout.home_banner_item, container,
                false);

        final TextView title = (TextView) viewLayout.findViewById(R.id.tv_status_load);
        final ImageView cover = (ImageView) viewLayout.findViewById(R.id.iv_cover);
        final ProgressBar progressBar = (ProgressBar) viewLayout.findViewById(R.id.pb_load_cover);

        progressBar.setVisibility(View.VISIBLE);
        if (_imagePaths[position] != null) {
            // Both an empty string and the literal text "null" count as no image, so an entry
            // whose path is "null" shows "Empty image" instead of starting a load.
            if (!_imagePaths[position].equals("") && !_imagePaths[position].equals("null")) {
                ((TextView) viewLayout.findViewById(R.id.tx1)).setText(tx1[position]);
                ((TextView) viewLayout.findViewById(R.id.tx2)).setText(tx2[position]);
                // With path "" and image "a.jpg" the address is just "a.jpg".
                // DiskCacheStrategy.RESOURCE caches the decoded, cropped result rather than the
                // source data.
                Glide.with(_activity).load(path + _imagePaths[position]).diskCacheStrategy(DiskCacheStrategy.RESOURCE).centerCrop().listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        title.setVisibility(View.VISIBLE);
                        title.setText("Failed to load image");
                        // Returning false lets Glide go on handling the failure on the target
                        // itself.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        title.setVisibility(View.GONE);
                        // Returning false lets Glide still put the drawable into the cover view.
                        return false;
                    }
                }).into(cover);
            } else {
                progressBar.setVisibility(View.GONE);
                title.setVisibility(View.VISIBLE);
                title.setText("Empty image");
            }
        }
        container.addView(viewLayout);
        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root of home_banner_item to be a RelativeLayout; any other root
        // type throws ClassCastException here.
        container.removeView((RelativeLayout) object);
    }
}
