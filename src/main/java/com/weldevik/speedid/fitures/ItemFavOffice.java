/*
 * Adapts a list of favourite offices to RecyclerView rows that show the name, address, type, an
 * optional star rating, and either a Glide-loaded photo or a coloured tile with the name's first
 * letter. Tapping a row calls FavoritesMain.openOffice, so the context given to the constructor
 * must be a FavoritesMain.
 */
package com.weldevik.speedid.fitures;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.weldevik.speedid.R;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.speedQ.ItemModelOffice;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.List;

public class ItemFavOffice extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    final List<ItemModelOffice> listOffice;
    final Context context;
    final SharedPref sharedPref;

    public ItemFavOffice(List<ItemModelOffice> list, Context context) {
        this.context = context;
        listOffice = list;
        this.sharedPref = new SharedPref(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses item_office; the ViewHolder stores nothing, so its views are looked up
        // again on each bind.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_office, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ItemModelOffice itemModelOffice = listOffice.get(position);
        if (holder instanceof ViewHolder) {
            TextView nama_site = holder.itemView.findViewById(R.id.txtNamaSite);
            ImageView img_site = holder.itemView.findViewById(R.id.iv_gallery);
            TextView txt_alamat_site = holder.itemView.findViewById(R.id.txtAlamatSite);
            TextView datatype = holder.itemView.findViewById(R.id.txtJenisSite);
            RatingBar rating = holder.itemView.findViewById(R.id.ratingSite);
            TextView tv_initial = holder.itemView.findViewById(R.id.tv_initial);

            nama_site.setText(itemModelOffice.nama);
            txt_alamat_site.setText(itemModelOffice.alamat);
            datatype.setText(itemModelOffice.jenis);

            // The rating bar is hidden for "" or "0"; "4.5" becomes 4.5 stars, and a value that is
            // not a number makes parseFloat throw during binding.
            if (!itemModelOffice.rating.equals("") && !itemModelOffice.rating.equals("0")) {
                float rate = Float.parseFloat(itemModelOffice.rating);
                rating.setRating(rate);
                rating.setVisibility(View.VISIBLE);
            } else {
                rating.setVisibility(View.GONE);
            }

            // For a missing or "default.jpg" image, any pending Glide load into the recycled view
            // is cleared first so an earlier row's image cannot arrive late; the initial requires
            // a non-empty name.
            if (itemModelOffice.img1.equals("") || itemModelOffice.img1.equals("default.jpg")) {
                Glide.with(context).clear(img_site);
                img_site.setBackgroundColor(itemModelOffice.COLOR);
                tv_initial.setVisibility(View.VISIBLE);
                tv_initial.setText(itemModelOffice.nama.substring(0, 1));
            } else {
                tv_initial.setVisibility(View.GONE);
                String pict_url = itemModelOffice.img1;
                // If the download fails, the office's COLOR is shown in place of the photo.
                RequestBuilder<Drawable> req = Glide.with(context).load(pict_url).error(new ColorDrawable(itemModelOffice.COLOR));
                req.centerCrop().into(img_site);
            }

            // The listener is replaced on every bind so a recycled row opens the office it
            // currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((FavoritesMain) context).openOffice(itemModelOffice);

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return listOffice.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(@NonNull View itemView) {
            super(itemView);

        }
    }
}
