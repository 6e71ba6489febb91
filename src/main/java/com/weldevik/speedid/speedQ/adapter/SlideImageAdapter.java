/*
 * Supplies ViewPager pages, one per entry of an image name array, each prefixed with an optional
 * path and loaded by Glide into a full-size image view. An empty or "null" entry, or a failed
 * load, shows an "empty image" text instead of the picture. Tapping a loaded page opens
 * ZoomImageFullscreenActivity with the full path. Each page's root view is also the key object the
 * pager uses, which isViewFromObject and destroyItem depend on. An OnUpdate listener, if set, gets
 * the remaining count after deleteItemAt removes an entry.
 */
package com.weldevik.speedid.speedQ.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.weldevik.speedid.R;
import com.weldevik.speedid.ZoomImageFullscreenActivity;
import com.weldevik.speedid.utils.arrays.StaticArray;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

public class SlideImageAdapter extends PagerAdapter {
    private final Activity _activity;
    /**
     * Built from the constructor's array; page positions index straight into this list.
     */
    ArrayList<String> pathArr;
    /**
     * Put in front of each entry both for loading and for the zoom extra. Example: path "dir/" and
     * entry "a.jpg" give "dir/a.jpg". The two-argument constructor sets it to "", so entries are
     * used as they are.
     */
    private final String path;

    /**
     * Receives the list size left after an entry is deleted.
     */
    public interface OnUpdate {
        void onUpdateData(int total);
    }

    OnUpdate listener = null;

    public void setOnUpdateDataListener(OnUpdate listener) {
        this.listener = listener;
    }

    public SlideImageAdapter(Activity activity, String imageFileList[]) {
        this._activity = activity;
        pathArr = StaticArray.getArrayList(imageFileList);
        this.path = "";
    }

    public SlideImageAdapter(Activity activity, String imageFileList[], String path) {
        this._activity = activity;
        pathArr = StaticArray.getArrayList(imageFileList);
        this.path = path;
    }

    @Override
    public int getCount() {
        // Return total length of the list.
        return pathArr.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so a plain identity check
        // matches the two.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        // Inflated without attaching, because the view is added to the container by hand further
        // down.
        View view = ((LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.image_full_adapter, container, false);
        final TextView title = view.findViewById(R.id.tv_status_load);
        title.setVisibility(View.GONE);
        final ProgressBar progressBar = view.findViewById(R.id.pb_load_cover);

        if (pathArr.size() > 0) {
            // Both an empty string and the literal text "null" count as a missing image.
            if (pathArr.get(position).equals("") || pathArr.get(position).equals("null")) {
                progressBar.setVisibility(View.GONE);
                title.setVisibility(View.VISIBLE);
                title.setText(R.string.empty_image);

            } else {
                progressBar.setVisibility(View.VISIBLE);
                final ImageView cover = view.findViewById(R.id.iv_cover);
                Glide.with(_activity)
                        .load(path + pathArr.get(position))
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .centerCrop()
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // A failed load shows the same empty-image text as a missing
                                // entry. Returning false leaves Glide's own failure handling in
                                // place.
                                progressBar.setVisibility(View.GONE);
                                title.setVisibility(View.VISIBLE);
                                title.setText(R.string.empty_image);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // Success hides both the spinner and the status text.
                                progressBar.setVisibility(View.GONE);
                                title.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .into(cover);

                cover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Returns early when the list has emptied since this page was built, so
                        // get(position) is not called on an empty list.
                        if (pathArr.size() == 0) return;

                        Intent intent = new Intent(_activity, ZoomImageFullscreenActivity.class);
                        // Sends the full prefixed path, the same string that was loaded into the
                        // page.
                        intent.putExtra("photo", path + pathArr.get(position));
                        _activity.startActivity(intent);
                    }
                });
            }
        } else {
            // With an empty list, the error drawable is shown, with no click handling.
            final ImageView cover = view.findViewById(R.id.iv_cover);
            Glide.with(_activity)
                    .load(R.drawable.image_error)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .centerCrop()
                    .into(cover);
        }

        // adding it to container
        container.addView(view);

        // This view is the key object later passed to isViewFromObject and destroyItem.
        return view;
    }

    /**
     * Removes one entry, refreshes the pager and reports the new size. Example: with 3 entries,
     * deleting index 1 leaves 2 and calls onUpdateData(2). A non-empty list needs an index within
     * range, or remove throws. An empty list is replaced by a new empty one instead.
     */
    private void deleteItemAt(int index) {
        if (pathArr.size() >= 1) {
            pathArr.remove(index);
        } else {
            pathArr = new ArrayList<>();
        }
        this.notifyDataSetChanged();
        if (listener != null) {
            listener.onUpdateData(pathArr.size());
        }
    }

    /**
     * The cast needs the root of image_full_adapter to be a RelativeLayout; any other root type
     * would throw ClassCastException here.
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Remove the page view from ViewPager
        container.removeView((RelativeLayout) object);
    }
}
