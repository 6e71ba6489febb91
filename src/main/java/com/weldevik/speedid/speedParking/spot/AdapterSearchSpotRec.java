/*
 * Compact adapter for spot suggestions: each AdapterSpot is bound into a
 * speedparking_view_search_rec row that shows only the office and the spot name. The list is
 * stored as passed, so the caller's later changes show only after the adapter is notified.
 */
package com.weldevik.speedid.speedParking.spot;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.weldevik.speedid.R;

import java.util.List;

public class AdapterSearchSpotRec extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<AdapterSpot> spotData;

    public AdapterSearchSpotRec(List<AdapterSpot> spotData) {
        this.spotData = spotData;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.speedparking_view_search_rec, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AdapterSpot spot = spotData.get(position);
        // The cast needs no check because onCreateViewHolder creates only this ViewHolder type.
        ViewHolder v = (ViewHolder) holder;
        v.tvSite.setText(spot.getOffice());
        v.tvSpot.setText(spot.getNamaSpot());

    }

    @Override
    public int getItemCount() {
        return spotData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Final because each view is looked up once for each inflated row and reused on every
         * bind.
         */
        final TextView tvSpot;
        final TextView tvSite;

        ViewHolder(View itemView) {
            super(itemView);
            tvSpot = itemView.findViewById(R.id.spot);
            tvSite = itemView.findViewById(R.id.site);
        }

        @Override
        public void onClick(View view) {
            Log.e("clicked", "");
        }
    }


}
