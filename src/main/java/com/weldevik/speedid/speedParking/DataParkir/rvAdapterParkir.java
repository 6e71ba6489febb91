/*
 * A plainer history adapter that binds ParkirObjek records into speedparking_history_item rows
 * showing the plate, the raw entry and exit strings, the price and a drawable chosen by type.
 * Unlike AdapterHistory, it does no date formatting, no image loading and no click handling.
 */
package com.weldevik.speedid.speedParking.DataParkir;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.weldevik.speedid.R;

import java.util.List;

public class rvAdapterParkir extends RecyclerView.Adapter<rvAdapterParkir.ViewHolder> {

    private final List<ParkirObjek> parkirObjeks;

    public rvAdapterParkir(List<ParkirObjek> parkirObjeks, Context context) {
        this.parkirObjeks = parkirObjeks;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.speedparking_history_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ParkirObjek parkirObjek = parkirObjeks.get(position);
        holder.txtPlat.setText(parkirObjek.getplat());
        holder.txtIN.setText(parkirObjek.getin());
        // Only the year-first all-zero stamp is shown as "-"; any other value, including a
        // day-first all-zero stamp, is shown unchanged.
        if (!parkirObjek.getout().equals("0000-00-00 00:00:00")) {
            holder.txtOUT.setText(parkirObjek.getout());
        } else {
            holder.txtOUT.setText("-");
        }
        holder.txtHarga.setText(parkirObjek.getharga());

        // Type "1" selects motorroad2 and type "2" selects mobilroad; any other type sets no image
        // on this bind.
        String tipeKendaraan = parkirObjek.gettype();
        if(tipeKendaraan.equals("1")){
            holder.mvKendaraan.setImageResource(R.drawable.motorroad2);
        }else if(tipeKendaraan.equals("2")){
            holder.mvKendaraan.setImageResource(R.drawable.mobilroad);
        }

    }

    @Override
    public int getItemCount() {
        return parkirObjeks.size();

    }

    /**
     * Static because it needs nothing from the adapter; it only looks up the row's views once for
     * each inflated row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mvKendaraan;
        TextView txtPlat, txtIN, txtOUT, txtHarga;

        ViewHolder(View itemView) {
            super(itemView);
            txtPlat = itemView.findViewById(R.id.txtPlat);
            txtIN = itemView.findViewById(R.id.txtIN);
            txtOUT = itemView.findViewById(R.id.txtOUT);
            txtHarga = itemView.findViewById(R.id.txtHarga);
            mvKendaraan = itemView.findViewById(R.id.imgKendaraan);
        }
    }
}
