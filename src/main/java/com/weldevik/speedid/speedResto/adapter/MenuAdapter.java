/*
 * Shows MenuModel items as cards in a RecyclerView and sends taps to the hosting CustomerMenuResto
 * activity. The type chosen at construction sets the layout and photo size in the adapter and the
 * click behaviour in each holder. Type 1 offers an add-to-cart button and a quantity popup, type 2
 * hides the button and opens a detail view, and other values only show the item. onBindViewHolder
 * fills price, promotion, availability and photo for each position, and resets every visual change
 * that a recycled holder may still carry. Holders share the adapter's list, so a click reads the
 * item at the holder's current position.
 */
package com.weldevik.speedid.speedResto.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.weldevik.speedid.R;
import com.weldevik.speedid.data.Server;
import com.weldevik.speedid.speedResto.CustomerMenuResto;
import com.weldevik.speedid.speedResto.model.MenuModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import org.jetbrains.annotations.NotNull;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder>
{
    public double width = 0;
    /**
     * Fixed for the adapter's life and handed to every holder. Values 1 and 2 pick the booking
     * layout and medium photos; any other value picks the plain layout and small photos.
     */
    public final int type;
    private final List<MenuModel> menuList;
    private final Context mContext;
    /**
     * German symbols group thousands with a dot and put decimals after a comma. An int price of
     * 25000 shows as 25.000, and 1234.5 would show as 1.234,5; trailing zero decimals are dropped.
     */
    private final DecimalFormat formatIdr = new DecimalFormat("#,###.##", new DecimalFormatSymbols(Locale.GERMAN));
    public static class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {

        final Context ctx;
        final List<MenuModel> menus;
        final CardView cv1;
        Button btAddToChart;
        final TextView text_menu_name;
        final TextView text_menu_price;
        final TextView text_menu_price_promo;
        final TextView text_menu_promo;
        final TextView text_menu_promo_date;
        final ImageView img_menu_photo;
        final ProgressBar progressBar;
        final int type;
        final Drawable defaultBackground;
        final Drawable.ConstantState defaultBackgroundState;
        MenuViewHolder(View v, Context c, List<MenuModel> m, int ty){
            super(v);
            // Captured before any listener can recolour the view. The ConstantState lets
            // onBindViewHolder build a fresh copy of the original background; when there is no
            // state, bind falls back to this drawable, or to null.
            defaultBackground = v.getBackground();
            defaultBackgroundState = defaultBackground == null ? null : defaultBackground.getConstantState();
            ctx = c;
            menus = m;
            type = ty;
            cv1 = (CardView) v.findViewById(R.id.cv);

            text_menu_name = (TextView) v.findViewById(R.id.text_menu_name);
            text_menu_price = (TextView) v.findViewById(R.id.text_menu_price);
            text_menu_price_promo = (TextView) v.findViewById(R.id.text_menu_price_promo);
            text_menu_promo = (TextView) v.findViewById(R.id.text_menu_promo);
            text_menu_promo_date = (TextView) v.findViewById(R.id.text_menu_promo_date);

            img_menu_photo = (ImageView) v.findViewById(R.id.img_menu_photo);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

            // Only types 1 and 2 look up btnAddCart, so for other types btAddToChart stays null
            // and is never touched. Type 1 routes button taps to onClick, and type 2 removes the
            // button from the layout.
            if(type==1) {
                btAddToChart = (Button) v.findViewById(R.id.btnAddCart);
                btAddToChart.setOnClickListener(this);
            }else if(type==2) {
                btAddToChart = (Button) v.findViewById(R.id.btnAddCart);
                btAddToChart.setVisibility(View.GONE);
            }
            cv1.setOnLongClickListener(this);
            img_menu_photo.setOnClickListener(this);
            cv1.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            String name,id,price,photo,statusPromo,datePromoEnd,promoId ;
            String promoPrice;
            int priceInt,promoPriceInt;
            // Every value is read from the shared list at the holder's current position. For types
            // 1 and 2 the context is cast to CustomerMenuResto without a check, so the adapter
            // must be hosted there.
            if(type==1) {
                id = String.valueOf(menus.get(getBindingAdapterPosition()).getMenuId());
                name = menus.get(getBindingAdapterPosition()).getName();
                price = String.valueOf(menus.get(getBindingAdapterPosition()).getPrice());
                photo = menus.get(getBindingAdapterPosition()).getPathPhoto();
                priceInt = menus.get(getBindingAdapterPosition()).getPrice();
                promoPriceInt = menus.get(getBindingAdapterPosition()).getPromoPrice();
                promoPrice = String.valueOf(menus.get(getBindingAdapterPosition()).getPromoPrice());
                statusPromo = menus.get(getBindingAdapterPosition()).getPromoStatus();
                datePromoEnd = menus.get(getBindingAdapterPosition()).getDatePromoEnd();
                promoId = menus.get(getBindingAdapterPosition()).getPromoId();
                // Status "U" blocks ordering with a short toast. Otherwise the prices go to the
                // popup both as strings and as ints, and the promo fields are passed whether or
                // not a promotion is active.
                if (menus.get(getBindingAdapterPosition()).getStatus().equals("U")) {
                    Toast.makeText(ctx, "This menu is unavailable.", Toast.LENGTH_SHORT).show();
                } else {
                    ((CustomerMenuResto) ctx).showPopUpQty(id, name, price, priceInt, photo, promoPriceInt, promoPrice, statusPromo, datePromoEnd,promoId);
                }
            }else if(type==2) {
                id = String.valueOf(menus.get(getBindingAdapterPosition()).getDescription());
                name = menus.get(getBindingAdapterPosition()).getName();
                photo = menus.get(getBindingAdapterPosition()).getPathPhoto();
                ((CustomerMenuResto) ctx).showDetail(name,photo,id);
            }
        }
        /**
         * The card stays highlighted until the holder is bound again, when onBindViewHolder restores
         * the original background. Returning true consumes the long press.
         */
        @Override
        public boolean onLongClick(View view) {
            Log.e("MenuAdapter", "onLongClick");
            // This solid colour replaces the card's original drawable, which is why the holder
            // keeps defaultBackgroundState.
            itemView.setBackgroundColor(ctx.getResources().getColor(R.color.color_cardview_report));
            return true;
        }
    }

    public MenuAdapter(Context context, List<MenuModel> models,int t) {
        mContext = context;
        type = t;
        menuList = models;
    }

    @NotNull
    @Override
    public MenuViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        final View view;
        // Types 1 and 2 share the booking layout. For those types it must contain btnAddCart,
        // because the holder attaches to that button unconditionally.
        if (type == 1 || type == 2) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sresto_item_booking, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sresto_item, parent, false);
        }

        return new MenuViewHolder(view, mContext, menuList,type);
    }

    @Override
    public void onBindViewHolder(final MenuViewHolder holder, final int position) {
        // Undoes a long-press tint left on a recycled view. newDrawable gives this view its own
        // background instance.
        holder.itemView.setBackground(holder.defaultBackgroundState != null
                ? holder.defaultBackgroundState.newDrawable(mContext.getResources()) : holder.defaultBackground);
        holder.text_menu_name.setText(menuList.get(position).getName());
        // Promo status "1" strikes through the regular price and shows the promo price, label and
        // validity text; any other value hides those three views. Both branches set the strike
        // flag explicitly, because a recycled TextView keeps the flags from its previous item.
        if(menuList.get(position).getPromoStatus().equals("1"))
        {
            holder.text_menu_price.setText(formatIdr.format(menuList.get(position).getPrice()));
            holder.text_menu_price.setPaintFlags(holder.text_menu_price.getPaintFlags()  | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.text_menu_price_promo.setText(formatIdr.format(menuList.get(position).getPromoPrice()));
            // Reads as "Valid: start - end (startTime - endTime)". Both dates are reformatted by
            // convertDateReportFilter, and the times are shown as the model holds them.
            String datePromo = "Valid: " + convertDateReportFilter(String.valueOf(menuList.get(position).getDatePromoStart()))
                    + " - "
                    + convertDateReportFilter(String.valueOf(menuList.get(position).getDatePromoEnd()))
                    + " ("
                    + menuList.get(position).getTimePromoStart()
                    + " - " + menuList.get(position).getTimePromoEnd()
                    + ")";
            holder.text_menu_promo_date.setText(datePromo);
            holder.text_menu_promo.setVisibility(View.VISIBLE);
            holder.text_menu_price_promo.setVisibility(View.VISIBLE);
            holder.text_menu_promo_date.setVisibility(View.VISIBLE);
        } else {
            holder.text_menu_price.setText(formatIdr.format(menuList.get(position).getPrice()));
            holder.text_menu_price.setPaintFlags(holder.text_menu_price.getPaintFlags()  &  (~Paint.STRIKE_THRU_TEXT_FLAG));
            holder.text_menu_promo.setVisibility(View.GONE);
            holder.text_menu_price_promo.setVisibility(View.GONE);
            holder.text_menu_promo_date.setVisibility(View.GONE);
        }
        // Masking with the inverted flag clears only the strike-through bit and keeps the other
        // paint flags.
        if (menuList.get(position).getStatus().equals("U")) {
            holder.text_menu_name.setPaintFlags(holder.text_menu_name.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.text_menu_name.setPaintFlags(holder.text_menu_name.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        }
        String mPathImage = Server.URL_PATH_PHOTO_MENU_S;
        if (type == 1 || type == 2) {
            mPathImage = Server.URL_PATH_PHOTO_MENU_M;
        }

        Log.e("photoUrl",mPathImage+menuList.get(position).getPathPhoto());
        // thumbnail(0.5f) first shows a half-size load of the same URL, and the default image
        // stands in while loading and after a failure. Both listener methods return false, so
        // Glide still places the drawable; they only hide the progress bar.
        Glide.with(mContext)
                .load(mPathImage+menuList.get(position).getPathPhoto())
                .thumbnail(0.5f)
                .placeholder(R.drawable.default_menu)
                .transition(DrawableTransitionOptions.withCrossFade())
                .error(R.drawable.default_menu)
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
        // Set on every bind, this replaces the card listener from the holder constructor. A tap on
        // the card body now only logs, while taps on the photo and the add button still reach the
        // holder's onClick.
        holder.cv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("MenuAdapter","yooo");
            }
        });
    }
    @Override
    public int getItemCount() {
        return menuList.size();
    }
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
    // Turns "yyyy-MM-dd ..." into "dd Mon yyyy"
    private String convertDateReportFilter(String dateFormatSql) {
        // Only the part before the first space is used, split on hyphens into year, month and day.
        // Input with fewer than two hyphens throws ArrayIndexOutOfBoundsException, and a
        // non-numeric month throws NumberFormatException.
        String[] words = dateFormatSql.split(" ");
        String[] onlyDate = words[0].split("-");
        String day = onlyDate[2];
        String month = onlyDate[1];
        String year = onlyDate[0];

        String month2, convertDate;
        // The numeric month picks a three-letter English name, while day and year keep their text,
        // so a day of 05 stays 05. For example, a month field of 03 parses to 3 and becomes Mar.
        int intMonth = Integer.parseInt(onlyDate[1]);


        switch (intMonth) {
            case 1:
                month2 = "Jan";
                break;
            case 2:
                month2 = "Feb";
                break;
            case 3:
                month2 = "Mar";
                break;
            case 4:
                month2 = "Apr";
                break;
            case 5:
                month2 = "May";
                break;
            case 6:
                month2 = "Jun";
                break;
            case 7:
                month2 = "Jul";
                break;
            case 8:
                month2 = "Aug";
                break;
            case 9:
                month2 = "Sep";
                break;
            case 10:
                month2 = "Oct";
                break;
            case 11:
                month2 = "Nov";
                break;
            case 12:
                month2 = "Dec";
                break;
            // A number outside 1 to 12, such as 13, keeps the month's original digits in the
            // output.
            default:
                month2 = month;
        }
        convertDate = day + " " + month2 + " " + year;
        return convertDate;
    }
}
