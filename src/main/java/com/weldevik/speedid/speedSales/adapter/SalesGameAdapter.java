/*
 * Shows each promotional menu entry as a card in a RecyclerView and sends the card's Booking and
 * Share taps back to the hosting screen. The adapter and every holder it creates read the same
 * list reference: binding draws text and the photo for one position, and the buttons look up the
 * item at the holder's current position when tapped. Price fields are shown as whole numbers with
 * German-style grouping, and the photo is fetched through Glide with caching turned off. The
 * context passed in must be a SpeedSalesHome, because the button handlers cast it to that type.
 */
package com.weldevik.speedid.speedSales.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.weldevik.speedid.R;
import com.weldevik.speedid.data.Server;
import com.weldevik.speedid.speedSales.SpeedSalesHome;
import com.weldevik.speedid.speedSales.model.SalesGameModel;
import com.weldevik.speedid.utils.time.StaticTime;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class SalesGameAdapter extends RecyclerView.Adapter<SalesGameAdapter.MenuViewHolder> {

    private final Context mContext;

    /**
     * Public and shared by reference with each holder, so getItemCount, binding and click lookups
     * all see changes made to this list object.
     */
    public List<SalesGameModel> listGame;

    public SalesGameAdapter(Context context, List<SalesGameModel> listGame) {
        mContext = context;
        this.listGame = listGame;
    }

    @NonNull
    @Override
    public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The parent is passed with attachToRoot false, so the card's layout params come from the
        // RecyclerView while the RecyclerView itself adds the view.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_view_food_game, viewGroup, false);
        return new MenuViewHolder(v, mContext, listGame);
    }

    @Override
    public void onBindViewHolder(@NonNull MenuViewHolder holder, int position) {

        // Start and end dates are passed the stored pattern first and the display pattern second;
        // the result is only used inside the "Valid" line.
        String awal = StaticTime.formatDateFromString("yyyy-MM-dd", "dd-MMMM-yyyy", listGame.get(position).getTgl_awal_promo());
        String akhir = StaticTime.formatDateFromString("yyyy-MM-dd", "dd-MMMM-yyyy", listGame.get(position).getTgl_akhir_promo());

        // The start and end times are shown exactly as stored, in parentheses after the date
        // range.
        String x = listGame.get(position).getWaktu_awal_promo();
        String y = listGame.get(position).getWaktu_akhir_promo();

        holder.tvNameMenu.setText("Promo " +listGame.get(position).getName());
        holder.tvNameResto.setText(listGame.get(position).getName_resto());
        // An integer instance in German locale groups thousands with dots, so a price of 25000
        // shows as "25.000" with no decimals.
        holder.tvNormalPriceMenu.setText(NumberFormat.getIntegerInstance(Locale.GERMAN).format(listGame.get(position).getPrice()));
        // OR-ing the flag keeps whatever paint flags the view already has and adds the
        // strike-through that marks the normal price as replaced by the promo price.
        holder.tvNormalPriceMenu.setPaintFlags(holder.tvNormalPriceMenu.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.tvPromoPriceMenu.setText(NumberFormat.getIntegerInstance(Locale.GERMAN).format(listGame.get(position).getPromoPrice()));
        // For example, a promo from 01-Mai-2024 to 05-Mai-2024 between 10:00 and 14:00 gives
        // "Valid : 01-Mai-2024 - 05-Mai-2024 (10:00-14:00)".
        holder.tvValid.setText("Valid : " + awal + " - " + akhir + " (" + x + "-" + y + ")");
        holder.tvNote.setText(listGame.get(position).getNote_promo());

        // The photo URL is the server's menu-photo base plus the item's stored path; half-size
        // thumbnail first, the placeholder while loading, and with both disk and memory cache
        // skipped the image is fetched again on every bind.
        Glide.with(mContext)
                .load(Server.URL_SSALES_PATH_PHOTO_MENU + listGame.get(position).getPathPhoto())
                .thumbnail(0.5f)
                .centerCrop()
                .placeholder(R.drawable.default_food)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false in both callbacks leaves Glide to put the image or
                        // placeholder into the view itself.
                        return false;
                    }
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(holder.img_menu_photo);

    }

    @Override
    public int getItemCount() {
        return listGame.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Keeps the card's child views and the shared list so the click handlers can read the item
     * that is bound when the tap arrives.
     */
    public static class MenuViewHolder extends RecyclerView.ViewHolder {

        CardView cv;
        ImageView img_menu_photo;
        TextView tvNameMenu;
        TextView tvNameResto;
        TextView tvNormalPriceMenu;
        TextView tvPromoPriceMenu;
        TextView tvValid;
        Button btnShare;
        Button btnBooking;
        TextView tvNote;
        Context ctx;
        List<SalesGameModel> listFoodGame;

        /**
         * Button listeners are set once here rather than in binding, so a recycled holder keeps
         * its listeners and finds its item by position at click time.
         */
        MenuViewHolder(View itemView, Context context, List<SalesGameModel> listFoodGame) {
            super(itemView);

            ctx = context;
            this.listFoodGame = listFoodGame;

            btnBooking = itemView.findViewById(R.id.btnBooking);
            btnBooking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    booking();
                }
            });

            btnShare = itemView.findViewById(R.id.btnShare);
            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share();
                }
            });

            cv = itemView.findViewById(R.id.cv);
            img_menu_photo = itemView.findViewById(R.id.img_menu_photo);
            tvNameMenu = itemView.findViewById(R.id.tvNameMenu);
            tvNameResto = itemView.findViewById(R.id.tvNameResto);
            tvNormalPriceMenu = itemView.findViewById(R.id.tvNormalPriceMenu);
            tvPromoPriceMenu = itemView.findViewById(R.id.tvPromoPriceMenu);
            tvValid = itemView.findViewById(R.id.tvValid);
            tvNote = itemView.findViewById(R.id.tvNote);

        }

        private void share(){
            // The position is NO_POSITION while the item is being removed or the adapter is
            // pending an update; skipping then avoids reading the wrong index.
            if (getBindingAdapterPosition() == RecyclerView.NO_POSITION) return;
            String id_menu = listFoodGame.get(getBindingAdapterPosition()).getId_menu();
            ((SpeedSalesHome) ctx).btnShareClick(id_menu);
        }

        private void booking() {
            if (getBindingAdapterPosition() == RecyclerView.NO_POSITION) return;

            // Each field is read again through the current binding position, which is checked
            // above just before these reads.
            String name_resto = listFoodGame.get(getBindingAdapterPosition()).getName_resto();
            String id_resto = listFoodGame.get(getBindingAdapterPosition()).getId_resto();
            String menu_name = listFoodGame.get(getBindingAdapterPosition()).getName();
            String id_menu = listFoodGame.get(getBindingAdapterPosition()).getId_menu();
            String id_promo = listFoodGame.get(getBindingAdapterPosition()).getId_promo();

            // The cost of goods and the normal price, not the promo price, are the two numbers
            // passed to the booking handler.
            int cost_of_good = listFoodGame.get(getBindingAdapterPosition()).getCost_of_good();
            int normal_price = listFoodGame.get(getBindingAdapterPosition()).getPrice();
            ((SpeedSalesHome) ctx).btnBookingClick(id_menu, menu_name, id_resto, name_resto, id_promo, cost_of_good, normal_price);
        }

    }

}
