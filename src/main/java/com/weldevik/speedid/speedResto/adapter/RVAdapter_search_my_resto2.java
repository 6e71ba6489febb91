/*
 * Shows restaurant search results and forwards taps to HomeCustomerAddRestoActivity. Each bound
 * row gets name, address and phone text plus a photo loaded by Glide from the item's photo path
 * exactly as stored, with no server prefix and no default-name check. The card, text and photo
 * views call openActivityReviewMenuResto. The holder constructor gives the add button a listener
 * that calls addRestoToCustomerDetail2, but onBindViewHolder replaces it with one that calls
 * addRestoToCustomerDetail using the position captured at bind time.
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

public class RVAdapter_search_my_resto2 extends RecyclerView.Adapter<RVAdapter_search_my_resto2.MenuViewHolder>{


    /**
     * Not final, so it can be reassigned; holders keep the list reference they received at
     * creation, so reassigning it leaves existing holders reading the old list.
     */
    public List<ListSearchMyResto> listSearchMyResto;
    private final Context mContext;


    public RVAdapter_search_my_resto2(Context mContext, List<ListSearchMyResto> listSearchMyResto) {
        this.listSearchMyResto = listSearchMyResto;
        this.mContext = mContext;
    }

    public static class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        CardView cv1;
        TextView text_resto_name;
        TextView text_resto_address;
        TextView text_resto_phone;
        ImageView img_resto_photo;
        ProgressBar progressBar;
        /**
         * The context and list are copied from the adapter when the holder is created.
         */
        Context ctx;
        List<ListSearchMyResto> listSearchMyResto;
        ImageButton btnAddResto;

        @SuppressLint("NotifyDataSetChanged")
        MenuViewHolder(View itemView,Context ctx,List<ListSearchMyResto> listSearchMyResto) {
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
                    // onBindViewHolder replaces this listener, so once a row is bound its add
                    // button calls addRestoToCustomerDetail instead.
                    if(ctx instanceof HomeCustomerAddRestoActivity){
                        String id_resto = MenuViewHolder.this.listSearchMyResto.get(getBindingAdapterPosition()).getId_resto();
                        String name_resto = MenuViewHolder.this.listSearchMyResto.get(getBindingAdapterPosition()).getName();
                        int position = MenuViewHolder.this.getBindingAdapterPosition();
                        ((HomeCustomerAddRestoActivity)ctx).addRestoToCustomerDetail2(id_resto,name_resto,position);
                    }
                }
            });
            cv1.setOnClickListener(this);
            text_resto_name.setOnClickListener(this);
            text_resto_address.setOnClickListener(this);
            text_resto_phone.setOnClickListener(this);
            img_resto_photo.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if(ctx instanceof HomeCustomerAddRestoActivity){
                // NO_POSITION means the item is being removed or updated; returning keeps
                // list.get(-1) from throwing.
                if (getBindingAdapterPosition() == RecyclerView.NO_POSITION) return;
                String id_resto = listSearchMyResto.get(getBindingAdapterPosition()).getId_resto();
                String name_resto = listSearchMyResto.get(getBindingAdapterPosition()).getName();
                ((HomeCustomerAddRestoActivity) ctx).openActivityReviewMenuResto(id_resto, name_resto);
            }
        }
    }

    @Override
    public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
       View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ssales_search_shop_adapter, viewGroup, false);
        // The adapter's context is what the instanceof test in onClick checks.
        return new MenuViewHolder(v,mContext,listSearchMyResto);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }



    @Override
    public void onBindViewHolder(@NonNull final MenuViewHolder holder, int position) {
        holder.text_resto_name.setText(listSearchMyResto.get(position).getName());
        holder.text_resto_address.setText(listSearchMyResto.get(position).getAddress());
        holder.text_resto_phone.setText(listSearchMyResto.get(position).getPhone());

        // A new listener is created on every bind; it captures this bind's position, so the index
        // stays fixed until the row is bound again even if items shift.
        holder.btnAddResto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String id_resto = listSearchMyResto.get(position).getId_resto();
                String name_resto = listSearchMyResto.get(position).getName();
                ((HomeCustomerAddRestoActivity)mContext).addRestoToCustomerDetail(id_resto,name_resto,position);

            }
        });


        // The stored path is passed to Glide unchanged, so it has to be a complete loadable model
        // such as a full URL. thumbnail(0.5f) shows a half-size version first.
        Glide.with(mContext)
                .load(listSearchMyResto.get(position).getPathPhoto())
                .error(R.drawable.default_photo_resto) // will be displayed if the image cannot be loaded
                .thumbnail(0.5f)
                .transition(DrawableTransitionOptions.withCrossFade())
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                Target<Drawable> target, boolean isFirstResource) {
                        // important to return false so the error placeholder can be placed
                        holder.progressBar.setVisibility(View.GONE);
                        // Returning false lets Glide display the error drawable.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                                                   Target<Drawable> target, DataSource dataSource,
                                                   boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        // Returning false lets Glide set the loaded drawable with the cross-fade.
                        return false
                                ;
                    }
                })
                .into(holder.img_resto_photo);
    }

    @Override
    public int getItemCount() {
        // The count is taken from the adapter's current list field.
        return listSearchMyResto.size();
    }


}
