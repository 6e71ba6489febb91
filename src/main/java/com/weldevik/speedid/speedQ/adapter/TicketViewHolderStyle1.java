/*
 * Binds one queue ticket card. The constructor caches views, fixes today's date as yyyy-MM-dd and
 * loads the blink animation. onBindViewHolder fills the parts every card shares and wires the
 * ticket menu. For a ticket dated today with status "0" at an open spot, it also starts a
 * two-second timer that alternates the estimate with an OPEN label. onBindViewReviewPaid and
 * onBindViewHolderNormal write the same number, queue, badge and click views in two ways: one for
 * tickets waiting on review or payment, one showing the queue number and customer-connect data.
 */
package com.weldevik.speedid.speedQ.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.weldevik.speedid.R;
import com.weldevik.speedid.speedQ.SpeedQTicketMain;
import com.weldevik.speedid.utils.DelayHandler;
import com.weldevik.speedid.utils.Misc;
import com.weldevik.speedid.utils.dialog.CommonPopup;
import com.weldevik.speedid.utils.time.StaticTime;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class TicketViewHolderStyle1 extends RecyclerView.ViewHolder {
    /**
     * Index into the two-entry switcher array, cycling 0, 1, 0; as a field it survives between
     * ticks and is not reset on rebind.
     */
    int tsIntIndex = 0;
    Context context;
    TextView tvCounterInitial,tvNoAntre,tvStatus,tvCounterName,tvEstimasi,tvOffice,tvQueue,tvTglAntre,tvParticipantTotal;
    CircleImageView ivGallery;
    CardView cvCustomerConnect;
    TextSwitcher ts;
    List<TicketObject> listTicket;
    String dateNow;
    ImageView ivLoudQueue,btnMenu,ivUnPaid,ivUnReview;
    Animation myFadeInAnimation;
    /**
     * Incremented on each onBindViewHolder; a timer started under an older value stops at its next
     * tick.
     */
    int timerGeneration = 0;

    CardView cardAntre;
    public TicketViewHolderStyle1(Context context, @NonNull View itemView, List<TicketObject> listTicket) {
        super(itemView);
        this.context = context;
        ivGallery = itemView.findViewById(R.id.iv_gallery);
        tvCounterInitial = itemView.findViewById(R.id.tv_counter_initial);
        tvStatus = itemView.findViewById(R.id.tv_status);
        tvQueue = itemView.findViewById(R.id.code_info);
        tvEstimasi = itemView.findViewById(R.id.txtEstimasi);
        tvCounterName = itemView.findViewById(R.id.txtSpotName);
        tvNoAntre = itemView.findViewById(R.id.txtNoAntre);
        tvOffice = itemView.findViewById(R.id.txtSite);
        cardAntre = itemView.findViewById(R.id.cardAntre);
        ivLoudQueue = itemView.findViewById(R.id.iv_loud);
        tvTglAntre = itemView.findViewById(R.id.tv_tgl);
        ts = itemView.findViewById(R.id.textSwitcher);
        btnMenu = itemView.findViewById(R.id.btn_menu);
        ivUnReview = itemView.findViewById(R.id.iv_unreviewed);
        ivUnPaid = itemView.findViewById(R.id.iv_unpaid);
        this.listTicket = listTicket;
        // Computed once per holder: the current date-time in yyyy-MM-dd HH:mm form is cut to
        // yyyy-MM-dd, the form that getTanggal is compared against.
        dateNow = StaticTime.formatDateFromString("yyyy-MM-dd HH:mm","yyyy-MM-dd",StaticTime.getCurrentDateTime());
        myFadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.blink);
        cvCustomerConnect = itemView.findViewById(R.id.cv_view_all);
        tvParticipantTotal = itemView.findViewById(R.id.tv_participant_total);
    }


    /**
     * Variant for tickets awaiting review or payment: the number and queue show "-", and at most
     * one badge appears, with review taking priority. For example, REVIEWED 0 with PAID 0 shows
     * only the review badge, while REVIEWED 1 with PAID 0 shows the unpaid badge.
     */
    public void onBindViewReviewPaid(@NonNull RecyclerView.ViewHolder holder, int position) {
        TicketObject currentItem = listTicket.get(position);
        TicketViewHolderStyle1 holderNormal = (TicketViewHolderStyle1) holder;
        holderNormal.tvNoAntre.setText("-");
        holderNormal.tvQueue.setText("-");
        if(currentItem.REVIEWED == 0) {
            holderNormal.ivUnReview.setVisibility(View.VISIBLE);
            holderNormal.ivUnPaid.setVisibility(View.GONE);
        } else {
            holderNormal.ivUnReview.setVisibility(View.GONE);
            if(currentItem.PAID == 0) {
                holderNormal.ivUnPaid.setVisibility(View.VISIBLE);
            } else {
                holderNormal.ivUnPaid.setVisibility(View.GONE);
            }
        }
        holderNormal.cvCustomerConnect.setVisibility(currentItem.SHOW_CUSTOMER_CONNECT ? View.VISIBLE : View.GONE);
        holderNormal.cardAntre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap follows the same priority as the badges: an unreviewed ticket gets an
                // info popup, an unpaid one opens its payment page, and any other ticket does
                // nothing.
                if(currentItem.REVIEWED == 0) {
                    String info = context.getString(R.string.info_reviewed_ticket);
                    CommonPopup.simplePopup(context,info);
                } else {
                    if(currentItem.PAID == 0) {
                        SpeedQTicketMain.openPaymentWebView(context,currentItem.paymentObject.URL);
                    }
                }
            }
        });
    }

    // Calls the listener every 2 seconds, rescheduling itself until the holder is bound again or
    // leaves its adapter (the ticket list sets a new adapter on each reload)
    private void timerCall(SpeedQTicketMain.OnData onData) {
        timerCall(onData, timerGeneration);
    }

    private void timerCall(SpeedQTicketMain.OnData onData, int generation) {
       new DelayHandler(2000, new DelayHandler.OnDelayHandler() {
           @Override
           public void nextEvent() {
               // A tick from an older bind, or from a holder no longer attached to its adapter,
               // ends the chain without calling the listener or scheduling again.
               if (generation != timerGeneration || getBindingAdapterPosition() == RecyclerView.NO_POSITION) {
                   return;
               }
               // The listener ignores its argument, so an empty string is passed.
               onData.onData("");
               timerCall(onData, generation);
           }
       });
    }

    /**
     * Shared part of the card, run for both variants; the variant methods then overwrite the
     * number, queue and click views.
     */
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TicketObject ticketObject = listTicket.get(position);

        // Glide loads getImg1() with automatic disk caching and center-crops it into the round
        // image.
        RequestBuilder<Drawable> glide = Glide.with(context).load(ticketObject.getImg1()).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        TicketViewHolderStyle1 holderNormal = (TicketViewHolderStyle1) holder;
        glide.centerCrop().into(holderNormal.ivGallery);
        holderNormal.tvOffice.setText(ticketObject.getNamaSite());
        holderNormal.tvCounterName.setText(ticketObject.getNamaSpot());
        holderNormal.tvCounterInitial.setText(ticketObject.getInitial());
        // The initial's background must be a GradientDrawable or the cast throws; it gets a new
        // random soft color on every bind, so a row's color can change when it is rebound.
        GradientDrawable drawable = (GradientDrawable) holderNormal.tvCounterInitial.getBackground();
        drawable.setColor(Misc.getRandomSoftColor());
        holderNormal.tvStatus.setText(TicketAdapter.getStatusText(context, ticketObject));
        holderNormal.tvStatus.setTextColor(TicketAdapter.getColorStatus(context,ticketObject));
        holderNormal.tvTglAntre.setText(TicketAdapter.getDateText(context, ticketObject));
        // Keeps the first five characters of the estimate; a shorter string throws
        // StringIndexOutOfBoundsException.
        holderNormal.tvEstimasi.setText(ticketObject.getEstimasi().substring(0, 5));
        holderNormal.btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time so the menu follows the row after moves. It
                // is NO_POSITION (-1) while the row is being removed, and the click is then
                // ignored.
                int pos = getBindingAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                TicketAdapter.openMenuTicket(context,v,ivLoudQueue,listTicket.get(pos));
            }
        });

        holderNormal.cardAntre.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int pos = getBindingAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return true;
                }
                TicketAdapter.openMenuTicket(context,v,ivLoudQueue,listTicket.get(pos));
                // Returning true consumes the long press, so the click listener on
                // cardAntre does not also run when the finger lifts.
                return true;
            }
        });

        // Bumped before the branch so an earlier timer stops even when this bind starts none.
        timerGeneration++;
        // Only today's tickets with status "0" blink; every other ticket takes the final branch,
        // which clears any animation left by a previous bind.
        if(ticketObject.getTanggal().equals(dateNow) && ticketObject.getStatus().equals("0")) {
            if(ticketObject.getIsBuka()) {
                holderNormal.ts.setVisibility(View.VISIBLE);
                holderNormal.ts.startAnimation(myFadeInAnimation);
                holderNormal.tvEstimasi.setVisibility(View.GONE);
                // Entry 0 is the estimate and entry 1 the upper-cased open label; each tick shows
                // tsArray[tsIntIndex] and advances the index, wrapping from 2 back to 0.
                String[] tsArray = new String[]{"",""};
                tsArray[0] = ticketObject.getEstimasi().substring(0, 5);
                tsArray[1] = context.getString(R.string.open).toUpperCase();
                timerCall(new SpeedQTicketMain.OnData() {
                    @Override
                    public void onData(String result) {
                        holderNormal.ts.setText(tsArray[tsIntIndex]);
                        tsIntIndex++;
                        if (tsIntIndex > 1) {
                            tsIntIndex = 0;
                        }
                    }

                    @Override
                    public void onError() {

                    }
                });

            } else {
                // Spot not open: the estimate itself blinks and the switcher is hidden.
                holderNormal.ts.setVisibility(View.GONE);
                holderNormal.tvEstimasi.setVisibility(View.VISIBLE);
                holderNormal.tvEstimasi.startAnimation(myFadeInAnimation);
            }
        } else {
            // A recycled holder may still run the blink from an earlier ticket, so both views are
            // cleared before the plain estimate is shown.
            holderNormal.ts.clearAnimation();
            holderNormal.ts.setVisibility(View.GONE);
            holderNormal.tvEstimasi.clearAnimation();
            holderNormal.tvEstimasi.setVisibility(View.VISIBLE);
        }
    }




    /**
     * Variant for regular tickets: shows initial plus number, hides both badges and, when customer
     * connect is on, appends the participant sum to the queue.
     */
    public void onBindViewHolderNormal(@NonNull RecyclerView.ViewHolder holder, int position) {
            TicketObject item = listTicket.get(position);
            String qNumber = item.getInitial() + item.getNoAntre();
            TicketViewHolderStyle1 holderNormal = (TicketViewHolderStyle1) holder;
            holderNormal.tvNoAntre.setText(qNumber);
            holderNormal.ivUnReview.setVisibility(View.GONE);
            holderNormal.ivUnPaid.setVisibility(View.GONE);
            // With customer connect, queue "5" and sum 3 show "5/3"; otherwise only the queue is
            // shown.
            holderNormal.tvQueue.setText(item.SHOW_CUSTOMER_CONNECT ? item.getQueue()
                    +"/"+ item.CUSTOMER_CONNECT_SUM : item.getQueue());
            holderNormal.cardAntre.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // Unlike the menu listeners, this click uses the ticket captured at bind
                        // time rather than re-reading the adapter position.
                        TicketAdapter.eventClick(context,item);
                }
            });
            holderNormal.cvCustomerConnect.setVisibility(item.SHOW_CUSTOMER_CONNECT ? View.VISIBLE : View.GONE);
            // The participant count and click listener are set only when the customer-connect card
            // is visible.
            if(item.SHOW_CUSTOMER_CONNECT) {
                holderNormal.tvParticipantTotal.setText(context.getString(R.string.total_participant,""+item.CUSTOMER_CONNECT_SUM));
                holderNormal.cvCustomerConnect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Statuses "1", "2", "3" and "6" count as active; any other, including
                        // "0", is passed as inactive.
                        boolean isTicketActive = item.getStatus().equals("1")
                                || item.getStatus().equals("2")
                                ||item.getStatus().equals("3")
                                ||item.getStatus().equals("6");
                        SpeedQTicketMain.showCustomerConnect(context,isTicketActive,item.getIdTicket(),item.getTanggal(),item.JAM_BUKA_TUTUP, item.getIdSpot(),item.getNamaSpot(), item.getImg1(), item.getInitial(), item.ID_OFFICE,item.getNamaSite(),item.CUSTOMER_CONNECT_SUM);
                    }
                });

            }
            // The bell appears under the same condition as the blinking in onBindViewHolder:
            // today's ticket with status "0" at an open spot.
            if(item.getTanggal().equals(dateNow) && item.getStatus().equals("0")) {
                    if (item.getIsBuka()) {
                        holderNormal.ivLoudQueue.setVisibility(View.VISIBLE);
                        holderNormal.ivLoudQueue.setImageResource(item.isLoudInfo() ? R.drawable.ic_notif_on : R.drawable.ic_notif_off);
                        holderNormal.ivLoudQueue.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The model and icon change first, then the activity is told; the
                                // cast requires the context to be SpeedQTicketMain, or it throws
                                // ClassCastException.
                                item.setLoudInfo(!item.isLoudInfo());
                                holderNormal.ivLoudQueue.setImageResource(item.isLoudInfo() ? R.drawable.ic_notif_on : R.drawable.ic_notif_off);
                                ((SpeedQTicketMain)context).setTicketLoudSound(item.getIdTicket(),item.isLoudInfo() ? "1" : "0");
                            }
                        });
                    } else {
                        holderNormal.ivLoudQueue.setVisibility(View.GONE);
                    }
            } else {
                holderNormal.ivLoudQueue.setVisibility(View.GONE);
            }
    }

}
