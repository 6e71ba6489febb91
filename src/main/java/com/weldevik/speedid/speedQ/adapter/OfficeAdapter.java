/*
 * Feeds a RecyclerView with one row per office and, while loading is allowed, one extra progress
 * row after the last office. getItemCount and getItemViewType both read allowLoading, so they
 * agree on whether that trailing row exists; onCreateViewHolder builds a holder from the type, and
 * onBindViewHolder fills it. Each office row shows name, address, type, an optional rating and
 * either a Glide-loaded cover or the name's first letter on the item's color. Tapping a row stores
 * the site id and form id in SharedPref, then starts SpeedQCounterMain with the office's details
 * as intent extras.
 */
package com.weldevik.speedid.speedQ.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.weldevik.speedid.R;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.speedQ.ItemModelOffice;
import com.weldevik.speedid.speedQ.SpeedQCounterMain;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.List;

public class OfficeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, so changes the caller makes to this list reach the screen only after a
     * notify call on this adapter.
     */
    private final List<ItemModelOffice> listOffices;
    private final Context context;
    private final SharedPref sharedPreferences;

    public OfficeAdapter(List<ItemModelOffice> listOffices, Context context) {
        this.listOffices = listOffices;
        this.context = context;
        // Built once here and reused by every row's click handler.
        this.sharedPreferences = new SharedPref(context);
    }

    /**
     * While true, the item count includes one extra trailing row that shows the loading indicator.
     */
    boolean allowLoading = true;

    /**
     * The guard lets the value change only while it is still true, so once it becomes false a
     * later call with true is ignored. A call while it is true always refreshes the whole list,
     * even when the value stays the same.
     */
    public void setAllowLoading(boolean allowLoading) {
        if (this.allowLoading) {
            this.allowLoading = allowLoading;
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // Type 1 means an office row; any other type, which getItemViewType gives only as 0, gets
        // the loading layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_office, parent, false);
            return new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.speedq_more_loading_adapter, parent, false);
            return new ViewLoading(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 10 offices and loading allowed, getItemCount returns 11, so position 10 is
        // the loading row (type 0) and positions 0 to 9 are offices.
        if (allowLoading) {
            // the extra last row is the loading indicator
            if (position == listOffices.size()) {
                return 0;
            }
        }
        return 1;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            // Only office rows reach this branch, so position is always a valid index into
            // listOffices.
            final ItemModelOffice itemModelOffice = listOffices.get(position);
            // Child views are looked up on every bind because ViewHolder keeps no references.
            final TextView txtNama = holder.itemView.findViewById(R.id.txtNamaSite);
            final ImageView ivGallery = holder.itemView.findViewById(R.id.iv_gallery);
            final TextView txtAlamat = holder.itemView.findViewById(R.id.txtAlamatSite);
            final TextView txtJenis = holder.itemView.findViewById(R.id.txtJenisSite);
            final RatingBar bar = holder.itemView.findViewById(R.id.ratingSite);
            final TextView initialName = holder.itemView.findViewById(R.id.tv_initial);
            final ProgressBar pbImg = holder.itemView.findViewById(R.id.pb_img);

            txtNama.setText(itemModelOffice.getNama());
            txtAlamat.setText(itemModelOffice.getAlamat());
            txtJenis.setText(itemModelOffice.getJenis());

            // An empty string or "0" hides the bar. Any other value goes to Float.parseFloat,
            // which throws if the text is not a number. getRating must not return null, since
            // equals is called on it.
            if (itemModelOffice.getRating().equals("") || itemModelOffice.getRating().equals("0")) {
                bar.setVisibility(View.GONE);
            } else {
                bar.setVisibility(View.VISIBLE);
                bar.setRating(Float.parseFloat(itemModelOffice.getRating()));
            }

            // No usable cover. Clearing the Glide request stops an earlier load on this recycled
            // view from landing here later. The first character of the name is shown over the
            // item's COLOR, and substring(0,1) throws on an empty name.
            if (itemModelOffice.img1.equals("") || itemModelOffice.img1.equals("default.jpg")) {
                Glide.with(context).clear(ivGallery);
                ivGallery.setImageBitmap(null);
                ivGallery.setBackgroundColor(itemModelOffice.COLOR);
                initialName.setVisibility(View.VISIBLE);
                pbImg.setVisibility(View.GONE);
                initialName.setText(itemModelOffice.getNama().substring(0,1));
            } else {
                initialName.setVisibility(View.GONE);
                String cover = itemModelOffice.img1;

                // The spinner stays visible until one of the listener callbacks below hides it.
                pbImg.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(cover)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .centerCrop()
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // On failure the row falls back to the same initial-letter look as
                                // the no-image branch. Returning false lets Glide continue its own
                                // failure handling.
                                pbImg.setVisibility(View.GONE);
                                initialName.setVisibility(View.VISIBLE);
                                initialName.setText(itemModelOffice.getNama().substring(0, 1));
                                ivGallery.setBackgroundColor(itemModelOffice.COLOR);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Success hides both the spinner and the initial letter so only the image
                        // shows.
                        pbImg.setVisibility(View.GONE);
                        initialName.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(ivGallery);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both values are written before the activity starts, so they are already
                    // stored when the next screen opens. The form id is also sent as the "idform"
                    // extra below.
                    sharedPreferences.setString("_siteID", itemModelOffice.getId());
                    sharedPreferences.setInt("idForm", itemModelOffice.getFormRegistration());

                    Intent intent = new Intent(context, SpeedQCounterMain.class);

                    intent.putExtra("backCached", true);
                    intent.putExtra("show_qcount", itemModelOffice.getShowQcount());
                    intent.putExtra("Site_Type", itemModelOffice.getJenis());
                    intent.putExtra("Site_Name", itemModelOffice.getNama());
                    intent.putExtra("lat", itemModelOffice.getLat());
                    intent.putExtra("longt", itemModelOffice.getLngt());
                    intent.putExtra("img1", itemModelOffice.img1);
                    intent.putExtra("img2", itemModelOffice.img2);
                    intent.putExtra("img3", itemModelOffice.img3);
                    intent.putExtra("img4", itemModelOffice.img4);
                    intent.putExtra("img5", itemModelOffice.img5);
                    intent.putExtra("des", itemModelOffice.des);
                    intent.putExtra("Site_Alamat", itemModelOffice.getAlamat());
                    intent.putExtra("Site_Rating", itemModelOffice.getRating());
                    intent.putExtra("favorite", itemModelOffice.getFavorite());
                    intent.putExtra("idform", itemModelOffice.getFormRegistration());
                    context.startActivity(intent);
                }
            });
        } else {
            ((ViewLoading) holder).pb.setVisibility(View.VISIBLE);
        }
    }



    @Override
    public int getItemCount() {
        // Must match getItemViewType: the +1 here is the position that method reports as type 0.
        if (allowLoading) {
            return listOffices.size() + 1;
        } else {
            return listOffices.size();
        }
    }

    /**
     * Keeps no view references; onBindViewHolder finds each child view by id.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    static class ViewLoading extends RecyclerView.ViewHolder {
        /**
         * The loading row's progress bar, found once when the holder is created.
         */
        ProgressBar pb;
        ViewLoading(@NonNull View itemView) {
            super(itemView);
            pb = itemView.findViewById(R.id.loader);
        }
    }
}
