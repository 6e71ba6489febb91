/*
 * Lists shops returned by a search, each with name, address, phone and logo, and lets the user
 * either add the shop or open its review screen. The adapter and its holders share one list
 * reference; binding fills a row, and taps look up the item at the holder's current position. The
 * add button calls addRestoToCustomerDetail and any other part of the row calls
 * openActivityReviewMenuResto, both on the context. Both paths act only when the context is an
 * AddShopsActivity; with any other context, taps do nothing.
 */
package com.weldevik.speedid.speedSales.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.weldevik.speedid.R;
import com.weldevik.speedid.data.Server;
import com.weldevik.speedid.speedSales.AddShopsActivity;
import com.weldevik.speedid.speedSales.model.ListSearchShop;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.List;

public class SearchShopAdapter extends RecyclerView.Adapter<SearchShopAdapter.MenuViewHolder> {

    private final Context mContext;

    /**
     * Public and passed by reference to each holder, so click lookups index into this same list
     * object.
     */
    public List<ListSearchShop> listSearchShop;

    public SearchShopAdapter(Context context, List<ListSearchShop> listSearchShop) {
        mContext = context;
        this.listSearchShop = listSearchShop;
    }

    @NonNull
    @Override
    public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false so the RecyclerView adds the row and supplies its
        // layout params.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ssales_search_shop_adapter, viewGroup, false);
        return new MenuViewHolder(v, mContext, listSearchShop);
    }

    @Override
    public void onBindViewHolder(@NonNull MenuViewHolder holder, int position) {

        // Name, address and phone are read straight from the item's fields and set as they are,
        // with no formatting.
        holder.text_resto_name.setText(listSearchShop.get(position).name);
        holder.text_resto_address.setText(listSearchShop.get(position).address);
        holder.text_resto_phone.setText(listSearchShop.get(position).phone);
        // Logo URL is the sales photo base plus the item's path; a failed load shows the default
        // shop logo, and Glide's automatic disk caching applies while the memory cache is skipped.
        Glide.with(mContext)
                .load(Server.URL_PATH_PHOTO_SALES + listSearchShop.get(position).getPathPhoto())
                .error(R.drawable.default_logo_resto)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(true)
                .error(R.drawable.default_logo_resto)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // The row's progress bar is hidden whether the load fails or succeeds;
                        // returning false lets Glide still set the error drawable or the loaded
                        // image.
                        holder.progressBar.setVisibility(View.GONE);
                        return false;
                    }
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(holder.img_resto_photo);

    }

    @Override
    public int getItemCount() {
        return listSearchShop.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * The holder is its own click listener for the row's views, while the add button gets a
     * separate listener.
     */
    public static class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CardView cv1;
        TextView text_resto_name;
        TextView text_resto_address;
        TextView text_resto_phone;
        ImageView img_resto_photo;
        Context ctx;
        List<ListSearchShop> listSearchShop;
        ImageButton btnAddShop;
        ProgressBar progressBar;

        MenuViewHolder(View itemView, Context context, List<ListSearchShop> listSearchShop) {
            super(itemView);

            ctx = context;
            this.listSearchShop = listSearchShop;

            cv1 = itemView.findViewById(R.id.cv);
            text_resto_name = itemView.findViewById(R.id.text_resto_name);
            text_resto_address = itemView.findViewById(R.id.text_resto_address);
            text_resto_phone = itemView.findViewById(R.id.text_resto_phone);
            img_resto_photo = itemView.findViewById(R.id.img_resto_photo);
            progressBar = itemView.findViewById(R.id.progressBar);

            // The add button also passes the position, so the activity is told which row of the
            // list was chosen.
            btnAddShop = itemView.findViewById(R.id.btnAddResto);
            btnAddShop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = getBindingAdapterPosition();
                    // The instanceof test keeps the cast below from failing when another context
                    // hosts the list, and the position test skips taps on a row that is being
                    // removed or rebound.
                    if (ctx instanceof AddShopsActivity && pos != RecyclerView.NO_POSITION) {

                        String id_resto = listSearchShop.get(pos).getId_resto();
                        String nama_merchant = listSearchShop.get(pos).getName();
                        ((AddShopsActivity) ctx).addRestoToCustomerDetail(id_resto, nama_merchant, pos);

                    }
                }
            });


            // The card and each of its text and image views share one listener, so a tap anywhere
            // on the row except the add button opens the same review screen.
            cv1.setOnClickListener(this);
            text_resto_name.setOnClickListener(this);
            text_resto_address.setOnClickListener(this);
            text_resto_phone.setOnClickListener(this);
            img_resto_photo.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            int pos = getBindingAdapterPosition();
            // Same guard as the add button: nothing happens unless the host is AddShopsActivity
            // and the holder still has a valid position.
            if (ctx instanceof AddShopsActivity && pos != RecyclerView.NO_POSITION) {

                String id = listSearchShop.get(pos).getId_resto();
                String name = listSearchShop.get(pos).getName();

                ((AddShopsActivity) ctx).openActivityReviewMenuResto(id, name);

            }

        }

    }

}
