/*
 * Lays out a list of photos as a horizontal RecyclerView strip. The constructor installs a
 * horizontal LinearLayoutManager and a private adapter. The adapter builds each cell as a fixed
 * square ImageView and loads that item's URL with Picasso. A blank URL or a failed load shows the
 * error drawable, and a tap passes the bound item to the listener.
 */
package com.weldevik.speedid.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.weldevik.speedid.R;

import java.util.ArrayList;

/**
 * Read-only horizontal strip of photos loaded from their URLs (the viewing sibling of
 * HorizPhotoManager). A tap hands the photo to OnPhotoClick.
 */
public class HorizontalPhotoViewer {

    public HorizontalPhotoViewer(Context context, RecyclerView rv, ArrayList<ItemPhoto> listPhoto, OnPhotoClick listener) {
        rv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        rv.setAdapter(new PhotoAdapter(context, listPhoto, listener));
    }

    public static class ItemPhoto {
        public String URI_IMG = "";
    }

    public interface OnPhotoClick {
        void onClick(ItemPhoto photo);
    }

    private static class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoHolder> {
        private final Context context;
        private final ArrayList<ItemPhoto> listPhoto;
        private final OnPhotoClick listener;
        /**
         * Pixel sizes are computed once from the screen density. At density 2.0, 100 dp gives a
         * 200 px square and 4 dp gives an 8 px margin.
         */
        private final int size;
        private final int margin;

        PhotoAdapter(Context context, ArrayList<ItemPhoto> listPhoto, OnPhotoClick listener) {
            this.context = context;
            this.listPhoto = listPhoto;
            this.listener = listener;
            float density = context.getResources().getDisplayMetrics().density;
            this.size = Math.round(100 * density);
            this.margin = Math.round(4 * density);
        }

        @NonNull
        @Override
        public PhotoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView iv = new ImageView(context);
            // Every cell gets the same square size, so the strip's height is the cell size plus
            // both vertical margins.
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(size, size);
            lp.setMargins(margin, margin, margin, margin);
            iv.setLayoutParams(lp);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return new PhotoHolder(iv);
        }

        @Override
        public void onBindViewHolder(@NonNull PhotoHolder holder, int position) {
            final ItemPhoto photo = listPhoto.get(position);
            // A null or whitespace-only URL never reaches Picasso; the error image is set
            // directly.
            if (photo.URI_IMG == null || photo.URI_IMG.trim().isEmpty()) {
                holder.ivPhoto.setImageResource(R.drawable.image_error);
            } else {
                // fit() scales the image to the view's measured size, which here is the square set
                // in onCreateViewHolder.
                Picasso.get().load(photo.URI_IMG).error(R.drawable.image_error).fit().centerCrop().into(holder.ivPhoto);
            }
            // The listener is set again on every bind because holders are recycled. Each tap
            // therefore reports the photo currently bound to that cell, not one from an earlier
            // position.
            holder.ivPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onClick(photo);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the strip shows no cells.
            return listPhoto == null ? 0 : listPhoto.size();
        }

        static class PhotoHolder extends RecyclerView.ViewHolder {
            final ImageView ivPhoto;

            PhotoHolder(ImageView itemView) {
                super(itemView);
                ivPhoto = itemView;
            }
        }
    }
}
