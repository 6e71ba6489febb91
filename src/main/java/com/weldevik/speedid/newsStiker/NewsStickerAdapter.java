/*
 * Binds NotifModel entries to RecyclerView rows. While allowLoading is true, one extra spinner row
 * follows them at index notifList.size(). That flag drives both getItemCount and getItemViewType,
 * and onCreateViewHolder picks the card or spinner layout from the view type. onBindViewHolder
 * fills each card with the launcher icon, a formatted date, a status color, the title and the
 * message. The adapter keeps the caller's list reference, so items added to it appear only after
 * something calls notifyDataSetChanged.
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

public class NewsStickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<NotifModel> notifList;
    private final Context context;
    /**
     * Starts true, so a new adapter shows the spinner row until it is switched off.
     */
    private boolean allowLoading = true;
    NewsStickerAdapter(List<NotifModel> notifList, Context context) {
        this.notifList = notifList;
        this.context = context;

    }

    /**
     * The flag changes and rows refresh only while it is still true. Once it is false, every later
     * call does nothing, including setAllowLoading(true), so the spinner row cannot come back.
     */
    void setAllowLoading(boolean allowLoading) {
        if (this.allowLoading) {
            this.allowLoading = allowLoading;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // 0 = trailing loading row, 1 = notification item
        if (allowLoading && position == notifList.size()) {
            // Example: with 3 notifications and loading allowed there are 4 rows, and only
            // position 3 gets type 0.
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
        // Type 1 gets the notification card layout, and any other type gets the spinner layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_notif, parent, false);
            return new ViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_adapter, parent, false);
        return new ViewLoading(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = ((ViewHolder) holder);

            // position is always below notifList.size() here, because the trailing row is bound as
            // a ViewLoading.
            NotifModel model = notifList.get(position);

            viewHolder.ivAppLogo.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_launcher));

            String appName = "SpeedID  " + getDate(model.date);
            viewHolder.tvAppName.setText(appName);
            // Status 0 gives a light grey card, and any other value gives the primary color.
            if (model.status == 0) {
                viewHolder.cvContainer.setCardBackgroundColor(context.getResources().getColor(R.color.ultraLighttGrey));
            } else {
                viewHolder.cvContainer.setCardBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            }

            viewHolder.tvTitle.setText(model.title);
            viewHolder.tvDes.setText(model.message);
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
     * Looks up the card's views once per inflated row, so binding does not search the layout
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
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
     * Turns "dd-MM-yyyy HH:mm:ss" into "dd MMM yyyy (HH:mm)". For example, "05-03-2021 02:15:30"
     * becomes "05 Mar 2021 (02:15)", with the month name taken from the default locale.
     */
    private String getDate(String date) {

        // Both formatters are created on every call and use the default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        SimpleDateFormat format2 = new SimpleDateFormat("dd MMM yyyy (HH:mm)");

        // Starts as the current time, so a date that fails to parse shows as now.
        Date date1 = new Date();
        try {
            date1 = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return format2.format(date1);
    }

}
