/*
 * Shows ReportModel cards in a RecyclerView, with an optional loading row appended after the last
 * card while allowLoading is true. View type 1 is a card and view type 0 is the loading row.
 * getItemCount and getItemViewType both depend on allowLoading, so changing it goes through
 * setAllowLoading, which refreshes the whole list. Tapping a card or its like area casts the
 * context to MainReport and calls openDetail or like, so the adapter must be created with a
 * MainReport context. The like handler first updates the model in the list and the visible row,
 * and only then calls like.
 */
package com.weldevik.speedid.speedReport.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.weldevik.speedid.R;
import com.weldevik.speedid.speedReport.model.ReportModel;
import com.weldevik.speedid.speedReport.ui.MainReport;
import com.bumptech.glide.Glide;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressWarnings("deprecation")
public class ReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows are read from this list at bind and click time, and the like handler changes its models
     * in place.
     */
    private final List<ReportModel> artikels ;
    private final Context context ;
    public ReportAdapter(List<ReportModel> artikels, Context context){
        this.artikels = artikels;
        this.context = context;
    }

    /**
     * Starts as true, so the loading row is present from the first layout.
     */
    boolean allowLoading = true;
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Only acts while loading is still allowed. After a call with false, later calls do nothing,
     * so the loading row cannot come back. A call with true while it is already true still
     * refreshes the whole list.
     */
    public void setAllowLoading(boolean allowLoading) {
        if( this.allowLoading ) {
            this.allowLoading = allowLoading;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 10 reports, position 10 is the loading row (type 0) and positions 0 to 9 are cards
        // (type 1).
        if( allowLoading ) {
            return position == artikels.size() ? 0 : 1;
        } else {
            return 1;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type other than 1 gets the loading layout.
        if( viewType == 1 ) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sreport_report_adapter,parent,false);
            return new ViewHolder(view);
        }
        View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_adapter,parent,false);
        return new ViewLoading(view1);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            ViewHolder vh = (ViewHolder) holder;
            ReportModel artikel = artikels.get(position);

            vh.tvTitle.setText(artikel.title);
            vh.tvDate.setText(convertDate(artikel.date));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The description is percent-decoded first and then parsed as HTML. API 24 and
                // later use compact mode, and older versions use the one-argument form.
                vh.tvDes.setText(Html.fromHtml(Uri.decode(artikel.des),Html.FROM_HTML_MODE_COMPACT));
            } else {
                vh.tvDes.setText(Html.fromHtml(Uri.decode(artikel.des)));
            }

            String status = artikel.statusName;
            // Only this one status text is reworded, and every other status is shown as received.
            if(status.equals("Not Yet Respons")){
                status = "Not yet responded";
            }

            vh.tvStatus.setText(status);
            vh.tvLoc.setText(artikel.adrress);
            vh.tvName.setText(artikel.fromName);

            vh.tvRating.setText(artikel.rating);
            // Only "1" shows the filled heart, and any other value shows the outline.
            if (artikel.isLike.equals("1")) {
                vh.ivLike.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_heart_liked));
            } else {
                vh.ivLike.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_heart_black));
            }

            // like must be an integer string. 0 shows "Like", 1 shows "1 Like" and 5 shows "5
            // Likes", while a negative count matches no branch and leaves the label unchanged.
            if (Integer.parseInt(artikel.like) == 0) {
                vh.tvLike.setText("Like");
            } else if (Integer.parseInt(artikel.like) == 1){
                vh.tvLike.setText(artikel.like + " Like");
            }else if(Integer.parseInt(artikel.like) > 1){
                vh.tvLike.setText(artikel.like + " Likes");
            }

            // 2 or more uses the plural, so 0 and 1 give "0 Read" and "1 Read", and 3 gives "3
            // Reads".
            if(Integer.parseInt(artikel.read) > 1){
                vh.tvRead.setText(artikel.read + " Reads");
            }else {
                vh.tvRead.setText(artikel.read + " Read");
            }

            // An empty or "0" rating hides the stars, and any other value must parse as a float.
            // tvRating above shows the raw text either way.
            if(artikel.rating.equals("") || artikel.rating.equals("0")){
                vh.ratingSite.setVisibility(View.GONE);
            }else {
                vh.ratingSite.setVisibility(View.VISIBLE);
                vh.ratingSite.setRating(Float.parseFloat(artikel.rating));
            }

            // The literal text "null" is treated like an empty string, and both hide the image.
            if(artikel.img1.equals("") || artikel.img1.equals("null")){
                vh.vp.setVisibility(View.GONE);
            }else {
                vh.vp.setVisibility(View.VISIBLE);
                String photo = artikel.img1;
                Glide.with(context)
                        .load(photo)
                        .centerCrop()
                        .into(vh.vp);
            }

            // The poster's picture is loaded on every bind, with no empty check.
            Glide.with(context)
                    .load(artikel.fromImg)
                    .centerCrop()
                    .into(vh.ivProfile);

        } else if( holder instanceof ViewLoading){
            ViewLoading vl = (ViewLoading) holder;
            // The progress bar is made visible each time the loading row is bound.
            vl.pb.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private String convertDate(String date){
        // The input is day-month-year with 24-hour time, e.g. "dd-MM-yyyy HH:mm:ss", and the
        // output is like "dd MMM yyyy (HH:mm)" with the month name in the default locale.
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        SimpleDateFormat date2String = new SimpleDateFormat("dd MMM yyyy (HH:mm)");
        try {
            // parse reads from the start of the text and ignores anything after the match. The
            // format is lenient by default, so out-of-range fields such as day 32 roll over
            // instead of failing.
            Date date3 = format.parse(date);
            date = date2String.format(date3);
        } catch (ParseException e) {
            // unparsable dates are shown as received
        }

        return date;
    }

    @Override
    public int getItemCount() {
        // The loading row adds one item, so 10 reports give 11 items.
        if( allowLoading )
            return artikels.size() + 1;
        else
            return artikels.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llLike;
        ImageView vp;
        ImageView ivProfile;
        TextView tvTitle, tvName, tvDate,tvDes,tvLoc,tvStatus,tvRating;
        RatingBar ratingSite;
        ImageView ivLike;
        TextView tvLike,tvRead;
        ViewHolder(View v){
            super(v);
            // Tapping anywhere on the card opens the detail for the report at the holder's current
            // position. NO_POSITION occurs while the layout is changing, and the tap is then
            // ignored.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        int pos = getBindingAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION) return;
                        ((MainReport)context).openDetail(artikels.get(pos),pos);
                }
            });

            llLike = v.findViewById(R.id.llLike);
            vp = v.findViewById(R.id.iv);
            ivProfile = v.findViewById(R.id.iv_profile);
            tvTitle = v.findViewById(R.id.tv_title);
            tvName = v.findViewById(R.id.tv_name);
            tvDate = v.findViewById(R.id.tv_date);
            tvDes = v.findViewById(R.id.tv_des);
            tvLoc = v.findViewById(R.id.tv_loc);
            tvStatus = v.findViewById(R.id.tv_status);
            tvRating = v.findViewById(R.id.tv_rating);
            ratingSite = v.findViewById(R.id.ratingSite);
            ivLike = v.findViewById(R.id.iv_like);
            tvLike = v.findViewById(R.id.tv_like);
            tvRead = v.findViewById(R.id.tv_seen);

            // A tap toggles the like state. The model's isLike and like fields are updated
            // together with the heart icon and label, and only after that is MainReport.like
            // called with the changed model.
            llLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getBindingAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // Only "0" counts as not liked here, so any other value is treated as liked
                    // and is unliked by the tap.
                    if (artikels.get(getBindingAdapterPosition()).isLike.equals("0")) {
                        ivLike.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_heart_liked));
                        artikels.get(getBindingAdapterPosition()).isLike = "1";
                        // This label is always singular, so a count of 4 becomes "5 Like".
                        tvLike.setText((Integer.parseInt(artikels.get(getBindingAdapterPosition()).like) + 1) + " Like");
                        artikels.get(getBindingAdapterPosition()).like = String.valueOf(Integer.parseInt(artikels.get(getBindingAdapterPosition()).like) + 1);
                    } else {
                        ivLike.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_heart_black));
                        artikels.get(getBindingAdapterPosition()).isLike = "0";
                        // Unliking from 1 shows "Like", and unliking from 3 shows "2 Like". The
                        // stored count is lowered by one in either case.
                        if ((Integer.parseInt(artikels.get(getBindingAdapterPosition()).like) - 1) <= 0) {
                            tvLike.setText("Like");
                        } else {
                            tvLike.setText((Integer.parseInt(artikels.get(getBindingAdapterPosition()).like) - 1) + " Like");
                        }
                        artikels.get(getBindingAdapterPosition()).like = String.valueOf(Integer.parseInt(artikels.get(getBindingAdapterPosition()).like) - 1);
                    }
                    ((MainReport)context).like(artikels.get(getBindingAdapterPosition()));
                }
            });
        }
    }

    /**
     * Holds only the progress bar of the loading row.
     */
    static class ViewLoading extends RecyclerView.ViewHolder{
        ProgressBar pb;
        ViewLoading(View v) {
            super(v);
            pb = v.findViewById(R.id.loader);
        }
    }
}
