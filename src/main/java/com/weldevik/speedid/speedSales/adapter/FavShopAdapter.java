/*
 * Lists shops in a RecyclerView with name, address, phone, an optional discount badge and a photo,
 * fading each row in as it is bound. The holder shares the adapter's list and routes user actions
 * to whichever screen hosts it. A tap on the card or on any of its text or photo views opens the
 * shop through SpeedSalesHome or FavoritesMain. A long press on the card opens a popup menu whose
 * delete entry hands the ShopModel back to those screens for removal. The card is tinted while the
 * popup is open and reset to white when it closes.
 */
package com.weldevik.speedid.speedSales.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.weldevik.speedid.R;
import com.weldevik.speedid.data.Server;
import com.weldevik.speedid.fitures.FavoritesMain;
import com.weldevik.speedid.speedSales.SpeedSalesHome;
import com.weldevik.speedid.speedSales.model.ShopModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class FavShopAdapter extends RecyclerView.Adapter<FavShopAdapter.MenuViewHolder> {

    public final List<ShopModel> listMyResto;
    private final Context mContext;

    public FavShopAdapter(Context mContext, List<ShopModel> listResto) {
        this.mContext = mContext;
        this.listMyResto = listResto;
    }

    @NonNull
    @Override
    public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.ssales_fav_shop_adapter, viewGroup, false);
        return new MenuViewHolder(view, mContext, listMyResto);
    }

    @Override
    public void onBindViewHolder(@NonNull MenuViewHolder holder, int position) {

        holder.text_resto_name.setText(listMyResto.get(position).name);
        holder.text_resto_address.setText(listMyResto.get(position).address);
        holder.text_resto_phone.setText(listMyResto.get(position).phone);
        // A discount below 1 hides the badge; a disc of 15 shows "15%".
        if (listMyResto.get(position).disc < 1) {
            holder.layoutForDiscView.setVisibility(View.GONE);
        } else {
            holder.layoutForDiscView.setVisibility(View.VISIBLE);
            holder.tvForDiscView.setText(listMyResto.get(position).disc + "%");
        }

        // For a pathPhoto of exactly "default.jpg", the bundled drawable is shown instead of a
        // download. The clear call cancels any Glide load still running for this recycled view,
        // which could otherwise replace the drawable when it finishes.
        if (listMyResto.get(position).pathPhoto.equals("default.jpg")) {
            Glide.with(mContext).clear(holder.img_resto_photo);
            holder.img_resto_photo.setImageResource(R.drawable.default_food);
            holder.progressBar.setVisibility(View.GONE);
        } else {
            Glide.with(mContext)
                    .load(Server.URL_PATH_PHOTO_SALES + listMyResto.get(position).pathPhoto)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .error(R.drawable.default_food)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .listener(new RequestListener<Drawable>() {
                        // The progress bar is hidden in both callbacks so it stops on failure as
                        // well as success. Returning false lets Glide still place the loaded image
                        // or the error drawable.
                        @Override
                        public boolean onLoadFailed(@androidx.annotation.Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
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

        // Runs on every bind, so a row fades in again each time it is rebound, including when it
        // scrolls back into view.
        setFadeAnimation(holder.itemView);
    }

    @Override
    public int getItemCount() {
        return listMyResto.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * The value is in milliseconds, as AlphaAnimation.setDuration expects, so the row goes from
     * fully transparent to opaque over one second.
     */
    private static final int FADE_DURATION = 1000;
    private void setFadeAnimation(View view) {
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(FADE_DURATION);
        view.startAnimation(anim);
    }

    /**
     * Keeps final references to the row's views, the context and the adapter's list. It serves as
     * both the click and the long-click listener for its views.
     */
    public static class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener {

        final Context ctx;
        final List<ShopModel> listMyResto;
        final CardView cv1;
        final TextView text_resto_name;
        final TextView text_resto_address;
        final TextView text_resto_phone;
        final ImageView img_resto_photo;
        final ProgressBar progressBar;
        final RelativeLayout layoutViewMyRestoInfo;
        final LinearLayout layoutForDiscView;
        final TextView tvForDiscView;

        MenuViewHolder(View itemView, Context ctx, List<ShopModel> listResto) {
            super(itemView);

            this.ctx = ctx;
            listMyResto = listResto;
            cv1 = itemView.findViewById(R.id.cv);
            text_resto_name = itemView.findViewById(R.id.text_resto_name);
            text_resto_address = itemView.findViewById(R.id.text_resto_address);
            text_resto_phone = itemView.findViewById(R.id.text_resto_phone);
            img_resto_photo = itemView.findViewById(R.id.img_resto_photo);
            progressBar = itemView.findViewById(R.id.progressBar);
            layoutViewMyRestoInfo = itemView.findViewById(R.id.layoutViewMyRestoInfo);
            layoutForDiscView = itemView.findViewById(R.id.layoutForDiscView);
            tvForDiscView = itemView.findViewById(R.id.tvForDiscView);

            // Only the card gets the long-click listener. The four child views below share the
            // card's click handler, so a tap on any of them opens the shop.
            cv1.setOnLongClickListener(this);
            cv1.setOnClickListener(this);
            text_resto_name.setOnClickListener(this);
            text_resto_address.setOnClickListener(this);
            text_resto_phone.setOnClickListener(this);
            img_resto_photo.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            String id = listMyResto.get(getBindingAdapterPosition()).id;
            String nameRestaurant = listMyResto.get(getBindingAdapterPosition()).name;
            // Both checks run independently; with any other context type, a tap does nothing.
            if (ctx instanceof SpeedSalesHome) {
                ((SpeedSalesHome)ctx).reviewMenu(id, nameRestaurant);
            }
            if (ctx instanceof FavoritesMain) {
                ((FavoritesMain)ctx).openItemShop(id, nameRestaurant);
            }
        }

        @Override
        public boolean onLongClick(View v) {

            // The highlight set here is undone only by the dismiss listener below, which also runs
            // after an item is chosen because choosing an item closes the popup.
            itemView.setBackgroundColor(ctx.getResources().getColor(R.color.color_cardview_report));

            // The wrapper applies the custom popup style, and the menu is anchored to the shop
            // name.
            ContextThemeWrapper ctw = new ContextThemeWrapper(ctx, R.style.CustomPopupSResto);
            PopupMenu popupMenu = new PopupMenu(ctw, text_resto_name);
            popupMenu.inflate(R.menu.menu_delete);

            try {
                // Force the popup's internal helper to show menu icons
                Field fieldPopup = PopupMenu.class.getDeclaredField("mPopup");
                // The field is private, so access must be enabled before reading it. A field or
                // method that cannot be found on a given platform ends up in the catch below.
                fieldPopup.setAccessible(true);
                Object menuPopupHelper = fieldPopup.get(popupMenu);
                Method setForceIcons = menuPopupHelper.getClass().getDeclaredMethod(
                        "setForceShowIcon", boolean.class);
                setForceIcons.invoke(menuPopupHelper, true);
            } catch (Exception e) {
                Log.w("ERROR", "error forcing menu icons to show", e);
                // The menu still shows, without icons.
            }

            popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {
                    itemView.setBackgroundColor(ctx.getResources().getColor(R.color.white));
                }
            });

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // A FavoritesMain host gets deleteShop, and any other host is cast to
                    // SpeedSalesHome and gets deleteResto. The position is read when the item is
                    // chosen, not when the long press began.
                    if (item.getItemId() == R.id.delete && ctx instanceof FavoritesMain) {
                        ((FavoritesMain) ctx).deleteShop(listMyResto.get(getBindingAdapterPosition()));
                    } else if (item.getItemId() == R.id.delete) {
                        ((SpeedSalesHome)ctx).deleteResto(listMyResto.get(getBindingAdapterPosition()));
                    }
                    // Every menu item is reported as handled.
                    return true;
                }
            });

            popupMenu.show();

            // Returning true consumes the long press, so the card's click handler does not also
            // fire.
            return true;
        }

    }
}
