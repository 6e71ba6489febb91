/*
 * Shows a list of restaurant search results in a RecyclerView and forwards taps to
 * HomeCustomerAddRestoActivity. The adapter and every view holder read the same list object by
 * position, so binding and click handling always use the row's current index. Each bound row gets
 * name, address and phone text plus a photo: the value "default.jpg" selects a bundled drawable,
 * and any other value is appended to Server.URL_PATH_PHOTO_RESTO and loaded with Glide. The add
 * button calls addRestoToCustomerDetail, and the card, text and photo views call
 * openActivityReviewMenuResto.
 */
package com.weldevik.speedid.speedResto.adapter;

import android.annotation.SuppressLint;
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
import com.weldevik.speedid.speedResto.HomeCustomerAddRestoActivity;
import com.weldevik.speedid.speedResto.model.ListSearchMyResto;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.List;

public class RVAdapter_search_my_resto extends RecyclerView.Adapter<RVAdapter_search_my_resto.MenuViewHolder>{

    private final Context mContext;
    /**
     * Shared by reference with every holder, so items are read by index at bind and click time;
     * after changing it, the RecyclerView must be notified so those indices match the rows on
     * screen.
     */
    public final List<ListSearchMyResto> listSearchMyResto;

    public RVAdapter_search_my_resto(Context mContext, List<ListSearchMyResto> listSearchMyResto) {

        this.mContext = mContext;
        this.listSearchMyResto = listSearchMyResto;
    }

    public static class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final CardView cv1;
        final TextView text_resto_name;
        final TextView text_resto_address;
        final TextView text_resto_phone;
        final ImageView img_resto_photo;
        final ProgressBar progressBar;
        /**
         * The adapter's context, kept so clicks can reach the hosting activity.
         */
        final Context ctx;
        final List<ListSearchMyResto> listSearchMyResto;
        final ImageButton btnAddResto;

        /**
         * Listeners are attached once per holder, not on every bind, and they look up the position
         * when clicked, so a recycled holder always acts on the row it currently shows.
         */
        @SuppressLint("NotifyDataSetChanged")
        MenuViewHolder(View itemView, Context ctx, List<ListSearchMyResto> listSearchMyResto) {
            super(itemView);
            this.ctx = ctx;
            this.listSearchMyResto = listSearchMyResto;
            cv1 = itemView.findViewById(R.id.cv);
            text_resto_name = itemView.findViewById(R.id.text_resto_name);
            text_resto_address = itemView.findViewById(R.id.text_resto_address);
            text_resto_phone = itemView.findViewById(R.id.text_resto_phone);
            img_resto_photo = itemView.findViewById(R.id.img_resto_photo);
            progressBar = itemView.findViewById(R.id.progressBar);
            btnAddResto = itemView.findViewById(R.id.btnAddResto);

            btnAddResto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks do nothing unless the context is HomeCustomerAddRestoActivity.
                    if(ctx instanceof HomeCustomerAddRestoActivity){
                        // NO_POSITION (-1) is returned while the item is being removed or the
                        // adapter is mid-update; returning here keeps list.get(-1) from throwing.
                        if (getBindingAdapterPosition() == RecyclerView.NO_POSITION) return;
                        String id_resto = MenuViewHolder.this.listSearchMyResto.get(getBindingAdapterPosition()).getId_resto();
                        String name_resto = MenuViewHolder.this.listSearchMyResto.get(getBindingAdapterPosition()).getName();
                        // The row index is passed along so the activity can act on that exact row.
                        int position = MenuViewHolder.this.getBindingAdapterPosition();
                        ((HomeCustomerAddRestoActivity)ctx).addRestoToCustomerDetail(id_resto,name_resto,position);
                    }
                }
            });
            // The card and four of its child views share this holder as their listener, so a tap
            // anywhere on the row except the add button opens the review screen.
            cv1.setOnClickListener(this);
            text_resto_name.setOnClickListener(this);
            text_resto_address.setOnClickListener(this);
            text_resto_phone.setOnClickListener(this);
            img_resto_photo.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if(ctx instanceof HomeCustomerAddRestoActivity){
                if (getBindingAdapterPosition() == RecyclerView.NO_POSITION) return;
                String id_resto = listSearchMyResto.get(getBindingAdapterPosition()).getId_resto();
                String name_resto = listSearchMyResto.get(getBindingAdapterPosition()).getName();
                ((HomeCustomerAddRestoActivity) ctx).openActivityReviewMenuResto(id_resto, name_resto);
            }
        }
    }

    /**
     * attachToRoot is false because RecyclerView adds the row view to the parent itself.
     */
    @Override
    public RVAdapter_search_my_resto.MenuViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ssales_search_shop_adapter, viewGroup, false);
        // The holder gets the adapter's context rather than the parent's, which is what the
        // instanceof check in the click handlers tests.
        return new RVAdapter_search_my_resto.MenuViewHolder(v,mContext,listSearchMyResto);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(@NonNull final RVAdapter_search_my_resto.MenuViewHolder holder, int position) {

        holder.text_resto_name.setText(listSearchMyResto.get(position).getName());
        holder.text_resto_address.setText(listSearchMyResto.get(position).getAddress());
        holder.text_resto_phone.setText(listSearchMyResto.get(position).getPhone());

        // "default.jpg" is treated as "no uploaded photo". For example, "abc.jpg" becomes
        // Server.URL_PATH_PHOTO_RESTO + "abc.jpg".
        if (listSearchMyResto.get(position).getPathPhoto().equals("default.jpg")) {
            // Clearing cancels any Glide load still pending for this recycled view, so a photo
            // from an earlier row can't replace the default image later.
            Glide.with(mContext).clear(holder.img_resto_photo);
            holder.img_resto_photo.setImageResource(R.drawable.default_photo_resto);
            holder.progressBar.setVisibility(View.GONE);
        } else {
            // Of the two diskCacheStrategy calls, the later NONE replaces AUTOMATIC, so these
            // photos are not written to Glide's disk cache.
            Glide.with(mContext)
                    .load(Server.URL_PATH_PHOTO_RESTO + listSearchMyResto.get(position).getPathPhoto())
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .error(R.drawable.default_photo_resto) // will be displayed if the image cannot be loaded
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                    Target<Drawable> target, boolean isFirstResource) {
                            // important to return false so the error placeholder can be placed
                            holder.progressBar.setVisibility(View.GONE);
                            // The progress bar is hidden whether the load fails or succeeds.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model,
                                                       Target<Drawable> target, DataSource dataSource,
                                                       boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            // Returning false lets Glide put the drawable into the view itself,
                            // with the cross-fade.
                            return false
                                    ;
                        }
                    })
                    .into(holder.img_resto_photo);
        }
    }

    @Override
    public int getItemCount() {
        // The row count comes from the same shared list that binding indexes into.
        return listSearchMyResto.size();
    }
}
