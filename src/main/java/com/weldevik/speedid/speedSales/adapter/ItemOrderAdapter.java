/*
 * Shows the menu items of one order in a RecyclerView: name, price formatted with dot thousands
 * separators, quantity, note and photo. Promoted items show the regular price struck through above
 * the promo price. Items whose status is "U" have their name struck through. The holder shares the
 * adapter's list, and tapping a photo asks DetailOrderActivity to show it fullscreen with the
 * item's name and description.
 */
package com.weldevik.speedid.speedSales.adapter;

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
import com.weldevik.speedid.speedSales.DetailOrderActivity;
import com.weldevik.speedid.speedSales.model.ListMenuBooking;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class ItemOrderAdapter extends RecyclerView.Adapter<ItemOrderAdapter.MenuViewHolder> {

    private final Context mContext;
    private final List<ListMenuBooking> listMenuBooking;
    /**
     * German symbols give '.' for grouping and ',' for decimals, with at most two decimal digits:
     * 15000 formats as "15.000" and 1234.5 as "1.234,5".
     */
    private final DecimalFormat formatIdr = new DecimalFormat("#,###.##", new DecimalFormatSymbols(Locale.GERMAN));

    public ItemOrderAdapter(Context mContext, List<ListMenuBooking> listMenuBooking) {
        this.mContext = mContext;
        this.listMenuBooking = listMenuBooking;
    }

    @NonNull
    @Override
    public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.ssales_item_order_adapter, viewGroup, false);
        return new MenuViewHolder(view, mContext, listMenuBooking);
    }

    @Override
    public void onBindViewHolder(@NonNull MenuViewHolder holder, int position) {

        holder.text_menu_name.setText(listMenuBooking.get(position).getMenuName());
        // A status_promo of exactly "1" selects the promo layout. With price 20000, price_promo
        // 18000 and qty 3, the rows read "20.000" struck through and "18.000 ( x3 )". Otherwise
        // the single price line reads "20.000 ( x3 )".
        if (listMenuBooking.get(position).status_promo.equals("1")) {
            holder.text_menu_price.setText(formatIdr.format(listMenuBooking.get(position).price));
            holder.text_menu_promo.setVisibility(View.VISIBLE);
            holder.text_menu_price_promo.setVisibility(View.VISIBLE);

            // Both branches set or clear the flag explicitly, because a recycled row keeps the
            // paint flags of the item it showed before.
            holder.text_menu_price.setPaintFlags(holder.text_menu_price.getPaintFlags() |
                    Paint.STRIKE_THRU_TEXT_FLAG);
            holder.text_menu_price_promo.setText(formatIdr.format(listMenuBooking.get(position).price_promo) +
                    " ( x" + listMenuBooking.get(position).qty + " )");
        } else {
            holder.text_menu_price.setText(formatIdr.format(listMenuBooking.get(position).price) +
                    " ( x" + listMenuBooking.get(position).qty + " )");
            holder.text_menu_price.setPaintFlags(holder.text_menu_price.getPaintFlags() &
                    (~Paint.STRIKE_THRU_TEXT_FLAG));
            holder.text_menu_promo.setVisibility(View.GONE);
            holder.text_menu_price_promo.setVisibility(View.GONE);
        }
        // String.format renders a null note as "note: null".
        holder.text_menu_note.setText(String.format("note: %s", listMenuBooking.get(position).note));

        // Name strike-through is set or cleared on every bind, for the same recycling reason as
        // the price.
        if (listMenuBooking.get(position).status.equals("U")) {
            holder.text_menu_name.setPaintFlags(holder.text_menu_name.getPaintFlags()
                    | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.text_menu_name.setPaintFlags(holder.text_menu_name.getPaintFlags()
                    & (~Paint.STRIKE_THRU_TEXT_FLAG));
        }

        // No placeholder is set, so the default drawable appears only after a failed load. The
        // cross-fade animates the image in when it arrives.
        Glide.with(mContext)
                .load(Server.URL_SSALES_PATH_PHOTO_MENU_S + listMenuBooking.get(position).path_photo)
                .transition(DrawableTransitionOptions.withCrossFade())
                .error(R.drawable.default_other)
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

    public static class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final Context ctx;
        final List<ListMenuBooking> listMenuBooking;
        final TextView text_menu_name;
        final TextView text_menu_price;
        final TextView text_menu_price_promo;
        final TextView text_menu_promo;
        final TextView text_menu_note;
        final ImageView img_menu_photo;

        MenuViewHolder(View itemView, Context ctx, List<ListMenuBooking> listMenuBooking) {
            super(itemView);

            this.ctx = ctx;
            this.listMenuBooking = listMenuBooking;
            text_menu_name = itemView.findViewById(R.id.text_menu_name);
            text_menu_price = itemView.findViewById(R.id.text_menu_price);
            text_menu_price_promo = itemView.findViewById(R.id.text_menu_price_promo);
            text_menu_promo = itemView.findViewById(R.id.text_menu_promo);
            text_menu_note = itemView.findViewById(R.id.text_menu_note);
            img_menu_photo = itemView.findViewById(R.id.img_menu_photo);

            img_menu_photo.setOnClickListener(this);
        }

        /**
         * Only the photo is registered for clicks. The context is cast directly, so the holder
         * must be created with a DetailOrderActivity. The item at the holder's current position
         * supplies the name, photo path and description.
         */
        @Override
        public void onClick(View v) {
            DetailOrderActivity dor = (DetailOrderActivity)ctx;
            dor.zoomImageFullscreen(
                    listMenuBooking.get(getBindingAdapterPosition()).name,
                    listMenuBooking.get(getBindingAdapterPosition()).path_photo,
                    listMenuBooking.get(getBindingAdapterPosition()).description);
        }

    }
}
