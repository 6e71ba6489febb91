/*
 * Shows a list of SOS records in a RecyclerView, one row per ItemSOSModel. Each row is inflated
 * from speedsos_itemhistory and filled in onBindViewHolder with three fields of the record at that
 * position. The row count tracks the size of the list passed to the constructor.
 */
package com.weldevik.speedid.speedSOS;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.weldevik.speedid.R;

import java.util.List;

public class ItemSOSHistory extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Stored by reference, so later changes to the caller's list show only once the adapter is
     * notified.
     */
    private final List<ItemSOSModel> listRecord;

    public ItemSOSHistory(List<ItemSOSModel> listRecord) {
        this.listRecord = listRecord;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.speedsos_itemhistory, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // Views are looked up by id on every bind, since the holder caches none.
        String waktu_format = listRecord.get(i).waktu_format;
        ((TextView)viewHolder.itemView.findViewById(R.id.tv_date)).setText(waktu_format);

        String permasalahan = listRecord.get(i).permasalahan;
        ((TextView)viewHolder.itemView.findViewById(R.id.tv_masalah)).setText(permasalahan);

        // A null status_text renders as "Status: null".
        String status = "Status: " + listRecord.get(i).status_text;
        ((TextView)viewHolder.itemView.findViewById(R.id.tv_status)).setText(status);
    }

    @Override
    public int getItemCount() {
        return listRecord.size();
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View view) {
            super(view);
        }
    }
}
