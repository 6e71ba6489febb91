/*
 * Shows the user's queue tickets as cards in a RecyclerView and passes taps back to the hosting
 * screen. Each bind sets the card's colours and labels from the ticket's date and status code and
 * loads the counter image with Glide. When the host is SpeedQTicketMain, it also shows a bell that
 * toggles the ticket's loud-info flag and reports it through setTicketLoudSound. Tapping an active
 * card either asks the host for a scanner or opens ShowBarcodeFull for a result. A long press
 * offers cancel or rating through a popup menu that calls back into the host. The language flag
 * and today's date are fixed when the adapter is built.
 */
package com.weldevik.speedid.speedQ.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.weldevik.speedid.R;
import com.weldevik.speedid.ShowBarcodeFull;
import com.weldevik.speedid.modul.LanguageManager;
import com.weldevik.speedid.speedQ.SpeedQTicketMain;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ItemTicketQView extends RecyclerView.Adapter<ItemTicketQView.ViewHolder> {

    /**
     * Held by reference, so the long-press handler reads the same items by adapter position that
     * onBindViewHolder bound.
     */
    private final List<ItemTicketModel> listTicket;
    private final Context context;
    /**
     * Read once from LanguageManager, and only the exact code "in" makes it true. Every label
     * picks its Indonesian or English text from this flag.
     */
    private final boolean isLangIndo;
    /**
     * Today's date in yyyy-MM-dd, fixed at construction. A ticket's date string must equal it
     * exactly to be treated as today.
     */
    private final String dateNow;
    private final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Re-formats a parsed ticket date as a two-digit day, a short month name and a four-digit year
     * in the default locale.
     */
    private final SimpleDateFormat fmtOut = new SimpleDateFormat("dd MMM yyyy");
    /**
     * A single blink animation instance shared by every row that animates.
     */
    private final Animation myFadeInAnimation;

    public ItemTicketQView(List<ItemTicketModel> list, Context context) {
        this.context = context;
        LanguageManager languageManager = new LanguageManager(context);
        isLangIndo = languageManager.getLanguage().equals("in");
        Calendar calendar = Calendar.getInstance();

        dateNow = fmt.format(calendar.getTime());

        listTicket = list;

        myFadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.blink);

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.speedq_ticketview_item, parent, false);
        return new ViewHolder(view);

    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {

        // Views are set again on each bind because recycled holders keep whatever the previous
        // ticket left on them.
        final ItemTicketModel _item = listTicket.get(position);

        String _queue = _item.getQueue();

        viewHolder.tvCounterInitial.setText(_item.getInitial());
        viewHolder.tvQueue.setText(_queue);

        // The bell's click handler casts context to SpeedQTicketMain, so the bell is shown and
        // wired here only when that activity hosts the list.
        if (context instanceof SpeedQTicketMain) {

            viewHolder.ivLoudQueue.setVisibility(View.VISIBLE);

            if (_item.isLoudInfo()) {
                viewHolder.ivLoudQueue.setBackgroundResource(R.drawable.ic_notif_on);
            } else {
                viewHolder.ivLoudQueue.setBackgroundResource(R.drawable.ic_notif_off);
            }

            // on click  loadSound
            viewHolder.ivLoudQueue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The model is flipped first, so the icon and the value sent to the host both
                    // reflect the new state. A ticket that was off becomes on and is reported as
                    // "1".
                    _item.setLoudInfo(!_item.isLoudInfo());

                    if (_item.isLoudInfo()) {
                        viewHolder.ivLoudQueue.setBackgroundResource(R.drawable.ic_notif_on);
                    } else {
                        viewHolder.ivLoudQueue.setBackgroundResource(R.drawable.ic_notif_off);
                    }

                    ((SpeedQTicketMain) context).setTicketLoudSound(_item.getIdTicket(), _item.isLoudInfo() ? "1":"0");
                }
            });

        } else {
            viewHolder.ivLoudQueue.setVisibility(View.GONE);
        }

        // A ticket dated today that is finished ("3", "6"), cancelled ("4") or rejected ("5") falls
        // through to the grey branch, which shows the formatted date.
        if (_item.getTanggal().equals(dateNow) && !_item.getStatus().equals("4") && !_item.getStatus().equals("3") && !_item.getStatus().equals("6") && !_item.getStatus().equals("5")) {
            // Restores the layout's own colours, captured in the ViewHolder, undoing any grey set
            // when this holder last showed an inactive ticket.
            viewHolder.txtEstimasi.setTextColor(viewHolder.defEstimasiColors);
            viewHolder.txtNoAntre.setTextColor(viewHolder.defNoAntreColors);
            viewHolder.tvQueue.setTextColor(viewHolder.defQueueColors);
            if (_item.getIsBuka()) {
                // An active ticket dated today blinks its estimate when the queue is open and
                // stops blinking otherwise.
                viewHolder.txtEstimasi.startAnimation(myFadeInAnimation);
                String _status = isLangIndo ? "Hari ini - Antrian buka" : "Today - Queue has started";
                viewHolder.tvTglAntre.setText(_status);
            } else {
                viewHolder.txtEstimasi.clearAnimation();
                String _status = isLangIndo ? "Hari ini" : "Today";
                viewHolder.tvTglAntre.setText(_status);
            }
        } else {
            // Clearing is needed because the shared animation may still be running on a recycled
            // view.
            viewHolder.txtEstimasi.clearAnimation();
            viewHolder.txtEstimasi.setTextColor(context.getResources().getColor(R.color.greydark));
            viewHolder.txtNoAntre.setTextColor(context.getResources().getColor(R.color.greydark));
            viewHolder.tvQueue.setTextColor(context.getResources().getColor(R.color.greydark));

            try {
                // A date that does not parse as yyyy-MM-dd is shown as the raw string instead.
                Date ticketDate = fmt.parse(_item.getTanggal());
                viewHolder.tvTglAntre.setText(fmtOut.format(ticketDate));
            } catch (ParseException e) {
                viewHolder.tvTglAntre.setText(_item.getTanggal());
                e.printStackTrace();
            }
        }


        viewHolder.txtSpotTime.setText(_item.getNamaSPot());
        // Keeps the first five characters, so an estimate of "09:30:00" shows as "09:30". A
        // shorter string would make substring throw.
        viewHolder.txtEstimasi.setText(_item.getEstimasi().substring(0, 5));
        // The prefix and number are joined directly, so initial "A" and number "12" show "A12".
        viewHolder.txtNoAntre.setText(_item.getInitial() + _item.getNoAntre());
        viewHolder.txtSite.setText(_item.getNamaSite());

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // A plain row tap only shows the ticket id as a toast; the card's own listener
                // below handles the check-in actions.
                Toast.makeText(context, _item.getIdTicket(), Toast.LENGTH_SHORT).show();


            }
        });

        // Reset on every bind because the delayed branch below paints this label red.
        viewHolder.tvStatus.setBackgroundColor(context.getResources().getColor(R.color.black_opacity));

        // to change item background
        if (_item.getStatus().equals("1")) { // hadir
            String _status = isLangIndo ? "Hadir" : "Check-In";
            viewHolder.ivLoudQueue.setVisibility(View.VISIBLE);
            viewHolder.tvStatus.setText(_status);
            viewHolder.cardAntre.setCardBackgroundColor(context.getResources().getColor(R.color.orangePrimaryLightest));
        } else if (_item.getStatus().equals("2")) { // diproses
            viewHolder.ivLoudQueue.setVisibility(View.GONE);
            String _status = isLangIndo ? "Diproses" : "On-Process";
            viewHolder.tvStatus.setText(_status);
            viewHolder.cardAntre.setCardBackgroundColor(context.getResources().getColor(R.color.orangePrimaryLight));
        } else if (_item.getStatus().equals("3")) { // selesai
            viewHolder.ivLoudQueue.setVisibility(View.GONE);
            String _status = isLangIndo ? "Selesai" : "Finish";
            viewHolder.tvStatus.setText(_status);
            viewHolder.cardAntre.setCardBackgroundColor(context.getResources().getColor(R.color.whitegrey));
        } else if (_item.getStatus().equals("4")) { // Membatalkan
            viewHolder.ivLoudQueue.setVisibility(View.GONE);
            String _status = isLangIndo ? "Dibatalkan" : "Canceled";
            viewHolder.tvStatus.setText(_status);
            viewHolder.cardAntre.setCardBackgroundColor(context.getResources().getColor(R.color.whitegrey));
        } else if (_item.getStatus().equals("5")) { // ditolak
            viewHolder.ivLoudQueue.setVisibility(View.GONE);
            String _status = isLangIndo ? "Ditolak" : "Rejected";
            viewHolder.tvStatus.setText(_status);
            viewHolder.cardAntre.setCardBackgroundColor(context.getResources().getColor(R.color.whitegrey));
        } else if (_item.getStatus().equals("6")) {
            viewHolder.ivLoudQueue.setVisibility(View.GONE);
            String _status = isLangIndo ? "Selesai" : "Finish";
            viewHolder.tvStatus.setText(_status);
            viewHolder.cardAntre.setCardBackgroundColor(context.getResources().getColor(R.color.whitegrey));
        } else if (_item.getDelaySts()) { // delayed
            viewHolder.ivLoudQueue.setVisibility(View.VISIBLE);
            String _status = isLangIndo ? "Delay" : "Delayed";
            viewHolder.tvStatus.setText(_status);
            viewHolder.tvStatus.setBackgroundColor(context.getResources().getColor(R.color.red));
            viewHolder.cardAntre.setCardBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
        } else if (_item.getStatus().equals("0")) { // dipesan
            viewHolder.ivLoudQueue.setVisibility(View.VISIBLE);
            String _status = isLangIndo ? "Dipesan" : "Booked";
            viewHolder.tvStatus.setText(_status);
            viewHolder.cardAntre.setCardBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
        }

        // Built on each bind from the ticket's image name. Glide's RESOURCE strategy caches the
        // decoded, cropped result on disk.
        String _targetImg = "https://media.example/storage/counter-l/"+_item.getImg1();

        Glide.with(context).load(_targetImg)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .centerCrop().into(viewHolder.ivGallery);

        viewHolder.cardAntre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // && binds tighter than ||, so a card tap acts for status "0", or for status "1"
                // only when the ticket uses check-out. Any other tap does nothing.
                if (_item.getStatus().equals("0") ||
                        _item.getStatus().equals("1") && _item.withCheckOut()) {

                    // Tickets that need a scan hand the work to the host activity. The others open
                    // the full barcode screen for a result tagged RESULT_CODE_SCAN_CHECKIN, which
                    // requires context to be an Activity.
                    if (_item.isSpeedIDScan()) {
                        if (context instanceof SpeedQTicketMain) {
                            ((SpeedQTicketMain) context).getScannerIntent(_item,_item.getCode(),_item.getGreetingSts(), _item.withCheckOut(),_item.getStatus());
                        }
                    } else {
                        Intent intent;
                        intent = new Intent(context, ShowBarcodeFull.class);
                        intent.putExtra("encoded", _item.getIdTicket());
                        intent.putExtra("code", _item.getCode());
                        intent.putExtra("des", _item.getKeterangan());
                        intent.putExtra("id_antre", _item.getIdTicket());
                        ((Activity) context).startActivityForResult(intent, SpeedQTicketMain.RESULT_CODE_SCAN_CHECKIN);
                    }
                }
            }
        });

    }

    /**
     * Defers to the base class, so every row shares one view type and one layout.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return listTicket.size();
    }

    /**
     * Not static, so the long-press handler can reach the adapter's list, context and language
     * flag.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener{
        final TextView tvTglAntre;
        final TextView tvCounterInitial;
        final TextView tvStatus;
        final TextView tvQueue;
        final ImageView ivGallery;
        final TextView txtSpotTime;
        final TextView txtNoAntre;
        final TextView txtEstimasi;
        final TextView txtSite;
        final ImageView ivLoudQueue;
        final CardView cardAntre;
        /**
         * Captured once from the freshly inflated layout, before any bind greys the text, so these
         * always hold the default colours.
         */
        final ColorStateList defEstimasiColors;
        final ColorStateList defNoAntreColors;
        final ColorStateList defQueueColors;

        ViewHolder(View itemView) {
            super(itemView);

            tvTglAntre = itemView.findViewById(R.id.tv_tgl);
            itemView.setOnLongClickListener(this);
            tvCounterInitial = itemView.findViewById(R.id.tv_counter_initial);
            tvStatus = itemView.findViewById(R.id.tv_status);
            tvQueue = itemView.findViewById(R.id.code_info);
            txtEstimasi = itemView.findViewById(R.id.txtEstimasi);
            ivGallery = itemView.findViewById(R.id.iv_gallery);
            txtSpotTime = itemView.findViewById(R.id.txtSpotName);
            txtNoAntre = itemView.findViewById(R.id.txtNoAntre);
            txtSite = itemView.findViewById(R.id.txtSite);
            cardAntre = itemView.findViewById(R.id.cardAntre);
            ivLoudQueue = itemView.findViewById(R.id.iv_loud);
            defEstimasiColors = txtEstimasi.getTextColors();
            defNoAntreColors = txtNoAntre.getTextColors();
            defQueueColors = tvQueue.getTextColors();

        }

        @Override
        public boolean onLongClick(View view) {

            // The holder can be between positions during a layout change, and in that case the
            // press is left unhandled.
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return false;
            }
            final ItemTicketModel cur = listTicket.get(pos);

            PopupMenu popup = new PopupMenu(context, view);

            // Tickets with status "3" get only a rating item with id 2, and statuses "0" to "2"
            // get only a cancel item with id 1. Any other status adds no item.
            if (cur.getStatus().equals("3")) {
                String _addRating = isLangIndo ? "Tambah Peringkat" : "Add Rating";
                popup.getMenu().add(Menu.NONE, 2, 2, _addRating);
            } else if (cur.getStatus().equals("0") || cur.getStatus().equals("1") || cur.getStatus().equals("2")) {
                String _strBatal = isLangIndo ? "Batalkan Pesanan" : "Cancel booking";
                popup.getMenu().add(Menu.NONE, 1, 1, _strBatal);
            }

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    // Both actions are methods on SpeedQTicketMain, so under any other host the
                    // selection is ignored.
                    if (!(context instanceof SpeedQTicketMain)) {
                        return false;
                    }
                    switch (item.getItemId()) {
                        case 1: // Batalkan Pesanan
                            ((SpeedQTicketMain) context).cancelBook(cur.getIdTicket());

                            return true;
                        case 2: // Tambah rating
                            ((SpeedQTicketMain) context).dialogRating(cur.getIdTicket());

                            return true;
                    }
                    return false;
                }
            });

            popup.show();

            // Returning true consumes the long press, so the item's click listener does not also
            // fire on release.
            return true;
        }
    }

}
