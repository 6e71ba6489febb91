/*
 * Shows a list of queue tickets in a RecyclerView, choosing one of several card layouts per ticket
 * from its design number and its paid and reviewed flags. Static helpers work out a ticket's
 * status color, status text and date label, handle a tap on a card, and build the long-press menu;
 * these are usable outside the adapter. Menu actions and taps call back into SpeedQTicketMain, so
 * most of them work only when the adapter's context is that activity. The holders share the
 * adapter's ticket list, the language flag, the date formatters, the day captured at construction
 * and one blink animation.
 */
package com.weldevik.speedid.speedQ.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.weldevik.speedid.MylD;
import com.weldevik.speedid.R;
import com.weldevik.speedid.modul.LanguageManager;
import com.weldevik.speedid.speedQ.SpeedQTicketMain;
import com.weldevik.speedid.utils.dialog.CommonPopup;
import com.weldevik.speedid.utils.time.StaticTime;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * View types are -1 (unpaid or unreviewed, default design), 0 (default design), and 1 to 3 (the
 * ticket's own design number). onCreateViewHolder and onBindViewHolder both branch on these same
 * values, so a new type must be added to both.
 */
public class TicketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Set once in the constructor in yyyy-MM-dd form. Ticket dates are compared to it by plain
     * string equality, so they must use the same pattern. An adapter that is still alive after
     * midnight keeps comparing against the day it was built.
     */
    private final String dateNow;
    private final List<TicketObject> listTicket;
    /**
     * True only when LanguageManager reports exactly "in". It picks the Indonesian side of the
     * hard-coded labels used in the holders.
     */
    private final boolean isLangIndo;
    /**
     * fmt parses the stored yyyy-MM-dd date, and fmtOut writes it as day, short month name and
     * year. Both use the default locale for month names.
     */
    private final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
    private final SimpleDateFormat fmtOut = new SimpleDateFormat("dd MMM yyyy");
    /**
     * A single Animation instance loaded from R.anim.blink. It is started on every estimate view
     * that should blink, so all of those views share one running animation.
     */
    Animation myFadeInAnimation;

    public TicketAdapter(List<TicketObject> listTicket, Context context) {
        this.context = context;
        // The language is read once, so a language change only shows after a new adapter is made.
        String locale = new LanguageManager(context).getLanguage();
        isLangIndo = locale.equals("in");
        // The current date-time is passed to StaticTime with the pattern "yyyy-MM-dd HH:mm" and
        // reformatted to "yyyy-MM-dd", giving the day key used in every comparison against
        // getTanggal().
        dateNow = StaticTime.formatDateFromString("yyyy-MM-dd HH:mm", "yyyy-MM-dd", StaticTime.getCurrentDateTime());
        this.listTicket = listTicket;

        myFadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.blink);
    }

    /**
     * Restarts the blink on a style-1/2 card when it is attached to the window again. Only
     * TicketViewHolderStyle1 holders are handled, and only when their estimate is visible and the
     * ticket is today's and booked (status "0").
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        if (holder instanceof TicketViewHolderStyle1) {
            int pos = holder.getBindingAdapterPosition();
            // An attached holder that is not bound to an adapter item reports NO_POSITION, and
            // indexing the list with it would throw.
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            TicketObject ticket = listTicket.get(pos);
            TicketViewHolderStyle1 v = (TicketViewHolderStyle1) holder;
            if (v.tvEstimasi.getVisibility() == View.VISIBLE && ticket.getTanggal().equals(dateNow) && ticket.getStatus().equals("0")) {
                v.tvEstimasi.startAnimation(myFadeInAnimation);
            }
        }
    }

    /**
     * Unpaid or unreviewed tickets are orange regardless of status. Otherwise a delay wins over
     * the status code, then each code maps to a color resource. For example, status "3" or "6"
     * gives teel, and "4" or "5" gives greydark. An unknown code keeps the initial -1, which as an
     * ARGB int is opaque white.
     */
    public static int getColorStatus(Context context, TicketObject ticket) {
        int warnaStatus = -1;

        if (ticket.REVIEWED == 0 || ticket.PAID == 0) {
            return context.getResources().getColor(R.color.orangePrimaryLight);
        }

        // The delay counts only when the date label equals the localized "today" string, which
        // means the ticket is for the current day. A delayed ticket on another day falls through
        // to its status color.
        if (ticket.getDelaySts() && getDateText(context, ticket).equals(context.getString(R.string.today))) {
            warnaStatus = context.getResources().getColor(R.color.red);
        } else if (ticket.getStatus().equals("0")) {
            warnaStatus = context.getResources().getColor(R.color.orangePrimaryLight);
        } else if (ticket.getStatus().equals("1")) {
            warnaStatus = context.getResources().getColor(R.color.green);
        } else if (ticket.getStatus().equals("2")) {
            warnaStatus = context.getResources().getColor(R.color.green);
        } else if (ticket.getStatus().equals("3") || ticket.getStatus().equals("6")) {
            warnaStatus = context.getResources().getColor(R.color.teel);
        } else if (ticket.getStatus().equals("4")) {
            warnaStatus = context.getResources().getColor(R.color.greydark);
        } else if (ticket.getStatus().equals("5")) {
            warnaStatus = context.getResources().getColor(R.color.greydark);
        }

        return warnaStatus;
    }

    /**
     * Follows the same precedence as getColorStatus. Unreviewed is checked before unpaid, so a
     * ticket that is both reports "UNREVIEWED". The texts are fixed English strings rather than
     * resources. An unknown status code yields an empty string.
     */
    public static String getStatusText(Context context, TicketObject ticket) {
        String statusText = "";
        if (ticket.REVIEWED == 0) {
            Log.e("UNREVIEWED", "UNREVIEWED");
            return "UNREVIEWED";
        }

        if (ticket.PAID == 0) {
            Log.e("UNPAID", "UNPAID");
            return "UNPAID";
        }

        if (ticket.getDelaySts() && getDateText(context, ticket).equals(context.getString(R.string.today))) {
            statusText = "DELAYED";
        } else if (ticket.getStatus().equals("0")) {
            statusText = "BOOKED";
        } else if (ticket.getStatus().equals("1")) {
            statusText = "CHECK-IN";
        } else if (ticket.getStatus().equals("2")) {
            statusText = "ON-PROCESS";
        } else if (ticket.getStatus().equals("3") || ticket.getStatus().equals("6")) {
            statusText = "FINISH";
        } else if (ticket.getStatus().equals("4")) {
            statusText = "CANCELLED";
        } else if (ticket.getStatus().equals("5")) {
            statusText = "REJECTED";
        }
        return statusText;
    }

    /**
     * Unlike the adapter field, this recomputes today on every call. It returns the localized
     * "today" string for a current-day ticket and otherwise a "dd MMM" rendering of its date.
     */
    public static String getDateText(Context context, TicketObject ticket) {
        String dateText = "";
        String dateNow = StaticTime.formatDateFromString("yyyy-MM-dd HH:mm", "yyyy-MM-dd", StaticTime.getCurrentDateTime());
        if (ticket.getTanggal().equals(dateNow)) {
            dateText = context.getString(R.string.today);
        } else {
            dateText = StaticTime.formatDateFromString("yyyy-MM-dd", "dd MMM", ticket.getTanggal());
        }
        return dateText;
    }

    /**
     * A tap does something only for a booked ticket (status "0") or a checked-in ticket that also
     * needs check-out (status "1" with withCheckOut()). Every other status is ignored.
     */
    public static void eventClick(Context context, TicketObject ticket) {
        if (ticket.getStatus().equals("0") || (ticket.getStatus().equals("1") && ticket.withCheckOut())) {
            // Scan tickets go through SpeedQTicketMain's scanner. With any other context this
            // branch silently does nothing.
            if (ticket.isSpeedIDScan()) {
                if (context instanceof SpeedQTicketMain) {
                    ((SpeedQTicketMain) context).getScannerIntent(ticket, ticket.getCode(), ticket.getGreetingSts(), ticket.withCheckOut(), ticket.getStatus());
                }
            } else {
                // The same ticket id is sent under both "encoded" and "id_antre". The cast to
                // Activity below requires an Activity context, or it throws ClassCastException.
                // The result comes back to that activity under RESULT_CODE_SCAN_CHECKIN.
                Intent intent = new Intent(context, MylD.class);
                intent.putExtra("encoded", ticket.getIdTicket());
                intent.putExtra("code", ticket.getCode());
                intent.putExtra("des", ticket.getKeterangan());
                intent.putExtra("id_antre", ticket.getIdTicket());
                ((Activity) context).startActivityForResult(intent, SpeedQTicketMain.RESULT_CODE_SCAN_CHECKIN);
            }
        }
    }

    /**
     * Builds a popup whose item ids are also their sort order, from 1 to 6, and dispatches on the
     * id in the listener. Items 1, 2, 4 and the self check-in callback cast the context to
     * SpeedQTicketMain. ivBell is the card's bell icon, updated in place when item 4 toggles the
     * sound.
     */
    public static void openMenuTicket(Context context, View view, ImageView ivBell, TicketObject cur) {
        String dateNow = StaticTime.formatDateFromString("yyyy-MM-dd HH:mm", "yyyy-MM-dd", StaticTime.getCurrentDateTime());
        PopupMenu popupMenu = new PopupMenu(context, view);
        // The sound toggle is offered only for today's booked or checked-in tickets whose queue is
        // open (getIsBuka). Its title names the action that will happen, so a loud ticket shows
        // "mute" and a quiet one shows "unmute".
        if (cur.getTanggal().equals(dateNow) && (cur.getStatus().equals("0") || cur.getStatus().equals("1")) && cur.getIsBuka()) {
            if (cur.isLoudInfo()) {
                String title = context.getString(R.string.mute_last_call);
                popupMenu.getMenu().add(Menu.NONE, 4, 4, title);
            } else {
                String title = context.getString(R.string.unmute_last_call);
                popupMenu.getMenu().add(Menu.NONE, 4, 4, title);
            }
        }
        // Rating is offered only for status "3"; status "6", though also shown as finished, gets
        // no rating item. Cancel is offered for statuses 0 to 2 when PAID is 0 or below, or for
        // statuses 0 and 1 when PAID is 1. For example, PAID 1 with status "2" gets no cancel
        // item, while PAID 0 with status "2" does.
        if (cur.getStatus().equals("3")) {
            String title = context.getString(R.string.add_rating);
            popupMenu.getMenu().add(Menu.NONE, 2, 2, title);
        } else if (((cur.getStatus().equals("0") || cur.getStatus().equals("1") || cur.getStatus().equals("2")) && cur.PAID <= 0 && !cur.getStatus().equals("5")) || (cur.PAID == 1 && (cur.getStatus().equals("0") || cur.getStatus().equals("1")))) {
            String title = context.getString(R.string.cancel_booking);
            popupMenu.getMenu().add(Menu.NONE, 1, 1, title);
        }
        // The payment status item appears for unpaid tickets that are neither cancelled (4) nor
        // rejected (5).
        if (cur.PAID == 0 && (!cur.getStatus().equals("5") && !cur.getStatus().equals("4"))) {
            String title = context.getString(R.string.payment_status);
            popupMenu.getMenu().add(Menu.NONE, 5, 5, title);
        }

        // Self check-in applies only before check-in, so status "0" is required as well as the
        // ticket's own flag.
        if (cur.isSelfCheckIn && cur.getStatus().equals("0")) {
            String title = context.getString(R.string.self_check_in);
            popupMenu.getMenu().add(Menu.NONE, 3, 3, title);
        }

        // The label is a fixed string, not a resource, so it is not translated.
        if (cur.SHOW_CUSTOMER_CONNECT) {
            popupMenu.getMenu().add(Menu.NONE, 6, 6, "Customer Connect");
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                switch (id) {
                    case 1:
                        ((SpeedQTicketMain) context).cancelBook(cur.getIdTicket());
                        return true;
                    case 2:
                        ((SpeedQTicketMain) context).dialogRating(cur.getIdTicket());
                        return true;
                    // Asks for confirmation first. On OK, doSelfCheckIn is called, and its
                    // returned value is passed to nextCheckInOut before the ticket list is
                    // reloaded. Errors and Cancel leave the screen unchanged.
                    case 3:
                        String title = context.getString(R.string.self_check_in);
                        String body = context.getString(R.string.self_check_in_info);

                        CommonPopup.customConfirmPopup(context, title, body, -1, "OK", context.getString(R.string.cancel), null, new CommonPopup.OnEvent() {
                            @Override
                            public void onOk() {
                                SpeedQTicketMain.doSelfCheckIn(context, cur, new SpeedQTicketMain.OnData() {
                                    @Override
                                    public void onData(String speedIDBE) {
                                        ((SpeedQTicketMain) context).nextCheckInOut(speedIDBE, cur.getGreetingSts());
                                        ((SpeedQTicketMain) context).loadDataTicket();
                                    }

                                    @Override
                                    public void onError() {
                                    }
                                });
                            }

                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onOther() {
                            }
                        });
                        return true;
                    // Flips the local flag and the icon first, then sends "1" for loud or "0" for
                    // quiet to the activity. The menu title is rebuilt from the flag on the next
                    // long press.
                    case 4:
                        if (cur.isLoudInfo()) {
                            cur.setLoudInfo(false);
                            ivBell.setImageResource(R.drawable.ic_notif_off);
                            ((SpeedQTicketMain) context).setTicketLoudSound(cur.getIdTicket(), "0");
                        } else {
                            cur.setLoudInfo(true);
                            ivBell.setImageResource(R.drawable.ic_notif_on);
                            ((SpeedQTicketMain) context).setTicketLoudSound(cur.getIdTicket(), "1");
                        }
                        return true;
                    case 5:
                        // Assumes paymentObject is set whenever the item is shown, which happens
                        // only for PAID 0 tickets.
                        SpeedQTicketMain.openPaymentWebView(context, cur.paymentObject.URL);
                        return true;
                    case 6:
                        // Counts the ticket as checked in for any status reached after check-in:
                        // 1, 2, 3 or 6. Status 0, 4 and 5 send false.
                        boolean withCheckIn = false;
                        if (cur.getStatus().equals("1") || cur.getStatus().equals("2") || cur.getStatus().equals("3") || cur.getStatus().equals("6")) {
                            withCheckIn = true;
                        }
                        SpeedQTicketMain.showCustomerConnect(context, withCheckIn,
                                cur.getIdTicket(),
                                cur.getTanggal(),
                                cur.JAM_BUKA_TUTUP,
                                cur.getIdSpot(),
                                cur.getNamaSpot(),
                                cur.getImg1(),
                                cur.getInitial(),
                                cur.ID_OFFICE,
                                cur.getNamaSite(),
                                cur.CUSTOMER_CONNECT_SUM);
                        return true;
                    default:
                        return false;
                }
            }
        });
        popupMenu.show();
    }

    /**
     * Types 1 and 2 both use TicketViewHolderStyle1, but type 1 inflates speedq_ticket_style2 and
     * type 2 inflates speedq_ticket_style1. getItemViewType only yields -1 to 3, so the final
     * branch is not reached by this adapter's own types.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemType) {
        RecyclerView.ViewHolder vh;
        if (itemType == 3) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.speedq_invoice01c, viewGroup, false);
            vh = new TicketInvoiceStyleHolder(context, view, listTicket);
        } else if (itemType == 1) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.speedq_ticket_style2, viewGroup, false);
            vh = new TicketViewHolderStyle1(context, view, listTicket);
        } else if (itemType == 2) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.speedq_ticket_style1, viewGroup, false);
            vh = new TicketViewHolderStyle1(context, view, listTicket);
        } else if (itemType == 0) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.speedq_ticket_style0, viewGroup, false);
            vh = new TicketViewHolderDefault(view);
        } else if (itemType == -1) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.speedq_ticket_style0_review_paid, viewGroup, false);
            vh = new TicketViewHolderPaidReviewDefault(view);
        } else {
            vh = new TicketViewHolderDefault(null);
        }

        return vh;
    }

    /**
     * The type is derived again from the item rather than read from the holder. For styles 1 and
     * 2, the shared bind runs first, then either the normal or the review/paid bind, chosen by
     * getVType. So a design-2 ticket that is unpaid gets design 2's layout with the review/paid
     * content.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (getItemViewType(position) == 3) {
            TicketInvoiceStyleHolder v = (TicketInvoiceStyleHolder) viewHolder;
            v.onBindViewHolder(viewHolder, position);
        } else if (getItemViewType(position) == 1) {
            TicketViewHolderStyle1 v = (TicketViewHolderStyle1) viewHolder;
            v.onBindViewHolder(viewHolder, position);

            if (getVType(position) == 0) {
                v.onBindViewHolderNormal(viewHolder, position);
            } else if (getVType(position) == 1) {
                v.onBindViewReviewPaid(viewHolder, position);
            }
        } else if (getItemViewType(position) == 2) {
            TicketViewHolderStyle1 v = (TicketViewHolderStyle1) viewHolder;
            v.onBindViewHolder(viewHolder, position);
            if (getVType(position) == 0) {
                v.onBindViewHolderNormal(viewHolder, position);
            } else if (getVType(position) == 1) {
                v.onBindViewReviewPaid(viewHolder, position);
            }
        } else if (getItemViewType(position) == 0) {
            TicketViewHolderDefault v = (TicketViewHolderDefault) viewHolder;
            v.onBindViewHolderNormal(viewHolder, position);
        } else if (getItemViewType(position) == -1) {
            TicketViewHolderPaidReviewDefault v = (TicketViewHolderPaidReviewDefault) viewHolder;
            v.onBindViewReviewPaid(viewHolder, position);
        }
    }

    /**
     * Returns 1 when either flag is 0. For example, PAID 1 and REVIEWED 0 gives 1, while PAID -1
     * and REVIEWED 1 gives 0, because only an exact 0 counts.
     */
    public int getVType(int position) {
        int type = 0;

        if (listTicket.get(position).PAID == 0 || listTicket.get(position).REVIEWED == 0) {
            type = 1;
        }

        return type;
    }

    /**
     * A design number from 1 to 3 overrides the flags. Otherwise the type is -1 for unpaid or
     * unreviewed tickets and 0 for the rest. For example, design 2 unpaid gives 2, design 0 unpaid
     * gives -1, and design 5 falls back to -1 or 0.
     */
    @Override
    public int getItemViewType(final int position) {
        int type = getVType(position) == 1 ? -1 : 0;

        if (listTicket.get(position).TICKET_TYPE_DESIGN > 0 && listTicket.get(position).TICKET_TYPE_DESIGN <= 3) {
            type = listTicket.get(position).TICKET_TYPE_DESIGN;
        }

        return type;
    }

    @Override
    public int getItemCount() {
        return listTicket.size();
    }

    /**
     * Holder for type 0 cards. Views are looked up once here and reused across binds, and a long
     * press anywhere on the card opens the ticket menu.
     */
    class TicketViewHolderDefault extends RecyclerView.ViewHolder implements View.OnLongClickListener {
        TextView tvCounterName, tvOffice, tvNoAntre, tvStatus, tvQueue, tvCounterInitial, tvTglAntre, tvEstimasi, tvParticipantTotal;
        CardView cardAntre, btnCustomerConnect;
        ImageView ivGallery, ivPaid, ivLoudQueue;
        /**
         * The layout's own text colors, captured before any bind greys them. Binding a current
         * ticket restores them, which matters when the holder was last used for a past ticket.
         */
        ColorStateList estimasiColor, noAntreColor, queueColor;

        TicketViewHolderDefault(View view) {
            super(view);
            tvTglAntre = view.findViewById(R.id.tv_tgl);
            view.setOnLongClickListener(this);
            tvCounterInitial = view.findViewById(R.id.tv_counter_initial);
            tvStatus = view.findViewById(R.id.tv_status);
            tvQueue = view.findViewById(R.id.code_info);
            tvEstimasi = view.findViewById(R.id.txtEstimasi);
            ivGallery = view.findViewById(R.id.iv_gallery);
            tvCounterName = view.findViewById(R.id.txtSpotName);
            tvNoAntre = view.findViewById(R.id.txtNoAntre);
            tvOffice = view.findViewById(R.id.txtSite);
            cardAntre = view.findViewById(R.id.cardAntre);
            ivLoudQueue = view.findViewById(R.id.iv_loud);
            ivPaid = view.findViewById(R.id.iv_paid);
            btnCustomerConnect = view.findViewById(R.id.cv_view_all);
            tvParticipantTotal = view.findViewById(R.id.tv_participant_total);
            estimasiColor = tvEstimasi.getTextColors();
            noAntreColor = tvNoAntre.getTextColors();
            queueColor = tvQueue.getTextColors();
        }

        /**
         * Works on the holder passed in rather than this; onBindViewHolder always passes this same
         * holder. The ticket is read from the shared list by the bind position, and the click
         * listeners below capture that ticket.
         */
        public void onBindViewHolderNormal(RecyclerView.ViewHolder viewHolder, int position) {
            TicketObject ticket = listTicket.get(position);
            TicketViewHolderDefault v = (TicketViewHolderDefault) viewHolder;

            // The bell can only be used inside SpeedQTicketMain. A tap flips the flag, swaps the
            // icon, and reports "1" or "0" for the new state.
            if (context instanceof SpeedQTicketMain) {
                v.tvCounterInitial.setText(ticket.getInitial());
                v.tvQueue.setText(ticket.getQueue());
                v.ivLoudQueue.setVisibility(View.VISIBLE);
                v.ivLoudQueue.setImageResource(ticket.isLoudInfo() ? R.drawable.ic_notif_on : R.drawable.ic_notif_off);
                v.ivLoudQueue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ticket.setLoudInfo(!ticket.isLoudInfo());
                        v.ivLoudQueue.setImageResource(ticket.isLoudInfo() ? R.drawable.ic_notif_on : R.drawable.ic_notif_off);
                        ((SpeedQTicketMain) context).setTicketLoudSound(ticket.getIdTicket(), ticket.isLoudInfo() ? "1" : "0");
                    }
                });
            } else {
                v.ivLoudQueue.setVisibility(View.GONE);
            }

            // Today's tickets that are not cancelled, finished or rejected: an open queue blinks the
            // estimate and relabels the date, and a closed queue stops the blink. Other tickets
            // get grey text and a full date, falling back to the raw string when parsing fails.
            if (ticket.getTanggal().equals(dateNow) && (!ticket.getStatus().equals("4")) && !ticket.getStatus().equals("3") && !ticket.getStatus().equals("6") && !ticket.getStatus().equals("5")) {
                // Restores the original colors, because a recycled holder may still carry the
                // greydark set by an earlier past-ticket bind.
                v.tvEstimasi.setTextColor(v.estimasiColor);
                v.tvNoAntre.setTextColor(v.noAntreColor);
                v.tvQueue.setTextColor(v.queueColor);
                if (ticket.getIsBuka()) {
                    // Starting the shared blink here and clearing it in the other branches keeps a
                    // reused holder from blinking for a closed or past ticket.
                    v.tvEstimasi.startAnimation(myFadeInAnimation);

                    String openLabelDate = isLangIndo ? "Hari ini - Antrian buka" : "Today - Queue has started";
                    v.tvTglAntre.setText(openLabelDate);
                } else {
                    v.tvEstimasi.clearAnimation();
                    v.tvTglAntre.setText(context.getString(R.string.today));
                }
            } else {
                v.tvEstimasi.clearAnimation();
                v.tvEstimasi.setTextColor(context.getResources().getColor(R.color.greydark));
                v.tvNoAntre.setTextColor(context.getResources().getColor(R.color.greydark));
                v.tvQueue.setTextColor(context.getResources().getColor(R.color.greydark));

                try {
                    String date = StaticTime.formatDateFromString("yyyy-MM-dd", "dd MMM", ticket.getTanggal());
                    // Parsed and reformatted through fmt and fmtOut. A date that fmt cannot parse
                    // is shown as stored, through the catch below.
                    date = fmtOut.format(fmt.parse(ticket.getTanggal()));
                    v.tvTglAntre.setText(date);
                } catch (ParseException e) {
                    v.tvTglAntre.setText(ticket.getTanggal());
                    e.printStackTrace();
                }
            }

            v.tvCounterName.setText(ticket.getNamaSpot());
            // Shows the first five characters of the estimate, for example "08:30:00" becomes
            // "08:30". The estimate must have at least five characters, or substring throws
            // StringIndexOutOfBoundsException.
            v.tvEstimasi.setText(ticket.getEstimasi().substring(0, 5));
            // The initial is prefixed to the number, so initial "A" and number "12" show as "A12".
            v.tvNoAntre.setText(ticket.getInitial() + ticket.getNoAntre());
            v.tvOffice.setText(ticket.getNamaSite());
            // Reset on every bind because the delayed branch paints this background red and the
            // holder may be reused.
            v.tvStatus.setBackgroundColor(context.getResources().getColor(R.color.black_opacity));
            // Only status 1 and status 0 (booked or delayed) leave the bell visible. Statuses 2 to
            // 6 hide it again, overriding the visibility set earlier for SpeedQTicketMain.
            if (ticket.getStatus().equals("1")) {
                String status = isLangIndo ? "Hadir" : "Check-In";
                v.ivLoudQueue.setVisibility(View.VISIBLE);
                v.tvStatus.setText(status);
                v.cardAntre.setCardBackgroundColor(context.getResources().getColor(R.color.orangePrimaryLightest));
            } else if (ticket.getStatus().equals("2")) {
                v.ivLoudQueue.setVisibility(View.GONE);

                String status = isLangIndo ? "Diproses" : "On-Process";
                v.tvStatus.setText(status);
                v.cardAntre.setCardBackgroundColor(context.getResources().getColor(R.color.orangePrimaryLight));
            } else if (ticket.getStatus().equals("3")) {
                v.ivLoudQueue.setVisibility(View.GONE);

                String status = isLangIndo ? "Selesai" : "Finish";
                v.tvStatus.setText(status);
                v.cardAntre.setCardBackgroundColor(context.getResources().getColor(R.color.whitegrey));
            } else if (ticket.getStatus().equals("4")) {
                v.ivLoudQueue.setVisibility(View.GONE);

                String status = isLangIndo ? "Dibatalkan" : "Canceled";
                v.tvStatus.setText(status);
                v.cardAntre.setCardBackgroundColor(context.getResources().getColor(R.color.whitegrey));
            } else if (ticket.getStatus().equals("5")) {
                v.ivLoudQueue.setVisibility(View.GONE);

                String status = isLangIndo ? "Ditolak" : "Rejected";
                v.tvStatus.setText(status);
                v.cardAntre.setCardBackgroundColor(context.getResources().getColor(R.color.whitegrey));
            } else if (ticket.getStatus().equals("6")) {
                v.ivLoudQueue.setVisibility(View.GONE);

                String status = isLangIndo ? "Selesai" : "Finish";
                v.tvStatus.setText(status);
                v.cardAntre.setCardBackgroundColor(context.getResources().getColor(R.color.whitegrey));
            } else {
                // Reached only for status 0 or unknown codes, so a delay shows only before
                // check-in. The delayed branch uses the booked card color.
                if (ticket.getDelaySts()) {
                    v.ivLoudQueue.setVisibility(View.VISIBLE);

                    String status = isLangIndo ? "Delay" : "Delayed";
                    v.tvStatus.setText(status);
                    v.tvStatus.setBackgroundColor(context.getResources().getColor(R.color.red));
                    v.cardAntre.setCardBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                } else {
                    if (ticket.getStatus().equals("0")) {
                        v.ivLoudQueue.setVisibility(View.VISIBLE);

                        String status = isLangIndo ? "Dipesan" : "Booked";
                        v.tvStatus.setText(status);
                        v.cardAntre.setCardBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                    }
                }
            }

            // Glide loads the first image into the gallery view, center-cropped with automatic
            // disk caching.
            String imgUrl = ticket.getImg1();
            Glide.with(context)
                    .load(imgUrl)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .centerCrop()
                    .into(v.ivGallery);

            // The card itself only forwards the tap, and eventClick decides from the status
            // whether anything happens.
            v.cardAntre.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    eventClick(context, ticket);
                }
            });

            // The button and participant count are shown only when the ticket enables Customer
            // Connect. The count is turned into a string before being formatted into the
            // total_participant resource.
            if (ticket.SHOW_CUSTOMER_CONNECT) {
                v.btnCustomerConnect.setVisibility(View.VISIBLE);
                v.tvParticipantTotal.setText(context.getString(R.string.total_participant, ticket.CUSTOMER_CONNECT_SUM + ""));
                v.btnCustomerConnect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean withCheckIn = false;
                        if (ticket.getStatus().equals("1") || ticket.getStatus().equals("2") || ticket.getStatus().equals("3") || ticket.getStatus().equals("6")) {
                            withCheckIn = true;
                        }
                        Log.e("ticketID", ticket.getIdTicket());
                        SpeedQTicketMain.showCustomerConnect(context, withCheckIn,
                                ticket.getIdTicket(),
                                ticket.getTanggal(),
                                ticket.JAM_BUKA_TUTUP,
                                ticket.getIdSpot(),
                                ticket.getNamaSpot(),
                                ticket.getImg1(),
                                ticket.getInitial(),
                                ticket.ID_OFFICE,
                                ticket.getNamaSite(),
                                ticket.CUSTOMER_CONNECT_SUM);
                    }
                });
            } else {
                v.btnCustomerConnect.setVisibility(View.GONE);
            }
        }

        /**
         * Reads the position at press time rather than capturing it at bind, so a moved item still
         * opens the right ticket. The bell view is passed so a sound toggle from the menu updates
         * this card's icon.
         */
        @Override
        public boolean onLongClick(View view) {
            int pos = getBindingAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return false;
            }
            TicketObject cur = listTicket.get(pos);
            openMenuTicket(context, view, ivLoudQueue, cur);
            // Returning true consumes the long press, so the card's click does not also fire.
            return true;
        }

    }

    /**
     * Holder for type -1 cards, which are unpaid or unreviewed tickets with the default design. It
     * shows a review or payment notice instead of the queue number, and has its own smaller
     * long-press menu.
     */
    class TicketViewHolderPaidReviewDefault extends RecyclerView.ViewHolder implements View.OnLongClickListener {
        TextView tvCounterName, tvOffice, tvCounterInitial, tvTglAntre, tvEstimasi, tvPaid, tvReview, tvStatus;
        CardView cardAntre;
        ImageView ivGallery;

        LinearLayout layReview, layPaid;
        ColorStateList estimasiColor;

        public TicketViewHolderPaidReviewDefault(View view) {
            super(view);
            tvCounterName = view.findViewById(R.id.txtSpotName);
            tvOffice = view.findViewById(R.id.txtSite);
            tvCounterInitial = view.findViewById(R.id.tv_counter_initial);
            tvTglAntre = view.findViewById(R.id.tv_tgl);
            tvEstimasi = view.findViewById(R.id.txtEstimasi);
            tvPaid = view.findViewById(R.id.tvPaid);
            tvReview = view.findViewById(R.id.tvReview);
            tvStatus = view.findViewById(R.id.tv_status);
            ivGallery = view.findViewById(R.id.iv_gallery);
            cardAntre = view.findViewById(R.id.cardAntre);
            layReview = view.findViewById(R.id.lay_review);
            layPaid = view.findViewById(R.id.lay_paid);
            estimasiColor = tvEstimasi.getTextColors();

            view.setOnLongClickListener(this);
        }

        /**
         * Nothing is bound unless the context is SpeedQTicketMain, so with another context the
         * views keep whatever the layout or a previous bind left.
         */
        public void onBindViewReviewPaid(RecyclerView.ViewHolder viewHolder, int position) {
            TicketObject ticket = listTicket.get(position);
            TicketViewHolderPaidReviewDefault v = (TicketViewHolderPaidReviewDefault) viewHolder;

            if (context instanceof SpeedQTicketMain) {
                // Same today rule as the default holder: today's ticket, not finished, cancelled
                // or rejected. The open-queue label and blink depend on getIsBuka.
                if (ticket.getTanggal().equals(dateNow) && (!ticket.getStatus().equals("4")) && !ticket.getStatus().equals("3") && !ticket.getStatus().equals("6") && !ticket.getStatus().equals("5")) {
                    v.tvEstimasi.setTextColor(v.estimasiColor);
                    if (ticket.getIsBuka()) {
                        v.tvEstimasi.startAnimation(myFadeInAnimation);

                        String openLabelDate = isLangIndo ? "Hari ini - Antrian buka" : "Today - Queue has started";
                        v.tvTglAntre.setText(openLabelDate);
                    } else {
                        v.tvEstimasi.clearAnimation();
                        String date = context.getString(R.string.today);
                        v.tvTglAntre.setText(date);
                    }
                } else {
                    v.tvEstimasi.clearAnimation();
                    v.tvEstimasi.setTextColor(context.getResources().getColor(R.color.greydark));

                    try {
                        String date = fmtOut.format(fmt.parse(ticket.getTanggal()));
                        v.tvTglAntre.setText(date);
                    } catch (ParseException e) {
                        v.tvTglAntre.setText(ticket.getTanggal());
                        e.printStackTrace();
                    }
                }

                v.tvCounterInitial.setText(ticket.getInitial());
                v.tvEstimasi.setText(ticket.getEstimasi().substring(0, 5));
                v.tvCounterName.setText(ticket.getNamaSpot());
                v.tvOffice.setText(ticket.getNamaSite());

                // Both notices are hidden first, then at most one is shown, with review taking
                // precedence. This holder is bound only when PAID or REVIEWED is 0, so the payment
                // branch runs when REVIEWED is nonzero and PAID is 0.
                v.layPaid.setVisibility(View.GONE);
                v.layReview.setVisibility(View.GONE);
                if (ticket.REVIEWED == 0) {
                    v.layReview.setVisibility(View.VISIBLE);
                } else if (ticket.PAID >= 0) {
                    v.layPaid.setVisibility(View.VISIBLE);
                    tvPaid.setText("UNPAID");
                }

                v.tvStatus.setBackgroundColor(context.getResources().getColor(R.color.black_opacity));
                // Same status mapping as the default holder, but the Indonesian check-in label
                // here is "Masuk" rather than "Hadir", and there is no bell to show or hide.
                if (ticket.getStatus().equals("1")) {
                    String status = isLangIndo ? "Masuk" : "Check-In";
                    v.tvStatus.setText(status);
                    v.cardAntre.setCardBackgroundColor(context.getResources().getColor(R.color.orangePrimaryLightest));
                } else if (ticket.getStatus().equals("2")) {
                    String status = isLangIndo ? "Diproses" : "On-Process";
                    v.tvStatus.setText(status);
                    v.cardAntre.setCardBackgroundColor(context.getResources().getColor(R.color.orangePrimaryLight));
                } else if (ticket.getStatus().equals("3")) {
                    String status = isLangIndo ? "Selesai" : "Finish";
                    v.tvStatus.setText(status);
                    v.cardAntre.setCardBackgroundColor(context.getResources().getColor(R.color.whitegrey));
                } else if (ticket.getStatus().equals("4")) {
                    String status = isLangIndo ? "Dibatalkan" : "Canceled";
                    v.tvStatus.setText(status);
                    v.cardAntre.setCardBackgroundColor(context.getResources().getColor(R.color.whitegrey));
                } else if (ticket.getStatus().equals("5")) {
                    String status = isLangIndo ? "Ditolak" : "Rejected";
                    v.tvStatus.setText(status);
                    v.cardAntre.setCardBackgroundColor(context.getResources().getColor(R.color.whitegrey));
                } else if (ticket.getStatus().equals("6")) {
                    String status = isLangIndo ? "Selesai" : "Finish";
                    v.tvStatus.setText(status);
                    v.cardAntre.setCardBackgroundColor(context.getResources().getColor(R.color.whitegrey));
                } else {
                    if (ticket.getDelaySts()) {
                        String status = isLangIndo ? "Delay" : "Delayed";
                        v.tvStatus.setText(status);
                        v.tvStatus.setBackgroundColor(context.getResources().getColor(R.color.red));
                        v.cardAntre.setCardBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                    } else {
                        if (ticket.getStatus().equals("0")) {
                            String status = isLangIndo ? "Dipesan" : "Booked";
                            v.tvStatus.setText(status);
                            v.cardAntre.setCardBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                        }
                    }
                }

                String imgUrl = ticket.getImg1();
                Glide.with(context)
                        .load(imgUrl)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .centerCrop()
                        .into(v.ivGallery);

                // Tapping an unreviewed ticket only shows an info popup. Otherwise the payment
                // page opens from paymentObject's URL, which must then be present.
                v.cardAntre.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ticket.REVIEWED == 0) {
                            String infoReview = context.getString(R.string.info_reviewed_ticket);
                            CommonPopup.simplePopup(context, infoReview);
                            return;
                        }

                        if (ticket.PAID >= 0) {
                            SpeedQTicketMain.openPaymentWebView(context, ticket.paymentObject.URL);
                        }
                    }
                });

            }
        }

        /**
         * A smaller menu than openMenuTicket, with no sound, rating, self check-in or Customer
         * Connect items. Payment status has id 2 but order 1, and cancel has id 1 but order 2, so
         * payment appears first when both are shown. Titles are hard-coded by language.
         */
        @Override
        public boolean onLongClick(View view) {
            int pos = getBindingAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return false;
            }
            TicketObject cur = listTicket.get(pos);
            PopupMenu popupMenu = new PopupMenu(context, view);

            if (cur.PAID == 0 && (!cur.getStatus().equals("5") && !cur.getStatus().equals("4"))) {
                String title = isLangIndo ? "Status Pembayaran" : "Payment Status";
                popupMenu.getMenu().add(Menu.NONE, 2, 1, title);
            }

            // Cancel is offered for statuses 0 to 2 only when PAID is 0 or below.
            if (((cur.getStatus().equals("0") || cur.getStatus().equals("1") || cur.getStatus().equals("2")) && cur.PAID <= 0 && !cur.getStatus().equals("5"))) {
                String title = isLangIndo ? "Batalkan Pesanan" : "Cancel booking";
                popupMenu.getMenu().add(Menu.NONE, 1, 2, title);
            }

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    int id = item.getItemId();
                    switch (id) {
                        case 1:
                            ((SpeedQTicketMain) context).cancelBook(cur.getIdTicket());
                            return true;
                        case 2:
                            SpeedQTicketMain.openPaymentWebView(context, cur.paymentObject.URL);
                            return true;
                        default:
                            return false;
                    }
                }
            });
            popupMenu.show();

            return true;
        }
    }
}
