/*
 * Binds a list of counters into cards that show the name, the person, an initial badge, the
 * rating, a logo and optional WhatsApp, review and paid icons. Tapping a card passes its counter
 * to the hosting SpeedQCounterMain to start a booking, so the adapter's context must be that
 * activity.
 */
package com.weldevik.speedid.speedQ.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.weldevik.speedid.R;
import com.weldevik.speedid.speedQ.SpeedQCounterMain;
import com.weldevik.speedid.utils.Misc;
import com.weldevik.speedid.utils.WhatsappMessage;
import com.bumptech.glide.Glide;

import java.util.List;

public class CounterAdapter2 extends RecyclerView.Adapter<CounterAdapter2.ViewHolder> {

    final String siteName, id_site;
    private final List<CounterObject> counterList;
    private final Context context;

    public CounterAdapter2(List<CounterObject> counterList,
                           Context context,
                           String id, String siteName) {
        this.siteName = siteName;
        this.id_site = id;
        this.counterList = counterList;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.speedq_spot_adapter2, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final CounterObject counterObject = counterList.get(position);

        holder.txtNamaSpot.setText(counterObject.getNama());
        holder.txtPersonName.setText(counterObject.getPerson());
        // A new random colour is picked and stored on the object at every bind, so a row's badge
        // colour can change each time it scrolls back into view.
        counterObject.COLOR = Misc.getRandomSoftColor();
        holder.tvInitial.setBackgroundColor(counterObject.COLOR);
        // The badge shows the person's first character in upper case; an empty person name makes
        // substring throw.
        holder.tvInitial.setText(counterObject.getPerson().substring(0,1).toUpperCase());
        holder.tvRating.setText(counterObject.getRating());
        String counterUrl = counterObject.getLogo();
        Log.e("_url", counterUrl);
        // Glide loads the logo URL into the image view, cropped to fill it, without blocking the
        // bind.
        Glide.with(context)
                .load(counterUrl)
                .centerCrop()
                .into(holder.ivLogo);

        // An empty WhatsApp number hides the icon; a null one would throw on equals.
        if (!counterObject.getWA().equals("")) {
            holder.ivWA.setVisibility(View.VISIBLE);
            holder.ivWA.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens messaging to the counter's number with an empty prefilled message.
                    WhatsappMessage whatsappMsg = new WhatsappMessage(context);

                    String msg = "";
                    whatsappMsg.doMessaging(
                            counterObject.getWA(),
                            msg);
                }
            });
        } else {
            holder.ivWA.setVisibility(View.GONE);
        }

        // The review and paid icons follow the object's flags on every bind, so a recycled row
        // never keeps a previous row's icons.
        holder.ivReview.setVisibility(counterObject.STATUS_REVIEW ? View.VISIBLE : View.GONE);
        holder.ivPaid.setVisibility(counterObject.STATUS_PAID ? View.VISIBLE : View.GONE);
    }


    // menyatakan jumlah objek pada array nya.
    @Override
    public int getItemCount() {
        return counterList.size();
    }

    // class untuk membuat list row nya.
    class ViewHolder extends RecyclerView.ViewHolder {
        // TextView untuk nama spot
        TextView txtNamaSpot, txtPersonName, txtDescription;

        ImageView ivLogo, ivWA, ivReview, ivPaid;

        RelativeLayout rlCounterImage;
        TextView tvInitial, tvRating;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.ivLogo = itemView.findViewById(R.id.iv_logo);
            this.txtNamaSpot = itemView.findViewById(R.id.txtNamaSpot);
            this.txtPersonName = itemView.findViewById(R.id.txtPersonName);
            this.txtDescription = itemView.findViewById(R.id.txtDescription);
            this.tvInitial = itemView.findViewById(R.id.tv_counter_initial);
            this.rlCounterImage = itemView.findViewById(R.id.iv_container);

            // The click reads the bound position when tapped and casts the context to
            // SpeedQCounterMain, which throws if the adapter was built with another context.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int pos = getBindingAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    CounterObject item = counterList.get(pos);
                    ((SpeedQCounterMain) context).startBooking(item);
                }
            });
            this.ivWA = itemView.findViewById(R.id.iv_wa);
            this.tvRating = itemView.findViewById(R.id.tv_rating);
            this.ivReview = itemView.findViewById(R.id.iv_review);
            this.ivPaid = itemView.findViewById(R.id.iv_paid);
        }
    }
}
