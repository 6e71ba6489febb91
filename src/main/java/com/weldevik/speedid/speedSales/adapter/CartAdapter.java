/*
 * Shows cart entries in a RecyclerView: each row gets the menu name, the price with its quantity,
 * a note and a photo loaded with Glide. Promoted entries show the regular price struck through
 * beside the promo price. The adapter and every view holder read the same list instance handed in
 * at construction. Taps go back to the hosting screen only when the context is CartViewActivity:
 * tapping the photo asks it to show the image fullscreen, and tapping the delete icon hands it the
 * row's position and pricing data for confirmation.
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
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.weldevik.speedid.R;
import com.weldevik.speedid.data.Server;
import com.weldevik.speedid.speedSales.CartViewActivity;
import com.weldevik.speedid.speedSales.model.ListCart;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.MenuViewHolder> {

    private final Context mContext;
    /**
     * Public and not final, but each holder keeps the list reference it was built with. Replacing
     * this field leaves existing holders reading the old list, so change the contents in place to
     * keep them in step.
     */
    public List<ListCart> listCart;

    public CartAdapter(Context mContext, List<ListCart> listCart) {
        this.mContext = mContext;
        this.listCart = listCart;
    }

    @NonNull
    @Override
    public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.ssales_cart_adapter, viewGroup, false);
        // Context and list are passed so the holder's click handlers can index the same data that
        // the adapter binds.
        return new MenuViewHolder(view, mContext, listCart);
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, final int position) {

        holder.text_menu_name.setText(listCart.get(position).getMenuName());

        // Only the string "1" counts as a promo, and status_promo must be non-null because equals
        // is called on it. For a promo row with priceS 15000, price_promo_s 12000 and qty 2, the
        // struck price reads "15000" and the promo line reads "12000 ( x2 )".
        if (listCart.get(position).status_promo.equals("1")) {
            holder.text_menu_price.setText(String.valueOf(listCart.get(position).priceS));
            holder.text_menu_promo.setVisibility(View.VISIBLE);
            holder.text_menu_price_promo.setVisibility(View.VISIBLE);
            // Strike-through is set here and cleared in the else branch with the inverted flag,
            // because a recycled row keeps its previous paint flags.
            holder.text_menu_price.setPaintFlags(holder.text_menu_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.text_menu_price_promo.setText(listCart.get(position).price_promo_s + " ( x" + listCart.get(position).getQty() + " )");
        } else {
            holder.text_menu_price.setText(listCart.get(position).priceS + " ( x" + listCart.get(position).qty + " )");
            holder.text_menu_price.setPaintFlags(holder.text_menu_price.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            holder.text_menu_promo.setVisibility(View.GONE);
            holder.text_menu_price_promo.setVisibility(View.GONE);
        }
        holder.text_menu_note.setText("note: " + listCart.get(position).getNote());

        // The photo URL is the server prefix plus the item's path. The default image shows while
        // loading and on failure, and thumbnail(0.5f) first shows a half-size version of the same
        // image.
        Glide.with(mContext)
                .load(Server.URL_SSALES_PATH_PHOTO_MENU_S + listCart.get(position).getPathPhoto())
                .placeholder(R.drawable.default_item)
                .error(R.drawable.default_item)
                .thumbnail(0.5f)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(holder.img_menu_photo);
    }

    @Override
    public int getItemCount() {
        return listCart.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Holds the row's views and wires its two tap targets. It stays tied to the context and list
     * passed from onCreateViewHolder.
     */
    public static class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView btnDeleteCart;
        Context ctx;
        List<ListCart> listCart;
        CardView cv1;
        TextView text_menu_name;
        TextView text_menu_price;
        TextView text_menu_price_promo;
        TextView text_menu_promo;
        TextView text_menu_note;
        ImageView img_menu_photo;

        MenuViewHolder(View itemView, Context ctx, List<ListCart> listCart) {
            super(itemView);

            this.ctx = ctx;
            this.listCart = listCart;
            cv1 = (CardView) itemView.findViewById(R.id.cv);
            text_menu_name = (TextView)itemView.findViewById(R.id.text_menu_name);
            text_menu_price = (TextView)itemView.findViewById(R.id.text_menu_price);
            text_menu_price_promo = (TextView)itemView.findViewById(R.id.text_menu_price_promo);
            text_menu_promo = (TextView)itemView.findViewById(R.id.text_menu_promo);
            text_menu_note = (TextView)itemView.findViewById(R.id.text_menu_note);
            img_menu_photo = (ImageView)itemView.findViewById(R.id.img_menu_photo);
            btnDeleteCart = (ImageView) itemView.findViewById(R.id.btnDeleteCart);

            btnDeleteCart.setOnClickListener(this);
            img_menu_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder reports NO_POSITION while its item is removed or not yet laid
                    // out; returning here keeps get from being called with -1.
                    if (getBindingAdapterPosition() == RecyclerView.NO_POSITION) return;
                    if (ctx instanceof CartViewActivity) {
                        ((CartViewActivity)ctx).zoomImageFullscreen(
                                listCart.get(getBindingAdapterPosition()).getMenuName(),
                                listCart.get(getBindingAdapterPosition()).getPathPhoto(),
                                listCart.get(getBindingAdapterPosition()).getDescription());
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
            // Handles clicks from the delete icon, registered in the constructor. The row's list
            // price, promo price, promo status, quantity and menu id are read now and passed with
            // the position, so the activity receives everything it needs in one call.
            if (ctx instanceof CartViewActivity) {
                int pos = getBindingAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                int price = listCart.get(getBindingAdapterPosition()).getPriceI();
                int promoPrice = listCart.get(getBindingAdapterPosition()).getPromoPrice_i();
                String statusPromo = listCart.get(getBindingAdapterPosition()).getStatusPromo();
                int qty = listCart.get(getBindingAdapterPosition()).getQty();
                String id_menu = listCart.get(getBindingAdapterPosition()).id_menu;
                ((CartViewActivity) ctx).confirmDeleteCart(pos, price, promoPrice, statusPromo, qty, id_menu);
            }
        }
    }

}
