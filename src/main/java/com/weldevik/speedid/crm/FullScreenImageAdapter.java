/*
 * Feeds a ViewPager with one full-screen page per image name, loading each through Glide from path
 * plus that name. instantiateItem inflates the page and shows an empty-image message for blank or
 * "null" names; otherwise it hides the progress bar once Glide succeeds or fails, showing the
 * message on failure. Tapping a loadable image opens ZoomImageFullscreenActivity with the same
 * joined location. The page view itself serves as the pager key, which isViewFromObject and
 * destroyItem rely on.
 */
package com.weldevik.speedid.crm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.weldevik.speedid.R;
import com.weldevik.speedid.ZoomImageFullscreenActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.Arrays;

public class FullScreenImageAdapter extends PagerAdapter {

	private final Activity _activity;
	private final String[] _imagePaths;
	/**
	 * Prefix joined to every image name, so prefix "img/" and name "a.jpg" load "img/a.jpg".
	 */
	private final String path;

	public FullScreenImageAdapter(Activity activity, String[] imagePaths, String path) {
		this._activity = activity;
		this._imagePaths = imagePaths;
		this.path = path;
		Log.e("pathImg", path);
		Log.e("_imagePaths", Arrays.toString(_imagePaths));
	}

	/**
	 * Without a prefix, path is empty, so each entry must already be a complete loadable location.
	 */
	public FullScreenImageAdapter(Activity activity, String[] imagePaths) {
		this._activity = activity;
		this._imagePaths = imagePaths;
		this.path = "";
	}

	@Override
	public int getCount() {
		return this._imagePaths.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view as its key, so identity comparison is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {

		LayoutInflater inflater = (LayoutInflater) _activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View viewLayout = inflater.inflate(R.layout.image_full_adapter, container, false);

		ImageView imgDisplay;
		final TextView tvStatusLoad;
		final ProgressBar pbLoadCover;
		imgDisplay = (ImageView) viewLayout.findViewById(R.id.iv_cover);
		tvStatusLoad = (TextView) viewLayout.findViewById(R.id.tv_status_load);
		pbLoadCover = (ProgressBar) viewLayout.findViewById(R.id.pb_load_cover);

		// A null entry skips both the status text and the load, leaving the page's widgets as the
		// layout inflates them.
		if( _imagePaths[position]!=null){
			if(_imagePaths[position].equals("") || _imagePaths[position].equals("null")){
				pbLoadCover.setVisibility(View.GONE);
				tvStatusLoad.setVisibility(View.VISIBLE);
				tvStatusLoad.setText(R.string.empty_image);
			}else{
				Glide.with(_activity).load(path+_imagePaths[position])
						.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
						.centerCrop()
						.listener(new RequestListener<Drawable>() {
							@Override
							public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
								pbLoadCover.setVisibility(View.GONE);
								tvStatusLoad.setVisibility(View.VISIBLE);
								tvStatusLoad.setText(R.string.empty_image);
								// Returning false lets Glide go on with its normal handling of the
								// target after the status is updated.
								return false;
							}

							@Override
							public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
								pbLoadCover.setVisibility(View.GONE);
								tvStatusLoad.setVisibility(View.GONE);
								return false;
							}
						}).into(imgDisplay);
			}

		}



		imgDisplay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Repeats the load check so blank or "null" entries never open the zoom screen.
				if(_imagePaths[position]!=null && !_imagePaths[position].equals("") && !_imagePaths[position].equals("null")){
					Intent intent = new Intent(_activity, ZoomImageFullscreenActivity.class);
					intent.putExtra("photo", path+_imagePaths[position]);
					_activity.startActivity(intent);
				}

			}
		});

		container.addView(viewLayout);

		return viewLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The cast expects the inflated page root to be a RelativeLayout; any other root type
		// throws ClassCastException here.
		container.removeView((RelativeLayout) object);
	}

}
