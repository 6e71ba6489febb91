/*
 * Shows UserModel restaurants as fading-in cards and hands taps and deletions to the hosting
 * activity. A tap on the card opens the restaurant through SpeedRestoHome.reviewMenu or
 * FavoritesMain.openMenuResto, depending on which activity the holder's context is. A long press
 * tints the card, opens a delete popup anchored at the name, and paints the card white when the
 * popup closes. Binding fills the texts, a discount badge and the photo, and uses a bundled
 * default image when the model names default.jpg.
 */
package com.weldevik.speedid.speedResto.adapter;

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
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.weldevik.speedid.R;
import com.weldevik.speedid.data.Server;
import com.weldevik.speedid.fitures.FavoritesMain;
import com.weldevik.speedid.speedResto.SpeedRestoHome;
import com.weldevik.speedid.speedResto.model.UserModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import org.jetbrains.annotations.NotNull;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class MyRestoAdapter extends RecyclerView.Adapter<MyRestoAdapter.MenuViewHolder>
{
    /**
     * Shared by reference with every holder, and the items passed to the hosts' deleteResto come
     * from it. The list must therefore stay in step with the adapter's change notifications.
     */
    public final List<UserModel> listMyResto;
    /**
     * Length in milliseconds of the fade-in started on every bind.
     */
    private static final int FADE_DURATION = 1000;
    private final Context mContext;

    public static class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener {
        final Context ctx;
        final List<UserModel> listMyResto;
        final CardView cv1;
        final TextView text_resto_name;
        final TextView text_resto_address;
        final TextView text_resto_phone;
        final ImageView img_resto_photo;
        final ProgressBar progressBar;
        final LinearLayout layoutForDiscView;
        final TextView tvForDiscView;
        MenuViewHolder(View v, Context c, List<UserModel> lr){
            super(v);
            ctx = c;
            listMyResto = lr;
            cv1 = (CardView) v.findViewById(R.id.cv);
            text_resto_name = (TextView) v.findViewById(R.id.text_resto_name);
            text_resto_address = (TextView) v.findViewById(R.id.text_resto_address);
            text_resto_phone = (TextView) v.findViewById(R.id.text_resto_phone);
            img_resto_photo = (ImageView) v.findViewById(R.id.img_resto_photo);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
            layoutForDiscView = (LinearLayout) v.findViewById(R.id.layoutForDiscView);
            tvForDiscView = (TextView) v.findViewById(R.id.tvForDiscView);
            // Only the card handles long presses. The card and its four child views all send taps
            // to the same onClick, which never checks which view was tapped.
            cv1.setOnLongClickListener(this);
            cv1.setOnClickListener(this);

            text_resto_name.setOnClickListener(this);
            text_resto_address.setOnClickListener(this);
            text_resto_phone.setOnClickListener(this);
            img_resto_photo.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // NO_POSITION means the item was removed or its data awaits a layout pass. The tap is
            // dropped instead of reading an invalid index.
            int pos = getBindingAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            String id = listMyResto.get(pos).id;
            String nama = listMyResto.get(pos).name;
            // The two checks are independent, so a context that is neither host ignores the tap.
            // The id and name come straight from the model's public fields.
            if(ctx instanceof SpeedRestoHome) {
                ((SpeedRestoHome) ctx).reviewMenu(id,nama);
            }
            if(ctx instanceof FavoritesMain) {
                Log.e("instance of","FavoritesMain");
                ((FavoritesMain) ctx).openMenuResto(id,nama);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // The dismiss listener below clears this tint. It runs whether the popup closes after
            // a choice or after a tap outside it.
            itemView.setBackgroundColor(ctx.getResources().getColor(R.color.color_cardview_report));
            // The wrapper applies the CustomPopupSResto style to this popup only, leaving the
            // host's theme unchanged.
            ContextThemeWrapper ctw = new ContextThemeWrapper( this.ctx, R.style.CustomPopupSResto);
            PopupMenu popup = new PopupMenu(ctw, text_resto_name);
            popup.inflate(R.menu.menu_delete);
            // Force the popup to show the menu icons via its internal helper
            try {
                // "mPopup" and "setForceShowIcon" are non-public members of the platform
                // PopupMenu. If either is missing, the catch logs it and the popup still shows,
                // without icons.
                Field field = popup.getClass().getDeclaredField("mPopup");
                field.setAccessible(true);
                Object menuPopupHelper = field.get(popup);
                Class<?> classPopupHelper = menuPopupHelper.getClass();
                Method setForceIcons = classPopupHelper.getDeclaredMethod(
                        "setForceShowIcon", boolean.class);
                setForceIcons.invoke(menuPopupHelper, true);
            } catch (Exception e) {
                Log.w("ERROR", "error forcing menu icons to show", e);
            }
            // Sets white rather than restoring the card's earlier background, so every long press
            // leaves the card white.
            popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {
                    itemView.setBackgroundColor(ctx.getResources().getColor(R.color.white));
                }
            });
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // The host (SpeedRestoHome or FavoritesMain) deletes. The position is read when
                    // the item is chosen, not when the long press happened.
                    if (getBindingAdapterPosition() == RecyclerView.NO_POSITION) return true;
                    // Any host other than FavoritesMain is cast to SpeedRestoHome, so choosing
                    // delete elsewhere fails. Other menu ids do nothing, and returning true marks
                    // the click as handled.
                    if (item.getItemId() == R.id.delete && ctx instanceof FavoritesMain) {
                        ((FavoritesMain) ctx).deleteResto(listMyResto.get(getBindingAdapterPosition()));
                    } else if (item.getItemId() == R.id.delete) {
                        ((SpeedRestoHome) ctx).deleteResto(listMyResto.get(getBindingAdapterPosition()));
                    }
                    return true;
                }
            });
            popup.show();
            return true;
        }
    }
    public MyRestoAdapter(Context context, List<UserModel> listMyResto) {
        mContext = context;
        this.listMyResto = listMyResto;
    }
    @NotNull
    @Override
    public MenuViewHolder onCreateViewHolder( @NotNull ViewGroup parent, int viewType) {
        final View view;
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_view_my_resto, parent, false);

        return new MenuViewHolder(view, mContext, listMyResto);
    }
    @Override
    public void onBindViewHolder(final MenuViewHolder holder, final int position) {
        holder.text_resto_name.setText(listMyResto.get(position).name);
        holder.text_resto_address.setText(listMyResto.get(position).address);
        holder.text_resto_phone.setText(listMyResto.get(position).phone);

        // A disc below 1, such as 0, hides the badge; otherwise the value is shown with a percent
        // sign appended. Both branches set visibility because holders are recycled.
        if (listMyResto.get(position).disc < 1) {
            holder.layoutForDiscView.setVisibility(View.GONE);
        } else {
            holder.layoutForDiscView.setVisibility(View.VISIBLE);
            String forDisc = listMyResto.get(position).disc + "%";
            holder.tvForDiscView.setText(forDisc);

        }

        // clear cancels any Glide request still running on this recycled ImageView, so a late
        // photo from an earlier item cannot replace the default image.
        if(listMyResto.get(position).pathPhoto.equals("default.jpg")) {
            Glide.with(mContext).clear(holder.img_resto_photo);
            holder.img_resto_photo.setImageResource(R.drawable.default_photo_resto);
            holder.progressBar.setVisibility(View.GONE);
        }else{
            // The spinner is shown before the load, and either listener callback hides it.
            // Returning false lets Glide still set the photo or the error image.
            holder.progressBar.setVisibility(View.VISIBLE);

            Glide.with(mContext)
                    .load(Server.URL_PATH_PHOTO_RESTO + listMyResto.get(position).pathPhoto)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .error(R.drawable.default_photo_resto)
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
                    .into(holder.img_resto_photo);
            Glide.with(mContext)
                    .load(Server.URL_PATH_PHOTO_RESTO + listMyResto.get(position).pathPhoto)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .error(R.drawable.default_photo_resto)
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
                    .into(holder.img_resto_photo);
        }

        // Runs on every bind, so a card fades in again whenever it is rebound after a data change.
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
    private void setFadeAnimation(View view) {
        // Fades from fully transparent to fully opaque over FADE_DURATION. startAnimation replaces
        // any fade still running on the view.
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(FADE_DURATION);
        view.startAnimation(anim);
    }



}
