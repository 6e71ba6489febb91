/*
 * Shows a list of notification models in a RecyclerView, with an optional spinner row after the
 * last item while more data may still load. getItemCount adds that extra row, getItemViewType
 * marks it as type 0, onCreateViewHolder inflates a card or a loading layout by type, and
 * onBindViewHolder fills the card from the model at that position. The list is held by reference,
 * so the caller changes it and then notifies the adapter. A callable card hands its click to the
 * hosting NotifActivity, so the adapter's context must be that activity.
 */
package com.weldevik.speedid;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NotifAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Same list instance the caller passed in, not a copy, so additions by the caller appear here
     * once the adapter is notified.
     */
    private final List<NotifActivity.NotifModel> notifList;
    /**
     * While true, one spinner row is appended after the last model and counted by getItemCount.
     */
    private      boolean                         allowLoading = true;
    private final Context                        context;

    NotifAdapter(List<NotifActivity.NotifModel> dataList, Context c) {
        notifList = dataList;
        context = c;
    }

    /**
     * Acts only while loading is still allowed, so once set to false the footer stays off and
     * later calls, even with true, are ignored. A call with true while already true still forces a
     * full refresh.
     */
    void setAllowLoading(boolean allowLoading) {
        if (this.allowLoading) {
            this.allowLoading = allowLoading;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 items and loading allowed, positions 0 to 2 are type 1 and position 3 is type 0.
        // With loading off, every position is type 1.
        return allowLoading && position == notifList.size() ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        // Type 1 gets a notification card, and any other type gets the loading row.
        if (viewType == 1) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_notif, parent, false);
            return new ViewHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.loading_adapter, parent, false);
            return new ViewLoading(v);
        }

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {

        // Dispatches on the holder class rather than the view type. This gives the same result
        // because each type creates exactly one holder class.
        if (holder1 instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) holder1;
            final NotifActivity.NotifModel notif = notifList.get(position);

            String appStr;
            // Any appCode other than 2 gets the default label and launcher icon. Only 2 switches
            // both.
            if (notif.appCode != 2) {
                appStr = "SpeedID";
                holder.ivAppLogo.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_launcher));
            } else {
                appStr = "SpeedQ";
                holder.ivAppLogo.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_launcher_speedq));
            }
            // Builds the label as the app name, two spaces, then the date from getDate, e.g. a
            // label ending in "05 Mar 2021 (14:15)".
            String appStr2 =
                    appStr + "  " + getDate(notif.date);
            Log.e("get date", notif.date);

            holder.tvAppName.setText(appStr2);

            // Status 0 gives a light grey card, and any other status gives the primary color. Both
            // branches set a color, so a recycled card never keeps the previous row's background.
            if (notif.status == 0) {
                holder.cvContainer.setCardBackgroundColor(context.getResources()
                        .getColor(R.color.ultraLighttGrey));
            } else
                holder.cvContainer.setCardBackgroundColor(context.getResources()
                        .getColor(R.color.colorPrimary));

            holder.tvTitle.setText(notif.title);
            holder.tvDes.setText(notif.message);

            // Visibility is reset on every bind, so a recycled holder does not show the call row
            // for an item that cannot be called.
            holder.layCall.setVisibility(notif.callAble ? View.VISIBLE : View.GONE);
            if (notif.callAble) {
                holder.layCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((NotifActivity) context).callSpeedQ(notif.id);
                    }
                });
            }
        } else {
            ViewLoading holder = (ViewLoading) holder1;
            // The spinner is made visible on every bind of the footer row.
            holder.loader.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Adds the footer row only while loading is allowed, e.g. 3 models give 4 rows, or 3 once
        // loading is off.
        return allowLoading ? notifList.size() + 1 : notifList.size();
    }

    /**
     * Looks up the card's child views once per inflation, so binding does not repeat findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView     tvTitle;
        final TextView     tvDes;
        final ImageView    ivAppLogo;
        final TextView     tvAppName;
        final CardView     cvContainer;
        LinearLayout layCall;

        ViewHolder(View itemView) {
            super(itemView);
            cvContainer = itemView.findViewById(R.id.container_card);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvDes = itemView.findViewById(R.id.tv_message);
            ivAppLogo = itemView.findViewById(R.id.iv_app);
            tvAppName = itemView.findViewById(R.id.tv_app_name);
            layCall = itemView.findViewById(R.id.lay_call);
        }

    }

    static class ViewLoading extends RecyclerView.ViewHolder {

        ProgressBar loader;

        ViewLoading(View v) {
            super(v);

            loader = v.findViewById(R.id.loader);
        }
    }

    /**
     * Reformats "dd-MM-yyyy HH:mm:ss" as "dd MMM yyyy (HH:mm)" in the default locale. For example,
     * "05-03-2021 14:15:30" becomes "05 Mar 2021 (14:15)". Only ParseException is caught. On a
     * parse failure the current time is shown instead.
     */
    private String getDate(String inputDate) {
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        SimpleDateFormat selectedFormat = new SimpleDateFormat("dd MMM yyyy (HH:mm)");
        Date date = new Date();
        try {
            date = format.parse(inputDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return selectedFormat.format(date);
    }
}
