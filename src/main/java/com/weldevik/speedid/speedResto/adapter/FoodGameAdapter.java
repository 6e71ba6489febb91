/*
 * Shows promo menu items as cards in a RecyclerView. Each card holds the promo name, the
 * restaurant, a struck-through normal price, the promo price, a validity range, a note and a photo
 * loaded with Glide. The Share and Booking buttons look up their row in the shared list when
 * clicked and pass its ids to SpeedRestoHome, so the context must be that activity.
 */
package com.weldevik.speedid.speedResto.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.weldevik.speedid.R;
import com.weldevik.speedid.data.Server;
import com.weldevik.speedid.speedResto.SpeedRestoHome;
import com.weldevik.speedid.speedResto.model.FoodGameModel;
import com.weldevik.speedid.utils.time.StaticTime;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class FoodGameAdapter extends RecyclerView.Adapter<FoodGameAdapter.MenuViewHolder> {

    private final Context mContext;
    /**
     * Public and shared by reference with every holder, which read it again when a button is
     * clicked.
     */
    public final List<FoodGameModel> listFoodGame;

    public FoodGameAdapter(Context mContext, List<FoodGameModel> listFoodGame) {
        this.mContext = mContext;
        this.listFoodGame = listFoodGame;
    }

    @NonNull
    @Override
    public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.speedresto_item_food_game, parent, false);
        return new MenuViewHolder(v, mContext, listFoodGame);
    }

    /**
     * Binding fills every text view from the model. The photo URL is Server.URL_PATH_PHOTO_MENU
     * followed by the item's path, and Glide skips both the disk and memory caches, so each bind
     * loads the image again. A half-size thumbnail and a placeholder show until the load finishes.
     */
    @Override
    public void onBindViewHolder(@NonNull MenuViewHolder holder, @SuppressLint("RecyclerView") int position) {

        // Start and end dates go to StaticTime.formatDateFromString with input pattern yyyy-MM-dd
        // and output pattern dd MMMM yyyy. The times are shown as stored.
        String tgl_awal_promo = StaticTime.formatDateFromString("yyyy-MM-dd", "dd MMMM yyyy", listFoodGame.get(position).getTgl_awal_promo());
        String tgl_akhir_promo = StaticTime.formatDateFromString("yyyy-MM-dd", "dd MMMM yyyy", listFoodGame.get(position).getTgl_akhir_promo());
        String waktu_awal_promo = listFoodGame.get(position).getWaktu_awal_promo();
        String waktu_akhir_promo = listFoodGame.get(position).getWaktu_akhir_promo();

        holder.tvNameMenu.setText("Promo "+listFoodGame.get(position).getName());
        holder.tvNameResto.setText(listFoodGame.get(position).getName_resto());
        // Integer formatting with German grouping shows 15000 as "15.000". The strike-through flag
        // is then ORed onto the normal price only.
        holder.tvNormalPriceMenu.setText(NumberFormat.getIntegerInstance(Locale.GERMAN).format(listFoodGame.get(position).getPrice()));
        holder.tvNormalPriceMenu.setPaintFlags(holder.tvNormalPriceMenu.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.tvPromoPriceMenu.setText(NumberFormat.getIntegerInstance(Locale.GERMAN).format(listFoodGame.get(position).getPromoPrice()));
        // Produces "Valid : <start date> - <end date> (<start time>-<end time>)".
        holder.tvValid.setText("Valid : "+ tgl_awal_promo +" - "+ tgl_akhir_promo +" ("+ waktu_awal_promo +"-"+ waktu_akhir_promo +")");
        holder.tvNote.setText(listFoodGame.get(position).getNote_promo());

        //load foto
        Glide.with(mContext)
                .load(Server.URL_PATH_PHOTO_MENU + listFoodGame.get(position).getPathPhoto())
                .thumbnail(0.5f)
                .centerCrop()
                .transition(DrawableTransitionOptions.withCrossFade())
                .placeholder(R.drawable.ic_photo_black_24dp)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(holder.img_menu_photo);
    }

    @Override
    public int getItemCount() {
        return listFoodGame.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * The holder has no card click handler; only the two buttons respond.
     */
    public static class MenuViewHolder extends RecyclerView.ViewHolder{

        final Context ctx;
        final CardView cv;
        final List<FoodGameModel> listFoodGame;
        final ImageView img_menu_photo;
        final TextView tvNameMenu;
        final TextView tvNameResto;
        final TextView tvNormalPriceMenu;
        final TextView tvPromoPriceMenu ;
        final TextView tvValid;
        final Button btnShare;
        final Button btnBooking;
        final TextView tvNote;

        MenuViewHolder(View itemView, Context context, List<FoodGameModel> listFoodGame) {
            super(itemView);
            this.ctx = context;
            this.listFoodGame = listFoodGame;

            cv = itemView.findViewById(R.id.cv);
            img_menu_photo = itemView.findViewById(R.id.img_menu_photo);
            tvNameMenu = itemView.findViewById(R.id.tvNameMenu);
            tvNameResto = itemView.findViewById(R.id.tvNameResto);
            tvNormalPriceMenu = itemView.findViewById(R.id.tvNormalPriceMenu);
            tvPromoPriceMenu = itemView.findViewById(R.id.tvPromoPriceMenu);
            tvValid = itemView.findViewById(R.id.tvValid);
            btnShare = itemView.findViewById(R.id.btnShare);
            btnBooking = itemView.findViewById(R.id.btnBooking);
            tvNote = itemView.findViewById(R.id.tvNote);

            btnBooking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    booking();
                }
            });
            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share();
                }
            });
        }

        private void share() {
            // Returns when the holder is not bound to a position, such as during a removal
            // animation, so get is never called with NO_POSITION.
            if (getBindingAdapterPosition() == RecyclerView.NO_POSITION) return;
            String id_menu = listFoodGame.get(getBindingAdapterPosition()).getId_menu();
            ((SpeedRestoHome)ctx).btnShareClick(id_menu);
        }

        private void booking() {
            // The same guard as in share keeps a click on an unbound holder from reading the list.
            if (getBindingAdapterPosition() == RecyclerView.NO_POSITION) return;
            String name_resto = listFoodGame.get(getBindingAdapterPosition()).getName_resto();
            String id_resto = listFoodGame.get(getBindingAdapterPosition()).getId_resto();
            String name = listFoodGame.get(getBindingAdapterPosition()).getName();
            String id_menu = listFoodGame.get(getBindingAdapterPosition()).getId_menu();
            // Values are read by position and passed to btnBookingClick as id_menu, name,
            // id_resto, name_resto, id_promo, which is a different order from how they are read.
            String id_promo = listFoodGame.get(getBindingAdapterPosition()).getId_promo();

            ((SpeedRestoHome)ctx).btnBookingClick(id_menu, name, id_resto, name_resto, id_promo);
        }

    }
}
