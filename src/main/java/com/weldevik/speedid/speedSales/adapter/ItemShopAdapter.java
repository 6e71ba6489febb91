/*
 * Binds a list of ItemModel entries into RecyclerView cards and sends taps on those cards to the
 * hosting screen. The type value picks the row layout and the photo size. Types 1 and 2 inflate
 * the shop layout and load from the M photo path, and every other value uses the order layout and
 * the S path. Each bind sets the name, price and promo fields and the strike-through flags, then
 * starts an image load through Glide. The adapter and each holder keep the same list reference, so
 * a holder reads the current item when tapped. For types 1 and 2 the context must be an
 * ItemShopViewActivity, because taps cast it to call showPopUpQty or showDetail.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.weldevik.speedid.R;
import com.weldevik.speedid.data.Server;
import com.weldevik.speedid.speedSales.ItemShopViewActivity;
import com.weldevik.speedid.speedSales.model.ItemModel;
import com.weldevik.speedid.utils.time.StaticTime;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class ItemShopAdapter extends RecyclerView.Adapter<ItemShopAdapter.MenuViewHolder> {


    private final Context context;
    public final int type; // type 1 or 2 uses the item shop layout, any other the order layout
    private final List<ItemModel> itemList;
    /**
     * Formats prices with German symbols: a dot for grouping, a comma for decimals, and at most
     * two fraction digits with trailing zeros dropped. So 15000 shows as 15.000 and 1234.5 as
     * 1.234,5.
     */
    private final DecimalFormat formatIdr = new DecimalFormat("#,###.##", new DecimalFormatSymbols(Locale.GERMAN));


    public ItemShopAdapter(Context context, List<ItemModel> itemList, int type) {
        this.context = context;
        this.type = type;
        this.itemList = itemList;
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;
        // Types 1 and 2 need the shop layout because the holder looks up btnAddCart only for those
        // types. The order layout covers every other value, including 0 and negatives.
        if (type != 1 && type != 2) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ssales_item_order2_adapter, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ssales_item_shop_adapter, parent, false);
        }

        // The holder gets the same list reference and type, so its click handling reads items from
        // the list this adapter binds.
        return new MenuViewHolder(v, context, itemList, type);
    }

    @Override
    public void onBindViewHolder(final MenuViewHolder holder, int position) {

        //Load data
        holder.text_menu_name.setText(itemList.get(position).getName());

        // Promo status is compared as the string "1". Any other value, including "0", takes the
        // no-promo branch, and a null status throws NullPointerException.
        if (itemList.get(position).getPromoStatus().equals("1")) { // If Has Promo

            holder.text_menu_price.setText(formatIdr.format(itemList.get(position).getPrice()));
            // The normal price stays visible but struck through, with the promo price shown beside
            // it.
            holder.text_menu_price.setPaintFlags(holder.text_menu_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.text_menu_price_promo.setText(formatIdr.format(itemList.get(position).getPromoPrice()));

            //Event Promo Date
            String date_promo_start = StaticTime.formatDateFromString("yyyy-MM-dd", "dd-MM-yyyy", String.valueOf(itemList.get(position).getDatePromoStart()));
            String date_promo_end = StaticTime.formatDateFromString("yyyy-MM-dd", "dd-MM-yyyy", String.valueOf(itemList.get(position).getDatePromoEnd()));

            // Joins both reformatted dates with their times as start(startTime) - end(endTime).
            // For start S at T1 and end E at T2 this gives S(T1) - E(T2).
            String date_promo = date_promo_start + "(" + itemList.get(position).getTimePromoStart() + ") - " + date_promo_end + "(" + itemList.get(position).getTimePromoEnd() + ")";
            holder.text_menu_promo_date.setText(date_promo);

            //Show
            holder.text_menu_promo.setVisibility(View.VISIBLE);
            holder.text_menu_price_promo.setVisibility(View.VISIBLE);
            holder.text_menu_promo_date.setVisibility(View.VISIBLE);

        } else {

            holder.text_menu_price.setText(formatIdr.format(itemList.get(position).getPrice()));
            // Rows are recycled, so the strike-through bit has to be cleared explicitly here.
            // Without this, a holder that last showed a promo item would keep its struck price.
            holder.text_menu_price.setPaintFlags(holder.text_menu_price.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));

            //Hide
            holder.text_menu_promo.setVisibility(View.GONE);
            // Promo views are hidden with GONE instead of being left from a previous bind, so a
            // recycled row does not show another item's promo text or dates.
            holder.text_menu_price_promo.setVisibility(View.GONE);
            holder.text_menu_promo_date.setVisibility(View.GONE);
        }

        // Status "U" marks an item unavailable and strikes through its name. Every other value,
        // including an empty string, counts as available, and a null status throws.
        if (itemList.get(position).getStatus().equals("U")) { // Unavailable

            holder.text_menu_name.setPaintFlags(holder.text_menu_name.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        } else { // Available

            // Clears the bit for the same recycling reason as the price above.
            holder.text_menu_name.setPaintFlags(holder.text_menu_name.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        }

        //Set Size Photo
        String pathPhoto = Server.URL_SSALES_PATH_PHOTO_MENU_S;

        // The photo URL is the size prefix plus the item's relative photo path. Shop rows (types 1
        // and 2) switch from the S prefix to the M one.
        if (type == 1 || type == 2) {
            pathPhoto = Server.URL_SSALES_PATH_PHOTO_MENU_M;
        }

        //Set photo
        Glide.with(context)
                .load(pathPhoto + itemList.get(position).getPathPhoto())
                .thumbnail(0.5f)
                .transition(DrawableTransitionOptions.withCrossFade())
                .placeholder(R.drawable.default_item)
                .error(R.drawable.default_item)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .listener(new RequestListener<Drawable>() {
                    // Returning false lets Glide go on to show the error drawable; the spinner is
                    // hidden either way.
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    // Returning false lets Glide place the loaded drawable on img_menu_photo
                    // itself.
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                        holder.progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(holder.img_menu_photo);

        holder.cv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    @Override
    public int getItemCount() {
        // The count comes straight from the shared list, so any change to that list must be
        // followed by a notify call before RecyclerView binds again.
        return itemList.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    public static class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final CardView cv1;
        final TextView text_menu_name, text_menu_price, text_menu_price_promo, text_menu_promo, text_menu_promo_date;
        final ImageView img_menu_photo;
        final ProgressBar progressBar;
        final Context ctx;
        final List<ItemModel> menus;
        /**
         * Stays null unless type is 1 or 2, since only those types look up btnAddCart.
         */
        Button btAddToChart;
        final int type;


        MenuViewHolder(View itemView, Context ctx, List<ItemModel> menus, int type) {

            super(itemView);
            this.ctx = ctx;
            this.menus = menus;
            this.type = type;

            cv1 = itemView.findViewById(R.id.cv);
            text_menu_name = itemView.findViewById(R.id.text_menu_name);
            text_menu_price = itemView.findViewById(R.id.text_menu_price);
            text_menu_price_promo = itemView.findViewById(R.id.text_menu_price_promo);
            text_menu_promo = itemView.findViewById(R.id.text_menu_promo);
            text_menu_promo_date = itemView.findViewById(R.id.text_menu_promo_date);
            img_menu_photo = itemView.findViewById(R.id.img_menu_photo);
            progressBar = itemView.findViewById(R.id.progressBar);

            // Type 1 sends add-button taps into onClick, and type 2 hides the button. Other types
            // never touch it, while the photo and card listeners are set for every type.
            if (type == 1) {
                btAddToChart = itemView.findViewById(R.id.btnAddCart);
                btAddToChart.setOnClickListener(this);
            } else if (type == 2) {
                btAddToChart = itemView.findViewById(R.id.btnAddCart);
                btAddToChart.setVisibility(View.GONE);
            }

            img_menu_photo.setOnClickListener(this);
            cv1.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            if (type == 1) {
                // The position is read at tap time, so it matches the item this row shows now
                // rather than the one it was created for.
                String menuId = String.valueOf(menus.get(getBindingAdapterPosition()).getMenuId());
                String menuName = menus.get(getBindingAdapterPosition()).getName();
                int price;
                price = menus.get(getBindingAdapterPosition()).getPrice();
                String promoId = menus.get(getBindingAdapterPosition()).getPromoId();

                // Unavailable items only get a toast. For available items the quantity popup opens
                // with the id, name, normal price, promo id and cost of good.
                if (menus.get(getBindingAdapterPosition()).getStatus().equals("U")) { // Unavailable
                    Toast.makeText(ctx, "This item is unavailable.", Toast.LENGTH_SHORT).show();
                } else {
                    ((ItemShopViewActivity) ctx).showPopUpQty(menuId, menuName, price, promoId, menus.get(getBindingAdapterPosition()).getCost_of_good());
                }

            } else if (type == 2) {
                // String.valueOf turns a null description into the text "null" before it reaches
                // showDetail.
                String description = String.valueOf(menus.get(getBindingAdapterPosition()).getDescription());
                String itemName = menus.get(getBindingAdapterPosition()).getName();
                String pathPhoto = menus.get(getBindingAdapterPosition()).getPathPhoto();
                ((ItemShopViewActivity) ctx).showDetail(itemName, pathPhoto, description);

            }

        }

    }

}
