/*
 * Binds a list of ParkirObjek records into rows of the speedparking_history_adapter layout for a
 * RecyclerView. Each row shows the plate, the vehicle name in parentheses, the spot, the price,
 * the entry and exit times, and a vehicle picture. Entry and exit text go through convertDate,
 * which rearranges a dashed date and a colon time into day, English month name, year and
 * hour:minute. Tapping a row reads the record at the holder's current position and opens
 * ParkirTicketDesign with that record's toString text as the "data" extra.
 */
package com.weldevik.speedid.speedParking.DataParkir;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.weldevik.speedid.R;
import com.weldevik.speedid.speedParking.ParkirTicketDesign;
import com.bumptech.glide.Glide;

import java.util.List;

public class AdapterHistory extends RecyclerView.Adapter<AdapterHistory.ViewHolder> {

    /**
     * Stored as passed, not copied, and shared by binding and the click handler. Positions come
     * from RecyclerView, so the adapter must be notified whenever this list changes.
     */
    private final List<ParkirObjek> parkirObjeks;
    /**
     * Used for Glide requests, and cast to Activity in the click handler to start the ticket
     * screen, so it must be an Activity.
     */
    private final Context context;

    public AdapterHistory(List<ParkirObjek> parkirObjeks, Context context) {
        this.parkirObjeks = parkirObjeks;
        this.context = context;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout's root parameters apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.speedparking_history_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ParkirObjek parkirObjek = parkirObjeks.get(position);

        holder.txtPlat.setText(parkirObjek.getplat());
        holder.txtIN.setText(convertDate(parkirObjek.getin()));
        holder.txtName.setText("(" + parkirObjek.getNamaKendaraan() + ")");
        // Two all-zero exit stamps, one year-first and one day-first, are shown as "-" and never
        // reach convertDate, where a "00" month would match no case and be printed as is.
        if (parkirObjek.getout().equals("0000-00-00 00:00:00") || parkirObjek.getout().equals("00-00-0000 00:00:00")) {
            holder.txtOUT.setText("-");
        } else {
            holder.txtOUT.setText(convertDate(parkirObjek.getout()));
        }
        // getharga returns "" for a null price.
        holder.txtHarga.setText(parkirObjeks.get(position).getharga());
        holder.txtLoc.setText(parkirObjek.getSPOT());

        String tipeKendaraan = parkirObjek.gettype();

        // A non-empty image other than "default.jpg" is loaded with Glide. Otherwise a drawable is
        // chosen by vehicle type, after any Glide load on the view is cleared. A type other than
        // "1" or "2" leaves the view showing whatever drawable it last had, including one from a
        // recycled row.
        if (!parkirObjek.getImg().equals("") && !parkirObjek.getImg().equals("default.jpg")) {
            String imgLink = parkirObjek.getImg();
            Glide.with(context)
                    .load(imgLink)
                    .centerCrop()
                    .into(holder.mvKendaraan);


        } else {
            Glide.with(context).clear(holder.mvKendaraan);
            if (tipeKendaraan.equals("1")) {
                holder.mvKendaraan.setImageResource(R.drawable.motorroad2);
            } else if (tipeKendaraan.equals("2")) {
                holder.mvKendaraan.setImageResource(R.drawable.mobilroad);
            }
        }

    }

    @Override
    public int getItemCount() {
        return parkirObjeks.size();
    }

    /**
     * Not static, so the click listener can reach the adapter's list and context.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mvKendaraan;
        TextView txtName, txtPlat, txtLoc, txtIN, txtOUT, txtHarga;


        ViewHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.tv_name);
            txtPlat = itemView.findViewById(R.id.tv_plat);
            txtLoc = itemView.findViewById(R.id.tv_loc);
            txtIN = itemView.findViewById(R.id.tv_in);
            txtOUT = itemView.findViewById(R.id.tv_out);
            txtHarga = itemView.findViewById(R.id.tv_cost);
            mvKendaraan = itemView.findViewById(R.id.iv_vehicle);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Read at click time rather than captured at bind, so it stays correct after
                    // inserts or removals. NO_POSITION occurs while the holder is being removed or
                    // is not yet laid out, and then the click is ignored.
                    int position = getBindingAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    ParkirObjek parkirObjek = parkirObjeks.get(position);
                    Intent intent = new Intent(context, ParkirTicketDesign.class);
                    // The record travels as the JSON-shaped string built by ParkirObjek.toString.
                    intent.putExtra("data", parkirObjek.toString());
                    ((Activity) context).startActivityForResult(intent, 0);
                }
            });
        }
    }

    /**
     * Splits on one space, then on "-" and ":", and reads the first date part as the day and the
     * third as the year. For example, a month part of "03" yields "DD March YYYY (hh:mm)", and the
     * seconds are dropped. Input with fewer parts throws ArrayIndexOutOfBoundsException, and a
     * non-numeric month throws NumberFormatException.
     */
    private String convertDate(String date){
        String [] dateTime = date.split(" ");
        String [] tanggal = dateTime[0].split("-");
        String [] waktu = dateTime[1].split(":");
        String day = tanggal[0];
        String month = tanggal[1];
        String year = tanggal[2];
        String jam = waktu[0];
        String menit = waktu[1];

        // There is no default case, so a month outside 1 to 12 keeps its numeric text.
        switch (Integer.parseInt(tanggal[1])) {
            case 1:
                month = "January";
                break;
            case 2:
                month = "February";
                break;
            case 3:
                month = "March";
                break;
            case 4:
                month = "April";
                break;
            case 5:
                month = "May";
                break;
            case 6:
                month = "June";
                break;
            case 7:
                month = "July";
                break;
            case 8:
                month = "August";
                break;
            case 9:
                month = "September";
                break;
            case 10:
                month = "October";
                break;
            case 11:
                month = "November";
                break;
            case 12:
                month = "December";
                break;
        }
        return day + " " + month + " " + year+ " ("+jam+":"+menit+")";
    }
}
