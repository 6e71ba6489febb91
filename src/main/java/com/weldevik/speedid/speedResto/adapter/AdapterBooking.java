/*
 * A RecyclerView adapter that binds each booked menu item to a row showing its name, price,
 * quantity, note and photo. The adapter and every holder keep the same list reference, so a holder
 * looks up its row's data at tap time by binding position. Rows in promo show the normal price
 * struck through next to the promo price. A tap on a photo is passed to
 * HomeCustomerDetailBooking.zoomImageFullscreen when the context is that activity.
 */
package com.weldevik.speedid.speedResto.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.weldevik.speedid.R;
import com.weldevik.speedid.data.Server;
import com.weldevik.speedid.speedResto.HomeCustomerDetailBooking;
import com.weldevik.speedid.speedResto.model.ListMenuBooking;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class AdapterBooking extends RecyclerView.Adapter<AdapterBooking.MenuViewHolder> {

    /**
     * Uses German symbols, so the dot groups thousands and the comma marks decimals: 15000 prints
     * as "15.000" and 12500.5 as "12.500,5".
     */
    final DecimalFormat formatIdr = new DecimalFormat("#,###.##", new DecimalFormatSymbols(Locale.GERMAN));
    /**
     * Shared with every holder; if it changes, the adapter must be told, or the positions read in
     * onClick will point at the wrong rows.
     */
    public final List<ListMenuBooking> listMenuBooking;
    private final Context mContext;

    public AdapterBooking(Context mContext, List<ListMenuBooking> listMenuBooking) {
        this.mContext = mContext;
        this.listMenuBooking = listMenuBooking;
    }

    @NonNull
    @Override
    public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.speedresto_booking_adapter, parent, false);
        return new MenuViewHolder(view, mContext, listMenuBooking);
    }

    @Override
    public void onBindViewHolder(@NonNull final MenuViewHolder holder, final int position) {

        holder.text_menu_name.setText(listMenuBooking.get(position).getName());
        // A status_promo of exactly "1" selects the promo layout; any other value shows the normal
        // price with the quantity and hides the promo views.
        if (listMenuBooking.get(position).getStatus_promo().equals("1")) {
            holder.text_menu_price.setText(formatIdr.format(listMenuBooking.get(position).getPrice()));
            holder.text_menu_promo.setVisibility(View.VISIBLE);
            holder.text_menu_price_promo.setVisibility(View.VISIBLE);

            // The strike-through flag is set here and cleared in the other branch because holders
            // are reused, so a recycled promo row would otherwise keep a struck price.
            holder.text_menu_price.setPaintFlags(holder.text_menu_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            // For example a promo price of 12000 and a qty of 2 give "12.000 ( x2 )".
            holder.text_menu_price_promo.setText(formatIdr.format(listMenuBooking.get(position).getPrice_promo()) + " ( x" + listMenuBooking.get(position).getQty() + " )");
        } else {
            holder.text_menu_price.setText(formatIdr.format(listMenuBooking.get(position).getPrice()) + " ( x" + listMenuBooking.get(position).getQty() + " )");
            holder.text_menu_price.setPaintFlags(holder.text_menu_price.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            holder.text_menu_promo.setVisibility(View.GONE);
            holder.text_menu_price_promo.setVisibility(View.GONE);
        }
        holder.text_menu_note.setText("note: " + listMenuBooking.get(position).getNote());

        // A status of "U" strikes through the item name; any other status clears the flag, again
        // because the holder may be reused.
        if (listMenuBooking.get(position).getStatus().equals("U")){
            holder.text_menu_name.setPaintFlags(holder.text_menu_name.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.text_menu_name.setPaintFlags(holder.text_menu_name.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        }


        // The photo path is appended to Server.URL_PATH_PHOTO_MENU_S; thumbnail(0.5f) first shows
        // a half-size version, and default_food fills in while loading and on error.
        String imgUrlStatus = Server.URL_PATH_PHOTO_MENU_S + listMenuBooking.get(position).getPath_photo();
        Glide.with(mContext)
                .load(imgUrlStatus)
                .thumbnail(0.5f)
                .placeholder(R.drawable.default_food)
                .error(R.drawable.default_food)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(holder.img_menu_photo);

    }

    @Override
    public int getItemCount() {
        return listMenuBooking.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    //VIEW HOLDER-----------------------------------
    public static class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView text_menu_name, text_menu_price, text_menu_price_promo, text_menu_promo, text_menu_note;
        final ImageView img_menu_photo;
        final Context ctx;
        final List<ListMenuBooking> listMenuBooking;

        /**
         * Keeps the context and list so onClick can find the tapped row's data when the tap
         * happens.
         */
        MenuViewHolder(View v, Context ctx, List<ListMenuBooking> listMenuBooking) {
            super(v);
            this.ctx = ctx;
            this.listMenuBooking = listMenuBooking;
            text_menu_name = v.findViewById(R.id.text_menu_name);
            text_menu_price = v.findViewById(R.id.text_menu_price);
            text_menu_price_promo = v.findViewById(R.id.text_menu_price_promo);
            text_menu_promo = v.findViewById(R.id.text_menu_promo);
            text_menu_note = v.findViewById(R.id.text_menu_note);
            img_menu_photo = v.findViewById(R.id.img_menu_photo);
            img_menu_photo.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The row is looked up by getBindingAdapterPosition at tap time; with any other
            // context the tap does nothing.
            if (ctx instanceof HomeCustomerDetailBooking) {
                ((HomeCustomerDetailBooking) ctx).zoomImageFullscreen(
                        listMenuBooking.get(getBindingAdapterPosition()).getName(),
                        listMenuBooking.get(getBindingAdapterPosition()).getPath_photo(),
                        listMenuBooking.get(getBindingAdapterPosition()).getDescription());
            }

        }
    }

}
