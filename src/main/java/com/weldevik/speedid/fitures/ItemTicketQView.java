/*
 * Turns a list of TicketObject entries into RecyclerView cards built from fiture_ticket_item.
 * onCreateViewHolder inflates a card, and the ViewHolder records the layout's original colors and
 * info text. onBindViewHolder puts those defaults back, then changes them to match the ticket's
 * status string and its REVIEWED and PAID flags. Tapping a card whose REVIEWED and PAID are both
 * non-zero casts the adapter's Context to TicketList and calls confirmationCurrentTicket, so that
 * Context must be a TicketList.
 */
package com.weldevik.speedid.fitures;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.weldevik.speedid.R;
import com.weldevik.speedid.speedQ.adapter.TicketObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class ItemTicketQView extends RecyclerView.Adapter<ItemTicketQView.ViewHolder> {

    /**
     * Used for resource colors and for Glide. Tapping a reviewed, paid card casts it to
     * TicketList.
     */
    private final Context context;
    private final List<TicketObject> listTickets;

    public ItemTicketQView(List<TicketObject> listTickets, Context context) {
        this.context = context;
        this.listTickets = listTickets;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;
        view = inflater.inflate(R.layout.fiture_ticket_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final TicketObject item = listTickets.get(position);
        holder.tvCounterInitial.setText(item.getInitial());
        // Statuses "3" and "4" grey the queue number, and every other status restores the saved
        // default. A recycled holder may still carry grey from an earlier ticket, so the default
        // has to be set again.
        if (item.getStatus().equals("4") || item.getStatus().equals("3")) {
            holder.txtNoAntre.setTextColor(context.getResources().getColor(R.color.greydark));
        } else {
            holder.txtNoAntre.setTextColor(holder.defaultNoAntreColor);
        }

        holder.txtSpotTime.setText(item.getNamaSpot());
        // The queue label joins the initial and the number as text, so an initial "A" and a number
        // "12" give "A12".
        holder.txtNoAntre.setText(item.getInitial() + item.getNoAntre());
        holder.txtSite.setText(item.getNamaSite());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        String imageUrl = item.getImg1();
        // Loads img1 centre-cropped into the gallery image and caches the transformed result on
        // disk.
        Glide.with(this.context)
                .load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .centerCrop()
                .into(holder.ivGallery);

        // "1" prompts check-out, "2" uses light orange, and "3" to "6" use grey. "0" prompts
        // check-in only when there is no delay. Any other status leaves the card's background as it
        // was.
        holder.txtInfo.setText(holder.defaultInfoText);
        // The info text and color are reset on every bind because the branches below change them
        // for only some tickets. Without this, a recycled card could keep "UNPAID" or "Tap to
        // Check Out" from an earlier ticket.
        holder.txtInfo.setTextColor(holder.defaultInfoColor);
        if (item.getStatus().equals("1")) {
            holder.txtInfo.setText("Tap to Check Out");
            holder.cardAntre.setCardBackgroundColor(context.getResources().getColor(R.color.orangePrimaryLightest));
        } else if (item.getStatus().equals("2")) {
            holder.cardAntre.setCardBackgroundColor(context.getResources().getColor(R.color.orangePrimaryLight));
        } else if (item.getStatus().equals("3")) {
            holder.cardAntre.setCardBackgroundColor(context.getResources().getColor(R.color.whitegrey));
        } else if (item.getStatus().equals("4")) {
            holder.cardAntre.setCardBackgroundColor(context.getResources().getColor(R.color.whitegrey));
        } else if (item.getStatus().equals("5")) {
            holder.cardAntre.setCardBackgroundColor(context.getResources().getColor(R.color.whitegrey));
        } else if (item.getStatus().equals("6")) {
            holder.cardAntre.setCardBackgroundColor(context.getResources().getColor(R.color.whitegrey));
        } else {
            if (!item.getDelaySts() && item.getStatus().equals("0")) {
                holder.txtInfo.setText("Tap to Check In");
                holder.cardAntre.setCardBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            }
        }


        // REVIEWED is checked before PAID, so a ticket that is both unreviewed and unpaid shows
        // "UNREVIEWED". Either label replaces the check-in or check-out prompt set above but keeps
        // the card's background.
        if (item.REVIEWED == 0) {
            holder.txtInfo.setText("UNREVIEWED");
            holder.txtInfo.setTextColor(context.getResources().getColor(R.color.red));
        } else if (item.PAID == 0) {
            holder.txtInfo.setText("UNPAID");
            holder.txtInfo.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            // The card gets a click listener only in this branch, when REVIEWED and PAID are both
            // non-zero.
            holder.cardAntre.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((TicketList) context).confirmationCurrentTicket(item);

                }
            });
        }


    }

    /**
     * Looks up the child views once. It also reads the txtNoAntre color, the txtInfo color and the
     * txtInfo text straight from the freshly inflated layout, before any bind changes them, so
     * they can act as the defaults to restore.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView tvCounterInitial;
        final CardView cardAntre;
        final ImageView ivGallery;
        final TextView txtNoAntre, txtSpotTime, txtSite, txtInfo;
        final ColorStateList defaultNoAntreColor, defaultInfoColor;
        final CharSequence defaultInfoText;

        ViewHolder(View itemView) {
            super(itemView);
            tvCounterInitial = itemView.findViewById(R.id.tv_counter_initial);
            cardAntre = itemView.findViewById(R.id.cardAntre);
            ivGallery = itemView.findViewById(R.id.iv_gallery);
            txtNoAntre = itemView.findViewById(R.id.txtNoAntre);
            // The field named txtSpotTime refers to the txtSpotName view and shows getNamaSpot.
            txtSpotTime = itemView.findViewById(R.id.txtSpotName);
            txtSite = itemView.findViewById(R.id.txtSite);
            txtInfo = itemView.findViewById(R.id.txinfo);
            defaultNoAntreColor = txtNoAntre.getTextColors();
            defaultInfoColor = txtInfo.getTextColors();
            defaultInfoText = txtInfo.getText();
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Returns the base value, so every item shares one view type and the single card layout.
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return listTickets.size();
    }


}
