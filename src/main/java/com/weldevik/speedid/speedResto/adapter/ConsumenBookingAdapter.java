/*
 * Shows a list of bookings as cards in a RecyclerView. Each card holds the booking code, the
 * formatted total, the restaurant name, an underlined phone number, the creation time and a
 * barcode bitmap, and for booking method "3" the card is colored by delivery status. The adapter
 * and every holder share one list instance, and holders look up their row only when clicked,
 * through getBindingAdapterPosition. Taps on the card, the code or the created text open the
 * booking details in the host; a long press offers delete; a tap on the phone opens the dialer and
 * then WhatsApp or its store page; a tap on the image asks the host to zoom it. The image and
 * delete handlers cast the context to SpeedRestoHome without a check, so they require that host.
 */
package com.weldevik.speedid.speedResto.adapter;

import android.annotation.SuppressLint;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.weldevik.speedid.R;
import com.weldevik.speedid.speedResto.SpeedRestoHome;
import com.weldevik.speedid.speedResto.model.BookingModel;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class ConsumenBookingAdapter extends RecyclerView.Adapter<ConsumenBookingAdapter.MenuViewHolder> {

    private final Context mContext;
    /**
     * Public and shared by reference with every holder, so holders read the same entries the
     * adapter binds.
     */
    public final List<BookingModel> listBooking;

    public ConsumenBookingAdapter(Context mContext, List<BookingModel> listBooking) {
        this.mContext = mContext;
        this.listBooking = listBooking;
    }

    @NonNull
    @Override
    public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.speedresto_item_booking, parent, false);
        // The adapter's own context is passed, not the parent's, because holders cast it to
        // SpeedRestoHome to call back into the host.
        return new MenuViewHolder(v, mContext, listBooking);
    }

    @Override
    public void onBindViewHolder(@NonNull MenuViewHolder holder, @SuppressLint("RecyclerView") int position) {

        holder.text_booking_code.setText(listBooking.get(position).code);
        // The total is stored as text and parsed as a double before formatting, so a null or
        // non-numeric value throws here. German grouping uses dots, so "25000" is shown as
        // "(TOTAL: 25.000)".
        holder.text_total_booking.setText("(TOTAL: "+ NumberFormat.getNumberInstance(Locale.GERMAN).format(Double.parseDouble(listBooking.get(position).total))+")");
        holder.text_name_resto.setText(listBooking.get(position).restoname);
        holder.text_phone.setText(listBooking.get(position).phone);
        // The underline flag is ORed in, so other paint flags set on the view are kept.
        holder.text_phone.setPaintFlags(holder.text_phone.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // convertDate requires a date part and a time part separated by a space, or it throws.
        holder.text_created.setText("Created: "+ convertDate(listBooking.get(position).created));
        // Every row sets the barcode, so a recycled view never keeps an old image. bookingMethod
        // is tested with equals on the next line, so it must not be null.
        holder.img_photo.setImageBitmap(listBooking.get(position).barcode);
        //booking Method
        if (listBooking.get(position).bookingMethod.equals("3")){
            // card colors depend on the delivery status
            String delivery_status = listBooking.get(position).deliveryStatus;
            // A String switch throws if deliveryStatus is null. A status outside "1" to "6" sets
            // no colors, so the card keeps whatever colors its recycled view last had.
            switch (delivery_status) {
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
                // Statuses "5" and "6" share the same plain white card with dark grey text.
                case "5":
                case "6":
                    holder.layoutCard.setBackgroundColor(Color.parseColor("#ffffff"));
                    holder.text_booking_code.setTextColor(Color.parseColor("#424242"));
                    holder.text_total_booking.setTextColor(Color.parseColor("#424242"));
                    holder.text_name_resto.setTextColor(Color.parseColor("#424242"));
                    holder.text_created.setTextColor(Color.parseColor("#424242"));
                    break;
            }
        }else {
            // Every booking method other than "3" gets white with dark grey text. This also resets
            // status colors left on a recycled view by an earlier method-"3" row.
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
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * One holder instance serves as the click listener for the card, the code and the created
     * text, and as the long-click listener for the card.
     */
    public static class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener{

        final Context ctx;
        final CardView cv1;
        final List<BookingModel> listBooking;
        final TextView text_booking_code;
        final TextView text_total_booking;
        final TextView text_name_resto;
        final TextView text_phone;
        final TextView text_created;
        final RelativeLayout layoutCard;
        final ImageView img_photo;

        MenuViewHolder(View itemView, Context context, List<BookingModel> listBooking) {
            super(itemView);
            this.ctx = context;
            this.listBooking = listBooking;
            cv1 = itemView.findViewById(R.id.cv);
            text_booking_code = itemView.findViewById(R.id.text_booking_code);
            layoutCard = itemView.findViewById(R.id.layoutCard);
            text_total_booking = itemView.findViewById(R.id.text_total_booking);
            text_name_resto = itemView.findViewById(R.id.text_name_resto);
            text_created = itemView.findViewById(R.id.text_created);
            text_phone = itemView.findViewById(R.id.text_phone);
            img_photo = itemView.findViewById(R.id.img_photo);

            // Only the card responds to a long press; the separate text views do not.
            cv1.setOnLongClickListener(this);
            cv1.setOnClickListener(this);
            text_booking_code.setOnClickListener(this);

            //phone: open dialer, then WhatsApp chat or its store page
            text_phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialer opens with no number filled in. The WhatsApp or store activity is
                    // started right after it, so both launch one after the other.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    v.getContext().startActivity(intent);

                    // The position is read at click time. A number that starts with "0" gets that
                    // digit swapped for "62", so "08123" becomes "628123". An empty number throws
                    // on charAt(0).
                    String number = listBooking.get(getBindingAdapterPosition()).phone;
                    if (String.valueOf(number.charAt(0)).equals("0"))
                        number = "62" + number.substring(1);

                    if (whatsappInstalledOrNot()) {
                        Intent sendIntent = new Intent("android.intent.action.MAIN");
                        sendIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
                        sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(number) + "@s.whatsapp.net");
                        v.getContext().startActivity(sendIntent);
                    } else {
                        // When WhatsApp is missing, a toast is shown and its store page is opened
                        // through a market URI.
                        Uri uri = Uri.parse("market://details?id=com.whatsapp");
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        Toast.makeText(ctx, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
                        v.getContext().startActivity(goToMarket);
                    }
                }

                // Returns true only when getPackageInfo finds the package. NameNotFoundException
                // is the only failure it catches.
                private boolean whatsappInstalledOrNot() {
                    PackageManager packageManager = ctx.getPackageManager();
                    boolean app_installed;
                    try {
                        packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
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
                    // The code and a description naming the restaurant go to the host's zoom view,
                    // with an empty string as the second argument.
                    String code = listBooking.get(getBindingAdapterPosition()).code;
                    String description = "Show this QR Code to waiter or waitress in " + listBooking.get(getBindingAdapterPosition()).restoname;
                    ((SpeedRestoHome) ctx).zoomImageFullscreen(code, "", description);
                }
            });

        }

        @Override
        public boolean onLongClick(View v) {
            // The row is tinted while the popup is open, and the dismiss listener sets it back to
            // white.
            itemView.setBackgroundColor(Color.parseColor("#e8f5e9"));
            ContextThemeWrapper wrapper = new ContextThemeWrapper(ctx, R.style.Widget_AppCompat_Light_PopupMenu);
            // The popup is anchored to the restaurant name view, so it appears next to that text
            // rather than at the touch point.
            PopupMenu popupMenu = new PopupMenu(wrapper, text_name_resto);
            popupMenu.inflate(R.menu.menu_delete);

            // Reads PopupMenu's private mPopup by reflection to call setForceShowIcon, so menu
            // icons appear. On any failure it logs, and the menu shows without icons.
            try {
                Field field = PopupMenu.class.getDeclaredField("mPopup");
                field.setAccessible(true);
                Object menuPopupHelper = field.get(popupMenu);
                Class<?> classPopupHelper = menuPopupHelper.getClass();
                Method setForceIcons = classPopupHelper.getDeclaredMethod("setForceShowIcon", boolean.class);
                setForceIcons.invoke(menuPopupHelper, true);
            } catch (Exception ex) {
                Log.w("ERROR", "error forcing menu icons to show", ex);
            }
            popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {
                    itemView.setBackgroundColor(ctx.getResources().getColor(R.color.white));
                }
            });

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Only the delete item acts, and it passes the model at the current position
                    // to the host. The method returns true for any item, so the click is always
                    // consumed.
                    if (item.getItemId() == R.id.delete) {
                        ((SpeedRestoHome) ctx).deleteBooking(listBooking.get(getBindingAdapterPosition()));
                    }
                    return true;
                }
            });
            popupMenu.show();
            return true;
        }

        @Override
        public void onClick(View v) {
            // Nothing happens unless the context is SpeedRestoHome.
            if (ctx instanceof SpeedRestoHome) {
                // Ten fields of the current row are read one by one and passed to
                // showDetailBooking in the order shown.
                String bookingId = listBooking.get(getBindingAdapterPosition()).bookingId;
                String restoId = listBooking.get(getBindingAdapterPosition()).restoId;
                String restoname = listBooking.get(getBindingAdapterPosition()).restoname;
                String code = listBooking.get(getBindingAdapterPosition()).code;
                String created = listBooking.get(getBindingAdapterPosition()).created;
                int disc = listBooking.get(getBindingAdapterPosition()).disc;
                String bookingMethod = listBooking.get(getBindingAdapterPosition()).bookingMethod;
                String deliveryDate = listBooking.get(getBindingAdapterPosition()).deliveryDate;
                String deliveryTime = listBooking.get(getBindingAdapterPosition()).deliveryTime;
                String deliveryAddress = listBooking.get(getBindingAdapterPosition()).deliveryAddress;

                ((SpeedRestoHome) ctx).showDetailBooking(bookingId, restoId, restoname, code, created, disc, bookingMethod, deliveryDate, deliveryTime, deliveryAddress);
            }
        }
    }
    /**
     * Turns "yyyy-MM-dd HH:mm..." into "dd MonthName yyyy (HH:mm)", dropping any seconds. For
     * example, a month part of "03" gives "March". Input without a space or without a colon in the
     * time throws ArrayIndexOutOfBoundsException.
     */
    private String convertDate(String date){
        String convertDateArray[] = date.split(" ");
        String spliceDate[] = convertDateArray[0].split("-");
        String spliceTime[] = convertDateArray[1].split(":");

        String day = spliceDate[2];
        String year = spliceDate[0];
        String time = spliceTime[0];
        String minute = spliceTime[1];

        // The raw month text stays as the default, so a number outside 1 to 12 is shown unchanged.
        // A non-numeric month throws NumberFormatException in the switch.
        String monthName = spliceDate[1];
        switch (Integer.parseInt(spliceDate[1])){
            case 1: monthName = "January"; break;
            case 2: monthName = "February"; break;
            case 3: monthName = "March"; break;
            case 4: monthName = "April"; break;
            case 5: monthName = "May"; break;
            case 6: monthName = "June"; break;
            case 7: monthName = "July"; break;
            case 8: monthName = "August"; break;
            case 9: monthName = "September"; break;
            case 10: monthName = "October"; break;
            case 11: monthName = "November"; break;
            case 12: monthName = "December"; break;
        }
        return day+" "+monthName+" "+year+" ("+time+":"+minute+")";
    }
}
