/*
 * A RecyclerView adapter that binds cart entries to rows with name, price, quantity, note and
 * photo, with promo rows showing a struck normal price beside the promo price. Prices are shown as
 * plain numbers, without the grouping format. Each holder shares the adapter's list and, when the
 * context is HomeCustomerCart, sends delete taps to confirmDeleteCart and photo taps to
 * zoomImageFullscreen, reading the row by binding position at tap time.
 */
package com.weldevik.speedid.speedResto.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.weldevik.speedid.R;
import com.weldevik.speedid.data.Server;
import com.weldevik.speedid.speedResto.HomeCustomerCart;
import com.weldevik.speedid.speedResto.model.ListCart;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class AdapterCart extends RecyclerView.Adapter<AdapterCart.MenuViewHolder>  {

    /**
     * The same list object the holders read from, so any change to it must be reported to the
     * adapter to keep the tap positions correct.
     */
    public final List<ListCart> listCart ;
    private final Context mContext;

    public AdapterCart(Context mContext, List<ListCart> listCart) {
        this.mContext = mContext;
        this.listCart = listCart;
    }

    @NonNull
    @Override
    public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sresto_cart_adapter, parent, false);
        return new MenuViewHolder(view, mContext, listCart);
    }

    @Override
    public void onBindViewHolder(@NonNull final MenuViewHolder holder, final int position) {

        holder.text_menu_name.setText(listCart.get(position).getMenuName());
        // Only a status promo of exactly "1" selects the promo layout.
        if (listCart.get(position).getStatusPromo().equals("1")) {
            holder.text_menu_price.setText(String.valueOf(listCart.get(position).getPriceS()));
            holder.text_menu_promo.setVisibility(View.VISIBLE);
            holder.text_menu_price_promo.setVisibility(View.VISIBLE);
            holder.text_menu_price.setPaintFlags(holder.text_menu_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // For example a promo price of 12000 and a qty of 2 give "12000 ( x2 )", with no digit
            // grouping.
            holder.text_menu_price_promo.setText(listCart.get(position).getPromoPrice_i() + " ( x" + listCart.get(position).getQty() + " )");
        } else {
            holder.text_menu_price.setText(listCart.get(position).getPriceS()  + " ( x" + listCart.get(position).getQty() + " )");
            // The flag is cleared so a reused holder that last showed a promo row does not keep
            // the strike-through.
            holder.text_menu_price.setPaintFlags(holder.text_menu_price.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
            holder.text_menu_promo.setVisibility(View.GONE);
            holder.text_menu_price_promo.setVisibility(View.GONE);
        }
        holder.text_menu_note.setText("note: " + listCart.get(position).getNote());
        // Logs the full photo URL at error level on every bind.
        Log.e("img AdapterCart",Server.URL_PATH_PHOTO_MENU_S + listCart.get(position).getPathPhoto());

        // There is no placeholder, so the image view is blank while loading, and home_menu_2 is
        // shown if the load fails.
        Glide.with(mContext)
                .load(Server.URL_PATH_PHOTO_MENU_S + listCart.get(position).getPathPhoto())
                .error(R.drawable.home_menu_2)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(holder.img_menu_photo);

    }

    @Override
    public int getItemCount() {
        return listCart.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    //VIEW HOLDER------------
    public static class MenuViewHolder extends RecyclerView.ViewHolder {

        final Context ctx;
        final TextView text_menu_name, text_menu_price, text_menu_price_promo, text_menu_promo, text_menu_note;
        final ImageView img_menu_photo, btnDeleteCart;
        final List<ListCart> listCart;

        /**
         * The listeners are attached once here and read the list by position at tap time, so one
         * holder serves whichever row it is bound to.
         */
        MenuViewHolder(View v, Context ctx, List<ListCart> listCart) {
            super(v);
            this.ctx = ctx;
            this.listCart = listCart;
            text_menu_name = v.findViewById(R.id.text_menu_name);
            text_menu_price = v.findViewById(R.id.text_menu_price);
            text_menu_price_promo = v.findViewById(R.id.text_menu_price_promo);
            text_menu_promo = v.findViewById(R.id.text_menu_promo);
            text_menu_note = v.findViewById(R.id.text_menu_note);
            img_menu_photo = v.findViewById(R.id.img_menu_photo);
            btnDeleteCart = v.findViewById(R.id.btnDeleteCart);

            btnDeleteCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ctx instanceof HomeCustomerCart) {
                        int pos = getBindingAdapterPosition();
                        // NO_POSITION means the row is being removed or is not bound yet, and
                        // returning here avoids reading the list at -1.
                        if (pos == RecyclerView.NO_POSITION) return;
                        // The row's price, promo price, promo status, quantity and menu id are
                        // read together and passed with the position, so confirmDeleteCart gets
                        // them all from one tap.
                        int price = listCart.get(getBindingAdapterPosition()).getPriceI();
                        int promoPrice = listCart.get(getBindingAdapterPosition()).getPromoPrice_i();
                        String statusPromo = listCart.get(getBindingAdapterPosition()).getStatusPromo();
                        int qty = listCart.get(getBindingAdapterPosition()).getQty();
                        String id_menu = listCart.get(getBindingAdapterPosition()).getId_menu();

                        ((HomeCustomerCart) ctx).confirmDeleteCart(pos, price, promoPrice, statusPromo, qty, id_menu);
                    }
                }
            });

            img_menu_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The same position guard as the delete button, checked before the context
                    // test.
                    if (getBindingAdapterPosition() == RecyclerView.NO_POSITION) return;
                    if (ctx instanceof HomeCustomerCart) {
                        ((HomeCustomerCart) ctx).zoomImageFullscreen(
                                listCart.get(getBindingAdapterPosition()).getMenuName(),
                                listCart.get(getBindingAdapterPosition()).getPathPhoto(),
                                listCart.get(getBindingAdapterPosition()).getDescription());
                    }

                }
            });

        }


    }

}
