/*
 * Binds NotifModel items to cards in a RecyclerView, with an optional loading row at the end. The
 * list is shared with the activity, which appends to it. While allowLoading is true, one extra
 * position is reported and rendered as a spinner with view type 0; real items use type 1.
 */
package com.weldevik.speedid;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NewsStickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private boolean allowLoading = true;
    private final List<NotifModel> notifList;
    private final Context context;

    NewsStickerAdapter(List<NotifModel> notifList, Context context){
        this.notifList = notifList;
        this.context = context;
    }

    /**
     * One-way switch: the assignment happens only while the current value is true. Example: true
     * then false notifies and removes the loader; a later call with true is ignored, with no
     * assignment and no notify.
     */
    void setAllowLoading(boolean allowLoading){
        if (this.allowLoading){
            this.allowLoading = allowLoading;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The extra position is the index equal to the list size. With 10 items, position 10 is
        // the loader.
        if (allowLoading && position == notifList.size()){
            return 0;
        }else {
            return 1;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_notif, parent, false);
            return new ViewHolder(view);

        }else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_adapter, parent, false);
            return new ViewLoading(view);

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            final ViewHolder vh = (ViewHolder) holder;

            NotifModel n = notifList.get(position);


            vh.ivAppLogo.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_launcher));

            // The header text is "SpeedID" followed by the date, reformatted by getDate.
            String app = "SpeedID "+" "+getDate(n.date);
            Log.e("get date", n.date);
            vh.tvAppName.setText(app);

            // Status 0 gets the light grey card; any other status gets the primary colour.
            if (n.status == 0){
                vh.cvContainer.setCardBackgroundColor(context.getResources().getColor(R.color.ultraLighttGrey));
            }else {
                vh.cvContainer.setCardBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            }

            vh.tvTitle.setText(n.title);
            vh.tvDes.setText(n.message);


        }else {
            final ViewLoading vh = (ViewLoading) holder;
            vh.loader.setVisibility(View.VISIBLE);

        }

    }

    static class ViewLoading extends RecyclerView.ViewHolder{
        ProgressBar loader;
        ViewLoading(View v){
            super(v);
            loader = (ProgressBar) v.findViewById(R.id.loader);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final CardView cvContainer;
        final TextView tvTitle;
        final TextView tvDes;
        final ImageView ivAppLogo;
        final TextView tvAppName;

        ViewHolder(View v) {
            super(v);

            v.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            cvContainer = (CardView) v.findViewById(R.id.container_card);
            tvTitle = (TextView) v.findViewById(R.id.tv_title);
            tvDes = (TextView) v.findViewById(R.id.tv_message);
            ivAppLogo = (ImageView) v.findViewById(R.id.iv_app);
            tvAppName = (TextView) v.findViewById(R.id.tv_app_name);



        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the loading row while loading is allowed.
        if (allowLoading) {
            return notifList.size() + 1;
        }else {
            return notifList.size();
        }
    }


    /**
     * Reformats "dd-MM-yyyy HH:mm:ss" as "dd MMM yyyy (HH:mm)". Unparseable input falls back to
     * the current time. Month names follow the default locale.
     */
    private String getDate(String input){

        SimpleDateFormat sdfDateTime = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        SimpleDateFormat newDateTime = new SimpleDateFormat("dd MMM yyyy (HH:mm)");
        Date d_dateTime = new Date();
        try {
            d_dateTime = sdfDateTime.parse(input);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newDateTime.format(d_dateTime);
    }

}
