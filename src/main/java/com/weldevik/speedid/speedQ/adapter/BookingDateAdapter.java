/*
 * Shows a list of bookable dates in a RecyclerView, using one of two layouts picked for the whole
 * list by the eventDate flag: a plain date card, or an event card with a title and a queue count.
 * Both binders colour each card from the day's open flag, the shared counter status noFinish and
 * bookAvailable. Both treat the row whose date equals the day of construction as today, and add a
 * status line or a today label to it. Each row's click handler runs a fixed chain of checks. Only
 * when every check passes, and the context is a SpeedQBookingDate, does it ask that activity for a
 * time estimate. The adapter reads the caller's list through get and size only and never changes
 * it.
 */
package com.weldevik.speedid.speedQ.adapter;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.weldevik.speedid.R;
import com.weldevik.speedid.modul.LanguageManager;
import com.weldevik.speedid.speedQ.SpeedQBookingDate;
import com.weldevik.speedid.utils.dialog.CommonPopup;
import com.weldevik.speedid.utils.time.StaticTime;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class BookingDateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<BookingDateObject> bookingData;
    /**
     * Formats a date as weekday, day, month name and year in the app language's locale;
     * onBindViewHolder splits its output on spaces to pick out the weekday and month names.
     */
    private final SimpleDateFormat dateFormat;
    /**
     * One Calendar reused by every plain bind: each bind sets year, month and day before reading
     * it, so those fields from the previous row are overwritten, not carried over.
     */
    private final Calendar calendar = Calendar.getInstance();
    /**
     * True when LanguageManager reports the language code "in"; status words and the closed toast
     * are then written in Indonesian.
     */
    private final boolean isLangIndo;
    private final Context ctx;
    /**
     * Counter status shared by every row; the code compares it with "Closed" and "Not Opened Yet",
     * and treats any other value as an open status text.
     */
    private final String noFinish;
    /**
     * isShowQueueCount toggles the queue block of plain rows; eventDate picks the layout of every
     * row through getItemViewType.
     */
    private final boolean isShowQueueCount, eventDate;
    /**
     * Today as yyyy-MM-dd, taken once at construction; each row's tgl is compared with it as a
     * string, so tgl must use that same pattern to count as today, and later binds keep this day.
     */
    private final String dateNow;
    LanguageManager langMan;
    /**
     * When false, every card ends grey and any click only shows the register-onsite toast.
     */
    boolean bookAvailable;

    public BookingDateAdapter(
            Context ctx,
            List<BookingDateObject> eList,
            String noFinish,
            boolean showQueueCount,
            boolean bookAvailable,
            boolean eventDate) {
        langMan = new LanguageManager(ctx);
        dateFormat = new SimpleDateFormat("EEEE dd MMMM yyyy", langMan.getLocale());
        isLangIndo = langMan.getLanguage().equals("in");
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        dateNow = df.format(c.getTime());

        this.ctx = ctx;
        this.bookingData = eList;
        this.noFinish = noFinish;
        this.isShowQueueCount = showQueueCount;
        this.bookAvailable = bookAvailable;
        this.eventDate = eventDate;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 comes from getItemViewType when eventDate is set; any other value gets the plain
        // date layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.speedq_datebooking_event_item, parent, false);
            return new ViewHolderEvent(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.speedq_datebooking_item, parent, false);
            return new ViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            ViewHolder holder1 = (ViewHolder) holder;

            BookingDateObject data = bookingData.get(position);
            String tgl = data.getTgl();
            String[] a = tgl.split("-");
            // The counter counts as closed only on today's row; a "Closed" status leaves other
            // dates open.
            final boolean isClose = noFinish.equals("Closed") && tgl.equals(dateNow);
            String status;
            // Base colour is orange only when the day is open, not closed today, and booking is
            // allowed; the today switch below may repaint it, and the bookAvailable check after it
            // can force grey again.
            if (data.IS_OPEN && !isClose && bookAvailable) {
                holder1.cv.setBackgroundColor(ctx.getResources().getColor(R.color.color_orange_date));
            } else {
                holder1.cv.setBackgroundColor(ctx.getResources().getColor(R.color.greydark));
            }
            // The status ignores bookAvailable: an open day shows the shared counter status, and
            // anything else shows Closed.
            if (data.IS_OPEN && !isClose) {
                status = noFinish;
            } else {
                status = "Closed";
            }
            if (data.getTgl().equals(dateNow)) {
                // Only today's row shows a status line. For example, with bookAvailable false and
                // an open counter, the default branch paints green, and the check after the switch
                // then repaints it grey.
                switch (status) {
                    case "Not Opened Yet": {
                        if (isLangIndo) {
                            status = "Belum Buka";
                        } else {
                            status = "Not Opened Yet";
                        }
                        if (bookAvailable)
                            holder1.cv.setBackgroundColor(ctx.getResources().getColor(R.color.color_orange_date));
                        break;
                    }
                    case "Closed": {
                        if (isLangIndo) {
                            status = "Tutup";
                        } else {
                            status = "Closed";
                        }
                        break;
                    }
                    default: {
                        // Translates word by word, so an open status such as "Open 5 more" becomes
                        // "Buka 5 lagi"; text without those words is kept as it is.
                        if (isLangIndo)
                            status = status.replace("Open", "Buka").replace("more","lagi");

                        holder1.cv.setBackgroundColor(ctx.getResources().getColor(R.color.color_green_open));
                        break;
                    }
                }

                // The status is parsed as HTML, so any markup in noFinish is rendered rather than
                // shown as text.
                holder1.tvFinished.setText(Html.fromHtml(status));

                holder1.pembatasFinished.setVisibility(View.VISIBLE);
                holder1.containerFinished.setVisibility(View.VISIBLE);
            } else {
                holder1.pembatasFinished.setVisibility(View.GONE);
                holder1.containerFinished.setVisibility(View.GONE);
            }
            // Runs last, so no branch above can leave a coloured card when booking is off.
            if (!bookAvailable)
                holder1.cv.setBackgroundColor(ctx.getResources().getColor(R.color.greydark));

            // tgl is read as year-month-day; with fewer than three parts the day and month texts
            // keep whatever the recycled holder showed before, and a part that is not a number
            // makes Integer.parseInt throw.
            if (a.length >= 3) {
                calendar.set(Calendar.YEAR, Integer.parseInt(a[0]));
                // Calendar months start at zero, so month 3 in the string becomes index 2.
                calendar.set(Calendar.MONTH, Integer.parseInt(a[1]) - 1);
                calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(a[2]));

                holder1.tvDay.setText(a[2]);
                // With the pattern "EEEE dd MMMM yyyy" the pieces are weekday, day, month name and
                // year, so indexes 0 and 2 give the names; the day digits come straight from the
                // string.
                String[] b = dateFormat.format(calendar.getTime()).split(" ");
                holder1.tvDayName.setText(b[0]);
                holder1.tvMonth.setText(b[2]);

            }
            String open = data.getBuka() + " - " + data.getTutup();

            holder1.tvOpen.setText(open);
            holder1.tvQueue.setText(data.getQueue());

            // Capacity "0" means no limit here, so the divider and capacity text are hidden
            // instead of showing zero.
            if (data.getCapacity().equals("0")) {
                holder1.pembatas.setVisibility(View.GONE);
                holder1.tvCapacity.setVisibility(View.GONE);
            } else {
                holder1.pembatas.setVisibility(View.VISIBLE);
                holder1.tvCapacity.setVisibility(View.VISIBLE);
                holder1.tvCapacity.setText(data.getCapacity());
            }
        } else if (holder instanceof ViewHolderEvent) {
            onBindViewHolderEvent(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return bookingData.size();
    }

    /**
     * Event-layout binder: it applies the same open and closed colour rules as the plain binder,
     * but shows a title, a combined count and a Today label instead of a status text.
     */
    private void onBindViewHolderEvent(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolderEvent holder1 = (ViewHolderEvent) holder;

        BookingDateObject data = bookingData.get(position);
        String tgl = data.getTgl();
        holder1.tvTitle.setText(data.TITLE);
        final boolean isClose = noFinish.equals("Closed") && tgl.equals(dateNow);
        // Capacity "0" shows the queue alone; otherwise it shows queue over capacity, for example
        // "3/20".
        if (data.getCapacity().equals("0")) {
            holder1.tvCount.setText(data.getQueue());
        } else {
            holder1.tvCount.setText(data.getQueue() + "/" + data.getCapacity());
        }
        if (data.IS_OPEN && !isClose && bookAvailable) {
            holder1.cv.setBackgroundColor(ctx.getResources().getColor(R.color.color_orange_date));
        } else {
            holder1.cv.setBackgroundColor(ctx.getResources().getColor(R.color.greydark));
        }
        String open = data.getBuka() + " - " + data.getTutup();
        holder1.tvOpen.setText(open);
        // StaticTime reformats tgl from its default pattern to day, short month and year; the
        // weekday name below is made the same way.
        String dateStr = StaticTime.formatDateFromString(StaticTime.DEFAULT_DATE_FORMAT0, "dd MMM yyyy", tgl);
        holder1.tvDay.setText(dateStr);
        String status;
        if (data.IS_OPEN && !isClose) {
            status = noFinish;
        } else {
            status = "Closed";
        }
        // Today's row gets the separator and the localised today string in place of the weekday.
        // The switch only repaints the card: green for an open counter, and orange for one not yet
        // opened while booking is allowed.
        if (data.getTgl().equals(dateNow)) {
            holder1.lineSeparator.setVisibility(View.VISIBLE);
            String todayText = ctx.getString(R.string.today);
            holder1.tvDayName.setText(todayText);
            switch (status) {
                case "Not Opened Yet": {
                    if (bookAvailable)
                        holder1.cv.setBackgroundColor(ctx.getResources().getColor(R.color.color_orange_date));
                    break;
                }
                case "Closed": {
                    break;
                }
                default: {
                    holder1.cv.setBackgroundColor(ctx.getResources().getColor(R.color.color_green_open));
                    break;
                }
            }
        } else {
            holder1.lineSeparator.setVisibility(View.GONE);
            String dayName = StaticTime.formatDateFromString(StaticTime.DEFAULT_DATE_FORMAT0, "EEEE", tgl);
            holder1.tvDayName.setText(dayName);
        }
        // Same final override as the plain binder: booking off always leaves the card grey.
        if (!bookAvailable)
            holder1.cv.setBackgroundColor(ctx.getResources().getColor(R.color.greydark));



    }

    @Override
    public int getItemViewType(int position) {
        // Every row shares one type, so the whole list uses one layout.
        return eventDate ? 1 : 0;
    }

    /**
     * Holds the event card views and handles clicks with the same ordered checks as ViewHolder.
     */
    class ViewHolderEvent extends RecyclerView.ViewHolder {
        TextView tvDay, tvDayName, tvCount, tvOpen, tvTitle;
        CardView cv;
        View lineSeparator;

        public ViewHolderEvent(View itemView) {
            super(itemView);
            this.lineSeparator = itemView.findViewById(R.id.v_pembatas);
            this.cv = itemView.findViewById(R.id.cv);
            this.tvDay = itemView.findViewById(R.id.tv_day);
            this.tvDayName = itemView.findViewById(R.id.tv_day_name);
            this.tvCount = itemView.findViewById(R.id.tv_count);
            this.tvTitle = itemView.findViewById(R.id.tv_title);
            this.tvOpen = itemView.findViewById(R.id.tv_open);
            // The handler reads the position at click time, so a recycled holder acts on the row
            // it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks do nothing unless the adapter was built with a SpeedQBookingDate,
                    // since that activity receives the chosen date.
                    if (ctx instanceof SpeedQBookingDate) {
                        int pos = getBindingAdapterPosition();
                        // NO_POSITION comes back while the row is being removed or is not yet laid
                        // out, and then there is no item to read.
                        if (pos == RecyclerView.NO_POSITION) {
                            return;
                        }
                        BookingDateObject dateObject = bookingData.get(pos);
                        boolean isToday = dateObject.getTgl().equals(dateNow);
                        // The checks run in order and the first match wins: booking off; today's
                        // row with booking disallowed ("0") or the counter closed; a minimum
                        // days-ahead rule; a full queue; and only then the time estimate.
                        if (!bookAvailable) {
                            String a = ctx.getString(R.string.please_register_onsite);
                            Toast.makeText(ctx, a, Toast.LENGTH_LONG).show();
                        } else if (isToday && (dateObject.getAllowBooking().equals("0") || noFinish.equals("Closed"))) {
                            String a = "Counter Closed!";

                            if (isLangIndo)
                                a = "Konter tutup!";

                            Toast.makeText(ctx,
                                    a,
                                    Toast.LENGTH_LONG
                            ).show();
                        } else if (dateObject.DAY_BOOKING_MIN > 0) {

                            // Any positive DAY_BOOKING_MIN blocks the booking with a popup that
                            // gives the count and the plural form from R.plurals.days.
                            CommonPopup.simplePopup(ctx,
                                    ctx.getString(R.string.warning),
                                    ctx.getString(R.string.please_book_x_day_before,
                                            dateObject.DAY_BOOKING_MIN + " " + ctx.getResources().getQuantityString(R.plurals.days, dateObject.DAY_BOOKING_MIN)),
                                    ctx.getString(R.string.close),
                                    new CommonPopup.OnClose() {
                                        @Override
                                        public void onClose() {

                                        }
                                    });

                        } else if (Integer.parseInt(dateObject.getQueue()) >= Integer.parseInt(dateObject.getCapacity()) && Integer.parseInt(dateObject.getCapacity()) != 0) {
                            // Reached when the queue is at or above a nonzero capacity, for
                            // example queue 20 with capacity 20; capacity 0 skips this. Both are
                            // parsed as integers, so text that is not a number throws.
                            CommonPopup.simplePopup(ctx,
                                    ctx.getString(R.string.warning),
                                    ctx.getString(R.string.info_queue_full),
                                    ctx.getString(R.string.close),
                                    new CommonPopup.OnClose() {
                                        @Override
                                        public void onClose() {

                                        }
                                    });
                        } else {
                            SpeedQBookingDate manager = (SpeedQBookingDate) ctx;
                            // Hands the date and the activity's own form id back to the activity,
                            // which works out the estimate.
                            manager.getTimeEstimation(dateObject, manager.getFormID());
                        }
                    }
                }
            });
        }
    }

    /**
     * Plain date card holder; its click handler repeats the event holder's ordered checks.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        final CardView cv;
        final View pembatasFinished;
        final RelativeLayout containerFinished;
        final TextView tvFinished;
        final TextView tvOpen;
        final ImageView pembatas;
        final TextView tvDay, tvMonth, tvDayName, tvQueue, tvCapacity;
        final LinearLayout layQueue;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.cv = itemView.findViewById(R.id.cv);
            this.pembatasFinished = itemView.findViewById(R.id.v_pembatas);
            this.containerFinished = itemView.findViewById(R.id.container_finished);
            this.tvFinished = itemView.findViewById(R.id.tv_finished);

            this.tvOpen = itemView.findViewById(R.id.tv_open);
            this.pembatas = itemView.findViewById(R.id.pembatas);

            this.tvDay = itemView.findViewById(R.id.tv_day);
            this.tvMonth = itemView.findViewById(R.id.tv_month);
            this.tvDayName = itemView.findViewById(R.id.tv_day_name);
            this.tvQueue = itemView.findViewById(R.id.tv_queue);
            this.tvCapacity = itemView.findViewById(R.id.tv_capacity);
            this.layQueue = itemView.findViewById(R.id.lay_queue);

            // Set once per holder rather than per bind, which holds for every row because
            // isShowQueueCount is final for the adapter.
            layQueue.setVisibility(isShowQueueCount ? View.VISIBLE : View.GONE);
            tvFinished.setVisibility(isShowQueueCount ? View.VISIBLE : View.GONE);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ctx instanceof SpeedQBookingDate) {
                        int pos = getBindingAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION) {
                            return;
                        }
                        BookingDateObject dateObject = bookingData.get(pos);

                        boolean isToday = dateObject.getTgl().equals(dateNow);

                        if (!bookAvailable) {
                            String a = ctx.getString(R.string.please_register_onsite);
                            Toast.makeText(ctx, a, Toast.LENGTH_LONG).show();
                        } else if (isToday && (dateObject.getAllowBooking().equals("0") || noFinish.equals("Closed"))) {
                            String a = "Counter Closed!";

                            if (isLangIndo)
                                a = "Konter tutup!";

                            Toast.makeText(ctx,
                                    a,
                                    Toast.LENGTH_LONG
                            ).show();
                        } else if (dateObject.DAY_BOOKING_MIN > 0) {

                            CommonPopup.simplePopup(ctx,
                                    ctx.getString(R.string.warning),
                                    ctx.getString(R.string.please_book_x_day_before,
                                            dateObject.DAY_BOOKING_MIN + " " + ctx.getResources().getQuantityString(R.plurals.days, dateObject.DAY_BOOKING_MIN)),
                                    ctx.getString(R.string.close),
                                    new CommonPopup.OnClose() {
                                        @Override
                                        public void onClose() {

                                        }
                                    });

                        } else if (Integer.parseInt(dateObject.getQueue()) >= Integer.parseInt(dateObject.getCapacity()) && Integer.parseInt(dateObject.getCapacity()) != 0) {
                            CommonPopup.simplePopup(ctx,
                                    ctx.getString(R.string.warning),
                                    ctx.getString(R.string.info_queue_full),
                                    ctx.getString(R.string.close),
                                    new CommonPopup.OnClose() {
                                        @Override
                                        public void onClose() {

                                        }
                                    });
                        } else {

                            Log.e("test", "o");
                            SpeedQBookingDate manager = (SpeedQBookingDate) ctx;
                            manager.getTimeEstimation(dateObject, manager.getFormID());
                        }
                    }
                }
            });
        }
    }
}
