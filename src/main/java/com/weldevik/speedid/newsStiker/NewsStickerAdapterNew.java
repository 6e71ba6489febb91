/*
 * Binds NewsStickerNew's news items to RecyclerView rows, followed by a spinner row while
 * allowLoading is true. The view type selects between the news card layout and the spinner layout.
 * Binding fills each card with the launcher icon, a formatted date, a status color, the title and
 * the message. Tapping a card passes its adapter position to the hosting NewsStickerNew through
 * startNewsFrom, so the context given to the constructor must be that activity.
 */
package com.weldevik.speedid.newsStiker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.weldevik.speedid.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NewsStickerAdapterNew extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<NewsStickerNew.NewsTickerModel> notifList;
    private final Context context;
    /**
     * Starts true, so the spinner row is present from construction until the first
     * setAllowLoading(false).
     */
    private boolean allowLoading = true;
    NewsStickerAdapterNew(List<NewsStickerNew.NewsTickerModel> notifList, Context context) {
        this.notifList = notifList;
        this.context = context;

    }

    /**
     * The spinner row can be switched on and off any number of times. NewsStickerNew turns it on
     * before each request and off after the reply. Each call rebinds every row, and that is also
     * how newly appended list items appear.
     */
    void setAllowLoading(boolean allowLoading) {
        this.allowLoading = allowLoading;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // 0 = trailing loading row, 1 = news item
        if (allowLoading && position == notifList.size()) {
            // Example: 10 items with loading allowed give 11 rows, and only position 10 is the
            // spinner.
            return 0;
        }
        return 1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.newsstiker_item, parent, false);
            return new ViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_adapter, parent, false);
        return new ViewLoading(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = ((ViewHolder) holder);

            // Only positions below notifList.size() reach here, since the trailing position is
            // bound as a ViewLoading.
            NewsStickerNew.NewsTickerModel model = notifList.get(position);

            viewHolder.ivAppLogo.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_launcher));

            String appName = "SpeedID  " + getDate(model.DATE);
            viewHolder.tvAppName.setText(appName);
            // STATUS is filled by optInt, so a missing status arrives as 0 and gets the light grey
            // card.
            if (model.STATUS == 0) {
                viewHolder.cvContainer.setCardBackgroundColor(context.getResources().getColor(R.color.ultraLighttGrey));
            } else {
                viewHolder.cvContainer.setCardBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            }

            viewHolder.tvTitle.setText(model.TITLE);
            viewHolder.tvDes.setText(model.MESSAGE);
        } else {
            ViewLoading viewHolder = ((ViewLoading) holder);
            viewHolder.loader.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return allowLoading ? notifList.size() + 1 : notifList.size();
    }

    /**
     * This is a non-static inner class because its click handler reads the outer adapter's context
     * field.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        final CardView cvContainer;
        final TextView tvTitle;
        final TextView tvDes;
        final TextView tvAppName;
        final ImageView ivAppLogo;

        ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not bind time. The cast below throws
                    // ClassCastException if the adapter was built with any other Context.
                    int position = getBindingAdapterPosition();
                    ((NewsStickerNew) context).startNewsFrom(position);
                }
            });
            cvContainer = ((CardView) itemView.findViewById(R.id.container_card));
            tvTitle = ((TextView) itemView.findViewById(R.id.tv_title));
            tvDes = ((TextView) itemView.findViewById(R.id.tv_message));
            ivAppLogo = ((ImageView) itemView.findViewById(R.id.iv_app));
            tvAppName = ((TextView) itemView.findViewById(R.id.tv_app_name));
        }
    }

    static class ViewLoading extends RecyclerView.ViewHolder {
        ProgressBar loader;

        ViewLoading(View itemView) {
            super(itemView);
            loader = itemView.findViewById(R.id.loader);
        }
    }

    /**
     * Turns "dd-MM-yyyy HH:mm:ss" into "dd MMM yyyy (HH:mm)". For example, "05-03-2021 14:15:30"
     * becomes "05 Mar 2021 (14:15)". If parsing fails, the current time is shown.
     */
    private String getDate(String date) {

        // New formatters are made on each call in the default locale and time zone, so the month
        // abbreviation follows the device language.
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        SimpleDateFormat format2 = new SimpleDateFormat("dd MMM yyyy (HH:mm)");

        // This value is replaced only when parsing succeeds.
        Date date1 = new Date();
        try {
            date1 = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return format2.format(date1);
    }

}
