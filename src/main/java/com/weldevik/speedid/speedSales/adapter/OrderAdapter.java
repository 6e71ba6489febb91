/*
 * Binds booking records into RecyclerView cards and turns taps on them into calls on the hosting
 * SpeedSalesHome screen. Each bind fills in the code, the total, the restaurant name, an
 * underlined phone number, a reworded creation time and the barcode bitmap. It then colors the
 * card: bookings with method "3" get a scheme picked by deliveryStatus, and all others get one
 * default scheme. Holders share the adapter's list and read the booking at the row's current
 * position when tapped. A tap on the card, code or date opens the booking detail, and a long press
 * offers deletion. A phone tap opens a WhatsApp chat or its store page, and a barcode tap shows
 * the barcode fullscreen.
 */
package com.weldevik.speedid.speedSales.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.weldevik.speedid.R;
import com.weldevik.speedid.speedSales.SpeedSalesHome;
import com.weldevik.speedid.speedSales.model.OrderModel;

import java.lang.reflect.Field;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.MenuViewHolder> {


    private final Context mContext;
    /**
     * Public and shared with every holder, which reads from this list at tap time. Assigning a new
     * list to this field afterwards leaves existing holders on the old one.
     */
    public List<OrderModel> listBooking;

    public OrderAdapter(Context context, List<OrderModel> data) {

        this.mContext = context;
        this.listBooking = data;

    }

    @Override
    public OrderAdapter.MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;
        // Every row uses one layout; viewType is not consulted.
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ssales_order_adapter, parent, false);
        return new OrderAdapter.MenuViewHolder(v, mContext, listBooking);

    }

    @Override
    public void onBindViewHolder(final OrderAdapter.MenuViewHolder holder, int position) {

        holder.text_booking_code.setText(listBooking.get(position).code);
        // The total string is parsed as a double and printed with German grouping, so "125000"
        // becomes 125.000 and "99.5" becomes 99,5. A non-numeric or null total throws.
        NumberFormat formatter = NumberFormat.getNumberInstance(Locale.GERMAN);
        String total = formatter.format(Double.parseDouble(listBooking.get(position).total));
        holder.text_total_booking.setText("(TOTAL: " + total + ")");
        holder.text_name_resto.setText(listBooking.get(position).restoname);
        holder.text_phone.setText(listBooking.get(position).phone);
        // The underline is only ever added, never cleared, since every row shows its phone number
        // the same way.
        holder.text_phone.setPaintFlags(holder.text_phone.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        holder.text_created.setText("Created: " + convertDate(listBooking.get(position).created));
        holder.img_photo.setImageBitmap(listBooking.get(position).barcode);

        // Only booking method "3" is colored by delivery status. bookingMethod must not be null,
        // since equals is called on it.
        if (listBooking.get(position).bookingMethod.equals("3")) {

            // Statuses "1" to "4" each get their own background and text color, and "5" and "6"
            // share the colors of the else branch below. A status outside "1" to "6" matches no
            // case and leaves the card's colors untouched.
            switch (listBooking.get(position).deliveryStatus) {

                case "1":

                    holder.layoutCard.setBackgroundColor(Color.parseColor("#d32f2f"));

                    holder.text_booking_code.setTextColor(Color.parseColor("#ffffff"));
                    holder.text_total_booking.setTextColor(Color.parseColor("#ffffff"));
                    holder.text_name_resto.setTextColor(Color.parseColor("#ffffff"));
                    holder.text_created.setTextColor(Color.parseColor("#ffffff"));

                    break;

                case "2":

                    holder.layoutCard.setBackgroundColor(Color.parseColor("#ff9800"));

                    holder.text_booking_code.setTextColor(Color.parseColor("#ffffff"));
                    holder.text_total_booking.setTextColor(Color.parseColor("#ffffff"));
                    holder.text_name_resto.setTextColor(Color.parseColor("#ffffff"));
                    holder.text_created.setTextColor(Color.parseColor("#ffffff"));
                    break;

                case "3":

                    holder.layoutCard.setBackgroundColor(Color.parseColor("#efd934"));

                    holder.text_booking_code.setTextColor(Color.parseColor("#424242"));
                    holder.text_total_booking.setTextColor(Color.parseColor("#424242"));
                    holder.text_name_resto.setTextColor(Color.parseColor("#424242"));
                    holder.text_created.setTextColor(Color.parseColor("#424242"));

                    break;

                case "4":

                    holder.layoutCard.setBackgroundColor(Color.parseColor("#4caf50"));

                    holder.text_booking_code.setTextColor(Color.parseColor("#ffffff"));
                    holder.text_total_booking.setTextColor(Color.parseColor("#ffffff"));
                    holder.text_name_resto.setTextColor(Color.parseColor("#ffffff"));
                    holder.text_created.setTextColor(Color.parseColor("#ffffff"));
                    break;

                case "5":
                case "6":

                    holder.layoutCard.setBackgroundColor(Color.parseColor("#ffffff"));

                    holder.text_booking_code.setTextColor(Color.parseColor("#424242"));
                    holder.text_total_booking.setTextColor(Color.parseColor("#424242"));
                    holder.text_name_resto.setTextColor(Color.parseColor("#424242"));
                    holder.text_created.setTextColor(Color.parseColor("#424242"));
                    break;
            }
        } else {
            // The default colors are set on every bind because a recycled holder may still carry a
            // status color from an earlier method-3 booking.
            holder.layoutCard.setBackgroundColor(Color.parseColor("#FFFFFF"));

            holder.text_booking_code.setTextColor(Color.parseColor("#424242"));
            holder.text_total_booking.setTextColor(Color.parseColor("#424242"));
            holder.text_name_resto.setTextColor(Color.parseColor("#424242"));
            holder.text_created.setTextColor(Color.parseColor("#424242"));
        }

    }

    @Override
    public int getItemCount() {
        return listBooking.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Rewrites a "date time" timestamp as day, English month name, year and hours:minutes. For
     * date parts YYYY-05-DD and time hh:mm:ss the result is DD May YYYY (hh:mm), so seconds are
     * dropped. Input without a space, with fewer than three date parts or with fewer than two time
     * parts throws ArrayIndexOutOfBoundsException. A non-numeric month throws
     * NumberFormatException.
     */
    private String convertDate(String created) {

        String data[] = created.split(" ");
        String date[] = data[0].split("-");
        String time[] = data[1].split(":");

        created = date[2] + " ";

        int monthInt = Integer.parseInt(date[1]);
        // Starts as the raw month digits, so a number outside 1 to 12 matches no case and prints
        // unchanged; for example, 13 stays 13.
        String monthString = date[1];

        switch (monthInt) {
            case 1:
                monthString = "January";
                break;
            case 2:
                monthString = "February";
                break;
            case 3:
                monthString = "March";
                break;
            case 4:
                monthString = "April";
                break;
            case 5:
                monthString = "May";
                break;
            case 6:
                monthString = "June";
                break;
            case 7:
                monthString = "July";
                break;
            case 8:
                monthString = "August";
                break;
            case 9:
                monthString = "September";
                break;
            case 10:
                monthString = "October";
                break;
            case 11:
                monthString = "November";
                break;
            case 12:
                monthString = "December";
                break;
        }

        // date[0] is the year; time[2] is never read, which is why the seconds vanish.
        created = created + monthString + " " + date[0] + " (" + time[0] + ":" + time[1] + ")";

        return created;
    }


    /**
     * Holds the row's views and handles its taps. The phone and barcode listeners, onClick and
     * onLongClick each look up the booking in the shared list with getBindingAdapterPosition at
     * tap time.
     */
    public static class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener {

        CardView cv1;
        TextView text_booking_code, text_total_booking, text_name_resto, text_created, text_phone;
        RelativeLayout layoutCard;
        ImageView img_photo;
        ProgressBar progressBar;
        Context ctx;
        List<OrderModel> listBooking;

        MenuViewHolder(View itemView, Context ctx, List<OrderModel> listBooking) {

            super(itemView);
            this.ctx = ctx;
            this.listBooking = listBooking;

            cv1 = itemView.findViewById(R.id.cv);
            text_booking_code = itemView.findViewById(R.id.text_booking_code);
            layoutCard = itemView.findViewById(R.id.layoutCard);
            text_total_booking = itemView.findViewById(R.id.text_total_booking);
            text_name_resto = itemView.findViewById(R.id.text_name_resto);
            text_created = itemView.findViewById(R.id.text_created);
            text_phone = itemView.findViewById(R.id.text_phone);
            img_photo = itemView.findViewById(R.id.img_photo);
            progressBar = itemView.findViewById(R.id.progressBar);

            // The card, the booking code and the created date (below) share this holder's onClick,
            // so all three open the same detail view.
            cv1.setOnLongClickListener(this);
            cv1.setOnClickListener(this);
            text_booking_code.setOnClickListener(this);

            text_phone.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    //open a WhatsApp chat with this phone number
                    String phone = listBooking.get(getBindingAdapterPosition()).phone;
                    // A number starting with 0 has that digit replaced by the prefix 62, so 0
                    // followed by digits ddd becomes 62ddd; other numbers pass unchanged. An empty
                    // phone string throws StringIndexOutOfBoundsException at charAt(0).
                    if (String.valueOf(phone.charAt(0)).equals("0")) {
                        phone = "62" + phone.substring(1);
                    }

                    // When the package is present, an explicit component intent opens its
                    // conversation screen with a jid extra. That extra is the number with
                    // separators such as spaces and dashes stripped, followed by @s.whatsapp.net.
                    if (whatsappInstalledOrNot()) {
                        Intent sendIntent = new Intent("android.intent.action.MAIN");
                        sendIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
                        sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(phone) + "@s.whatsapp.net");
                        v.getContext().startActivity(sendIntent);
                    } else {
                        // Otherwise a toast is shown and a view intent for a market: URI is
                        // started to open the app's store page.
                        Uri uri = Uri.parse("market://details?id=com.whatsapp");
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        Toast.makeText(ctx, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
                        v.getContext().startActivity(goToMarket);
                    }

                }

                // The package counts as present when getPackageInfo finds it;
                // NameNotFoundException means it is absent.
                private boolean whatsappInstalledOrNot() {
                    PackageManager pm = ctx.getPackageManager();
                    boolean app_installed;
                    try {
                        pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
                        app_installed = true;
                    } catch (PackageManager.NameNotFoundException e) {
                        app_installed = false;
                    }
                    return app_installed;
                }
            });

            text_created.setOnClickListener(this);

            img_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the booking code to zoomImageFullscreen with an empty second argument
                    // and a subtitle naming the restaurant. The cast needs ctx to be a
                    // SpeedSalesHome.
                    String bookingCode = listBooking.get(getBindingAdapterPosition()).code;
                    String subTitle = "Show this QR Code to sales or cashier in " + listBooking.get(getBindingAdapterPosition()).restoname;
                    ((SpeedSalesHome) ctx).zoomImageFullscreen(bookingCode, "", subTitle);
                }
            });
        }

        @Override
        public boolean onLongClick(View v) {

            // Highlights the row while its menu is open; the dismiss listener below restores
            // R.color.white.
            itemView.setBackgroundColor(ctx.getResources().getColor(R.color.color_cardview_report));

            // The theme wrapper applies the CustomPopupSResto style to the popup, which is
            // anchored on the restaurant name view.
            Context wrapper = new ContextThemeWrapper(ctx, R.style.CustomPopupSResto);
            PopupMenu popup = new PopupMenu(wrapper, text_name_resto);
            popup.inflate(R.menu.menu_delete);

            // force the popup menu to show its icons via its internal helper
            try {
                // Reaches PopupMenu's private helper so the menu shows icons. If the field or
                // method cannot be found, the popup still shows, without icons.
                Field field = PopupMenu.class.getDeclaredField("mPopup");
                field.setAccessible(true);
                Object menuPopupHelper = field.get(popup);
                menuPopupHelper.getClass().getDeclaredMethod("setForceShowIcon", boolean.class)
                        .invoke(menuPopupHelper, true);
            } catch (Exception e) {
                Log.w("ERROR", "error forcing menu icons to show", e);
            }

            // Runs whether the menu closes by a pick or by a tap outside, so the highlight is
            // always removed.
            popup.setOnDismissListener(new PopupMenu.OnDismissListener() {

                @Override
                public void onDismiss(PopupMenu menu) {
                    itemView.setBackgroundColor(ctx.getResources().getColor(R.color.white));
                }
            });

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    int id = item.getItemId();

                    // Hands the whole model to the host's deleteBooking; this holder itself does
                    // not change the list.
                    if (id == R.id.delete) { // Delete booking
                        ((SpeedSalesHome) ctx).deleteBooking(listBooking.get(getBindingAdapterPosition()));
                    }

                    // Returns true for every item id, so the click counts as handled even when it
                    // is not delete.
                    return true;
                }
            });

            popup.show();
            // Returning true consumes the long press, so Android does not also run the card's
            // click listener.
            return true;
        }

        @Override
        public void onClick(View v) {
            // Taps from any other host are ignored instead of failing on the cast.
            if (ctx instanceof SpeedSalesHome) {

                //get Data
                String bookingId = listBooking.get(getBindingAdapterPosition()).bookingId;
                String restoId = listBooking.get(getBindingAdapterPosition()).restoId;
                String restoName = listBooking.get(getBindingAdapterPosition()).restoname;
                String bookingCode = listBooking.get(getBindingAdapterPosition()).code;
                String createdDate = listBooking.get(getBindingAdapterPosition()).created;
                int disc = listBooking.get(getBindingAdapterPosition()).disc;

                // The detail call gets ids, names, the code, the raw created text, the disc value
                // and the delivery fields, all read at the same position.
                String bookingMethod = listBooking.get(getBindingAdapterPosition()).bookingMethod;
                String deliveryDate = listBooking.get(getBindingAdapterPosition()).deliveryDate;
                String deliveryTime = listBooking.get(getBindingAdapterPosition()).deliveryTime;
                String deliveryAddress = listBooking.get(getBindingAdapterPosition()).deliveryAddress;

                ((SpeedSalesHome) ctx).showDetailBooking(bookingId, restoId, restoName, bookingCode, createdDate, disc, bookingMethod, deliveryDate, deliveryTime, deliveryAddress);
            }

        }

    }

}
