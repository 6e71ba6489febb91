/*
 * Binds one ticket from the adapter's shared list into the style1 and style2 row layouts. It fills
 * the office, counter, initial badge, status, date, review and payment icons, and the customer
 * connect controls. TicketHistoryAdapter builds it with the list and calls onBindViewHolder with
 * the holder itself and the adapter position. Status text and colour come from static helpers in
 * TicketAdapter. When customer connect is on, it can be opened two ways, from the button or from a
 * long-press popup, and both call SpeedQTicketMain.showCustomerConnect with the same arguments.
 */
package com.weldevik.speedid.speedQ.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.weldevik.speedid.R;
import com.weldevik.speedid.speedQ.SpeedQTicketMain;
import com.weldevik.speedid.speedQ.UserHistoryRecord;
import com.weldevik.speedid.utils.Misc;
import com.weldevik.speedid.utils.time.StaticTime;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class TicketHistoryViewHolderStyle1 extends RecyclerView.ViewHolder {

    TextView tvTglAntre;
    TextView tvQueue;
    TextView tvCounterInitial;
    TextView tvCounterName;
    TextView tvOffice;
    TextView tvNoAntre;
    TextView tvStatus;
    CircleImageView ivGallery;
    CardView cardAntre;
    List<TicketObject> listTicket;
    Context context;
    ImageView ivUnPaid;
    ImageView ivUnReview;
    CardView cvCustommerConnect;
    LinearLayout btnCustomerConnect;
    TextView tvParticipantTotal;

    /**
     * All views are looked up once here. listTicket is kept by reference, so later changes to the
     * adapter's list are seen on the next bind.
     */
    public TicketHistoryViewHolderStyle1(Context context, View itemView, List<TicketObject> listTicket) {
        super(itemView);
        this.context = context;
        ivGallery = itemView.findViewById(R.id.iv_gallery);
        tvCounterInitial = itemView.findViewById(R.id.tv_counter_initial);
        tvStatus = itemView.findViewById(R.id.tv_status);
        tvQueue = itemView.findViewById(R.id.code_info);
        tvCounterName = itemView.findViewById(R.id.txtSpotName);
        tvNoAntre = itemView.findViewById(R.id.txtNoAntre);
        tvOffice = itemView.findViewById(R.id.txtSite);
        cardAntre = itemView.findViewById(R.id.cardAntre);
        tvTglAntre = itemView.findViewById(R.id.tv_tgl);
        ivUnReview = itemView.findViewById(R.id.iv_unreviewed);
        ivUnPaid = itemView.findViewById(R.id.iv_unpaid);
        btnCustomerConnect = itemView.findViewById(R.id.btn_customer_connect);
        tvParticipantTotal = itemView.findViewById(R.id.tv_total_participant);

        this.listTicket = listTicket;
    }

    /**
     * The adapter passes this same holder as holder, so every cast below refers to this instance's
     * views. position must be a valid index into listTicket.
     */
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final TicketObject ticketObject = listTicket.get(position);
        String img = ticketObject.getImg1();

        // The badge background is cast to GradientDrawable and given a random soft colour on every
        // bind, so a row's colour can change when it is bound again. The cast needs that
        // background to be a shape drawable in both layouts.
        Glide.with(context)
                .load(img)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC) // MEMBERI CACHE
                .centerCrop()
                .into(((TicketHistoryViewHolderStyle1) holder).ivGallery);
        ((TicketHistoryViewHolderStyle1) holder).tvOffice.setText(ticketObject.getNamaSite());
        ((TicketHistoryViewHolderStyle1) holder).tvCounterName.setText(ticketObject.getNamaSpot());

        ((TicketHistoryViewHolderStyle1) holder).tvCounterInitial.setText(ticketObject.getInitial());
        ((GradientDrawable)((TicketHistoryViewHolderStyle1) holder).tvCounterInitial.getBackground()).setColor(Misc.getRandomSoftColor());

        ((TicketHistoryViewHolderStyle1) holder).tvStatus.setText(TicketAdapter.getStatusText(context, ticketObject));
        ((TicketHistoryViewHolderStyle1) holder).tvStatus.setTextColor(TicketAdapter.getColorStatus(context, ticketObject));

        ((TicketHistoryViewHolderStyle1) holder).tvTglAntre.setText(StaticTime.formatDateFromString("yyyy-MM-dd", "dd MMM yyyy", ticketObject.getTanggal()));

        ((TicketHistoryViewHolderStyle1) holder).cardAntre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the same rule as the adapter's style0 rows: only view history level 0
                // opens UserHistoryRecord for the spot.
                if(ticketObject.getViewHistoryLevel() == 0) {
                    Intent intent = new Intent(context, UserHistoryRecord.class).putExtra("idSpot", String.valueOf(ticketObject.getIdSpot()));
                    context.startActivity(intent);
                }
            }
        });

        // Same icon rules as the adapter: a negative value hides the icon, 1 is green, and other
        // values are red; PAID shows the money icon only for 1.
        if(ticketObject.REVIEWED >= 0){
            ((TicketHistoryViewHolderStyle1) holder).ivUnReview.setVisibility(View.VISIBLE);
            if(ticketObject.REVIEWED == 1){
                ((TicketHistoryViewHolderStyle1) holder).ivUnReview.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_info_green_24));
            }else{
                ((TicketHistoryViewHolderStyle1) holder).ivUnReview.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_info_red_24));
            }
        }else{
            ((TicketHistoryViewHolderStyle1) holder).ivUnReview.setVisibility(View.GONE);
        }

        if(ticketObject.PAID >= 0){
            ((TicketHistoryViewHolderStyle1) holder).ivUnPaid.setVisibility(View.VISIBLE);
            if(ticketObject.PAID == 1){
                ((TicketHistoryViewHolderStyle1) holder).ivUnPaid.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_money_green_24));
            }else{
                ((TicketHistoryViewHolderStyle1) holder).ivUnPaid.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_info_red_24));
            }
        }else{
            ((TicketHistoryViewHolderStyle1) holder).ivUnPaid.setVisibility(View.GONE);
        }

        // Both branches reset the button's visibility and the long-press listener, so a recycled
        // card never keeps a popup from a ticket that has no customer connect.
        if(ticketObject.SHOW_CUSTOMER_CONNECT){
            ((TicketHistoryViewHolderStyle1) holder).btnCustomerConnect.setVisibility(View.VISIBLE);
            ((TicketHistoryViewHolderStyle1) holder).tvParticipantTotal.setText(context.getString(R.string.total_participant, "" + ticketObject.CUSTOMER_CONNECT_SUM));
            ((TicketHistoryViewHolderStyle1) holder).btnCustomerConnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Waiting means status 1, 2, 3 or 6, the same test the adapter uses.
                    boolean isWaiting = ticketObject.getStatus().equals("1") || ticketObject.getStatus().equals("2") || ticketObject.getStatus().equals("3") || ticketObject.getStatus().equals("6");
                    SpeedQTicketMain.showCustomerConnect(context, isWaiting, ticketObject.getIdTicket(), ticketObject.getTanggal(), ticketObject.JAM_BUKA_TUTUP, ticketObject.getIdSpot(), ticketObject.getNamaSpot(), ticketObject.getImg1(), ticketObject.getInitial(), ticketObject.ID_OFFICE, ticketObject.getNamaSite(), ticketObject.CUSTOMER_CONNECT_SUM);
                }
            });

            ((TicketHistoryViewHolderStyle1) holder).cardAntre.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    openPopupMenu(view,ticketObject);
                    // Returning true consumes the long press, so the card's click listener
                    // does not also fire when the finger lifts.
                    return true;
                }
            });
        }else{
            ((TicketHistoryViewHolderStyle1) holder).btnCustomerConnect.setVisibility(View.GONE);
            ((TicketHistoryViewHolderStyle1) holder).cardAntre.setOnLongClickListener(null);
        }
    }

    /**
     * Builds a popup with one item, anchored at the long-pressed card. Item id 1 is the only id
     * handled, and obj is the ticket from the bind that set the long-press listener.
     */
    private void openPopupMenu(View v,TicketObject obj) {
        PopupMenu popup = new PopupMenu(context, v);
        popup.getMenu().add(Menu.NONE, 1, 1, "Customer Connect");

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 1:
                        boolean isWaiting = obj.getStatus().equals("1") || obj.getStatus().equals("2") || obj.getStatus().equals("3") || obj.getStatus().equals("6");
                        SpeedQTicketMain.showCustomerConnect(context, isWaiting, obj.getIdTicket(), obj.getTanggal(), obj.JAM_BUKA_TUTUP, obj.getIdSpot(), obj.getNamaSpot(), obj.getImg1(), obj.getInitial(), obj.ID_OFFICE, obj.getNamaSite(), obj.CUSTOMER_CONNECT_SUM);
                        break;
                }
                return false;
            }
        });
        popup.show();
    }
}
