/*
 * Feeds a RecyclerView with ticket records and picks a row layout for each ticket from its
 * TICKET_TYPE_DESIGN value. While isLoading is set, it adds one loading row after the list.
 * onCreateViewHolder maps each view type to a layout and holder: types 1 and 2 use
 * TicketHistoryViewHolderStyle1, type 3 uses TicketInvoiceStyleHolder, type 0 uses the nested
 * ViewHolder, and any other value gets ViewLoading. onBindViewHolder passes the two outside holder
 * kinds to their own bind method and fills the nested ViewHolder itself. The same list object goes
 * to every delegate holder, so all of them index it with the adapter position.
 */
package com.weldevik.speedid.speedQ.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.util.Log;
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
import com.weldevik.speedid.modul.LanguageManager;
import com.weldevik.speedid.speedQ.SpeedQTicketMain;
import com.weldevik.speedid.speedQ.UserHistoryRecord;
import com.weldevik.speedid.utils.time.StaticTime;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class TicketHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * This list is shared by reference with the holders built in onCreateViewHolder, so the
     * adapter and every delegate read the same tickets. Any change to it needs a notify call
     * before the next bind, or positions and item count disagree.
     */
    private final List<TicketObject> listTicket;
    /**
     * Read once when the adapter is built: true when LanguageManager reports "in", which picks the
     * Indonesian status labels. A language change made later is not seen until a new adapter is
     * created.
     */
    private final boolean isLangIndo;
    /**
     * When true, getItemCount reports one extra row and getItemViewType returns -1 for it, which
     * onCreateViewHolder turns into a ViewLoading row.
     */
    boolean isLoading = false;

    public TicketHistoryAdapter(List<TicketObject> list, Context context) {
        this.context = context;
        this.listTicket = list;
        isLangIndo = new LanguageManager(context).getLanguage().equals("in");
    }

    /**
     * notifyDataSetChanged is needed because the item count changes by one. For example, with 10
     * tickets, setLoading(true) makes the count 11 and position 10 becomes the loading row;
     * setLoading(false) removes it again.
     */
    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 inflates the style2 layout and type 2 the style1 layout, and
        // TicketHistoryViewHolderStyle1 binds both. Every id it looks up must exist in both
        // layouts, or those fields are null.
        if(viewType == 1){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.speedq_ticket_history_style2, parent, false);
            return new TicketHistoryViewHolderStyle1(context, v, listTicket);
        }else if(viewType == 2){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.speedq_ticket_history_style1, parent, false);
            return new TicketHistoryViewHolderStyle1(context, v, listTicket);
        }else if(viewType == 3){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.speedq_invoice01c, parent, false);
            return new TicketInvoiceStyleHolder(context, v, listTicket);
        }else if(viewType == 0){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.speedq_ticket_history_style0, parent, false);
            return new ViewHolder(v);
        }else {
            // Any type not handled above ends here, including the -1 that getItemViewType returns
            // for the loading row.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_adapter, parent, false);
            return new ViewLoading(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatch goes by the holder's class, not by the view type. The delegates get the holder
        // and the adapter position and read the ticket from the shared list themselves.
        if (holder instanceof TicketHistoryViewHolderStyle1) {
            ((TicketHistoryViewHolderStyle1) holder).onBindViewHolder(holder, position);
        }else if(holder instanceof TicketInvoiceStyleHolder) {
            ((TicketInvoiceStyleHolder) holder).onBindViewHolder(holder, position);
        } else if (holder instanceof ViewHolder){
            // Only ticket rows reach this branch, because the loading row is a ViewLoading and
            // goes to the final else, so position is inside the list here.
            final TicketObject ticketObject = listTicket.get(position);
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.tvCounterInitial.setText(ticketObject.getInitial());
            viewHolder.tvCounterInitial.setText(ticketObject.getInitial());

            viewHolder.txtNoAntre.setTextColor(context.getResources().getColor(R.color.greydark));
            // The stored date comes as yyyy-MM-dd and is shown as day, short month name and year.
            viewHolder.tvTglAntre.setText(StaticTime.formatDateFromString("yyyy-MM-dd", "dd MMM yyyy", ticketObject.getTanggal()));
            viewHolder.txtSpotTime.setText(ticketObject.getNamaSpot());
            // The queue number is the initial followed by the number, so initial "A" and number 12
            // show as "A12".
            viewHolder.txtNoAntre.setText(ticketObject.getInitial() + ticketObject.getNoAntre());
            viewHolder.txtSite.setText(ticketObject.getNamaSite());

            // A negative REVIEWED hides the icon, 1 shows the green info icon, and any other
            // non-negative value shows the red one.
            if(ticketObject.REVIEWED >= 0){
                viewHolder.ivReview.setVisibility(View.VISIBLE);
                if(ticketObject.REVIEWED == 1){
                    viewHolder.ivReview.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_info_green_24));
                }else{
                    viewHolder.ivReview.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_info_red_24));
                }
            }else{
                viewHolder.ivReview.setVisibility(View.GONE);
            }

            // PAID uses the same rule: a negative value hides the icon, 1 shows the green money
            // icon, and any other non-negative value shows the red info icon.
            if(ticketObject.PAID >= 0){
                viewHolder.ivPaid.setVisibility(View.VISIBLE);
                if(ticketObject.PAID == 1){
                    viewHolder.ivPaid.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_money_green_24));
                }else{
                    viewHolder.ivPaid.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_info_red_24));
                }
            }else{
                viewHolder.ivPaid.setVisibility(View.GONE);
            }

            // getStatus must not return null here, because a switch on a null String throws
            // NullPointerException.
            String status = ticketObject.getStatus();
            // any status other than 3, 4 or 5 is shown as out of date
            switch (status) {
                case "3":
                    if (isLangIndo) {
                        String text = "Selesai";
                        viewHolder.tvStatus.setText(text);
                    } else {
                        String text = "Finished";
                        viewHolder.tvStatus.setText(text);
                    }
                    // Only status 3 gets the cardgreen background. Every other branch sets
                    // whitegrey, which also clears a green colour left on a recycled row.
                    viewHolder.cardAntre.setCardBackgroundColor(context.getResources().getColor(R.color.cardgreen));
                    break;
                case "4":
                    if (isLangIndo) {
                        String text = "Dibatalkan";
                        viewHolder.tvStatus.setText(text);
                    } else {
                        String text = "Canceled";
                        viewHolder.tvStatus.setText(text);
                    }
                    viewHolder.cardAntre.setCardBackgroundColor(context.getResources().getColor(R.color.whitegrey));
                    break;
                case "5":
                    if (isLangIndo) {
                        String text = "Ditolak";
                        viewHolder.tvStatus.setText(text);

                    } else {
                        String text = "Rejected";
                        viewHolder.tvStatus.setText(text);
                    }
                    viewHolder.cardAntre.setCardBackgroundColor(context.getResources().getColor(R.color.whitegrey));
                    break;
                default:
                    if (isLangIndo) {
                        String text = "Kedaluwarsa";
                        viewHolder.tvStatus.setText(text);
                    } else {
                        String text = "Out of Date";
                        viewHolder.tvStatus.setText(text);
                    }
                    viewHolder.cardAntre.setCardBackgroundColor(context.getResources().getColor(R.color.whitegrey));
            }
            // Glide loads the first image centre-cropped. Calling into() again on a recycled view
            // replaces the earlier request for that view, so a fast scroll does not leave an older
            // ticket's image in place.
            String img = ticketObject.getImg1();
            Glide.with(context)
                    .load(img)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC) // MEMBERI CACHE
                    .centerCrop()
                    .into(viewHolder.ivGallery);

            // A new listener is set on every bind so it holds this position's ticket. A click
            // opens UserHistoryRecord with the spot id as a string extra only when the view
            // history level is 0; otherwise it does nothing.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(ticketObject.getViewHistoryLevel() == 0) {
                        Intent intent = new Intent(context, UserHistoryRecord.class).putExtra("idSpot", String.valueOf(ticketObject.getIdSpot()));
                        context.startActivity(intent);
                    }
                }
            });

            // Visibility is set in both branches because holders are recycled. Without the GONE
            // branch, a row could keep the customer connect card of a ticket shown earlier.
            if(ticketObject.SHOW_CUSTOMER_CONNECT){
                viewHolder.cvCustommerConnect.setVisibility(View.VISIBLE);
                viewHolder.tvParticipantTotal.setText(context.getString(R.string.total_participant, "" + ticketObject.CUSTOMER_CONNECT_SUM));
                viewHolder.cvCustommerConnect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Statuses 1, 2, 3 and 6 count as waiting; 4, 5 and any other code pass
                        // false to showCustomerConnect.
                        boolean isWaiting = ticketObject.getStatus().equals("1") || ticketObject.getStatus().equals("2") || ticketObject.getStatus().equals("3") || ticketObject.getStatus().equals("6");
                        Log.e("ticketID", ticketObject.getIdTicket());
                        SpeedQTicketMain.showCustomerConnect(context, isWaiting, ticketObject.getIdTicket(), ticketObject.getTanggal(), ticketObject.JAM_BUKA_TUTUP, ticketObject.getIdSpot(), ticketObject.getNamaSpot(), ticketObject.getImg1(), ticketObject.getInitial(), ticketObject.ID_OFFICE, ticketObject.getNamaSite(), ticketObject.CUSTOMER_CONNECT_SUM);
                    }
                });
            }else{
                viewHolder.cvCustommerConnect.setVisibility(View.GONE);
            }
        }else{
            // This cast is unchecked. It holds because onCreateViewHolder creates only four holder
            // kinds, and ViewLoading is the only one not matched above.
            final ViewLoading loading= (ViewLoading) holder;
            loading.pb.setVisibility(View.VISIBLE);
            // setIndeterminateTintList exists from API 21, so older devices keep the default
            // spinner colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                loading.pb.setIndeterminateTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.orangePrimaryLight)));
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemViewType(int position) {
        // the extra row after the list shows the loading indicator
        return isLoading && position == listTicket.size() ? -1 : listTicket.get(position).TICKET_TYPE_DESIGN;
    }

    @Override
    public int getItemCount() {
        return isLoading ? listTicket.size() + 1 : listTicket.size();
    }

    /**
     * Looks up the views of the style0 layout once per holder, so each bind only sets values on
     * views it already has.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvCounterInitial;
        TextView tvTglAntre;

        ImageView ivGallery;
        TextView txtSpotTime;
        TextView txtNoAntre;
        TextView txtSite;
        TextView tvStatus;
        CardView cardAntre;
        ImageView ivReview;
        ImageView ivPaid;

        CardView cvCustommerConnect;
        TextView tvParticipantTotal;

        ViewHolder(View itemView) {
            super(itemView);
            tvTglAntre =  itemView.findViewById(R.id.tv_tgl);
            tvCounterInitial = itemView.findViewById(R.id.tv_counter_initial);
            tvStatus =  itemView.findViewById(R.id.tv_status);

            ivGallery =  itemView.findViewById(R.id.iv_gallery);
            txtSpotTime =  itemView.findViewById(R.id.txtSpotName);
            txtNoAntre =  itemView.findViewById(R.id.txtNoAntre);
            txtSite =  itemView.findViewById(R.id.txtSite);

            cardAntre =  itemView.findViewById(R.id.cardAntre);

            ivReview =  itemView.findViewById(R.id.iv_reviewed);
            ivPaid =  itemView.findViewById(R.id.iv_paid);

            cvCustommerConnect = itemView.findViewById(R.id.cv_customer_connect);
            tvParticipantTotal = itemView.findViewById(R.id.tv_participant_total);
        }
    }
    /**
     * Holds only the progress bar of the loading_adapter layout and shows no ticket data.
     */
    static class ViewLoading extends RecyclerView.ViewHolder {

        ProgressBar pb;
        ViewLoading(View itemView) {
            super(itemView);
            pb = itemView.findViewById(R.id.loader);
        }
    }
}
