/*
 * Adapts a list of order-history records to a RecyclerView, one speedorder_itemhistory row per
 * record. onCreateViewHolder inflates the row, and onBindViewHolder fills its date, problem and
 * status text views from the record at that position. The holder keeps no view references, so the
 * three views are looked up again on every bind.
 */
package com.weldevik.speedid.speedOrder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.weldevik.speedid.R;

import java.util.List;

public class ItemOrderHistory extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list is stored as given rather than copied, so getItemCount reports its current
     * size.
     */
    private final List<ItemOrderModelHistory> listRecord;

    public ItemOrderHistory(List<ItemOrderModelHistory> listRecord) {
        this.listRecord = listRecord;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.speedorder_itemhistory, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        String dateTx = listRecord.get(position).waktu_format;
        TextView tvDate = holder.itemView.findViewById(R.id.tv_date);
        tvDate.setText(dateTx);

        String masalahTx = listRecord.get(position).permasalahan;
        TextView tvMasalah = holder.itemView.findViewById(R.id.tv_masalah);
        tvMasalah.setText(masalahTx);

        // Only status_text is shown, with a fixed prefix: a status_text of Done appears as Status:
        // Done, and the numeric status is not used here.
        String statusTx = "Status: " + listRecord.get(position).status_text;
        TextView tvStatus = holder.itemView.findViewById(R.id.tv_status);
        tvStatus.setText(statusTx);
    }


    @Override
    public int getItemCount() {
        return listRecord.size();
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
