/*
 * Shows spot search results as cards from speedparking_view_search_result, with office, spot name,
 * an optional address and free counts for cars and bikes worked out from AdapterSpot's string
 * fields. setIndexBg stores one index and a flag, then rebinds every row. While the flag is on,
 * the card at that index gets colorLight and every other card gets white. The list is stored as
 * passed, so clear empties the caller's list as well.
 */
package com.weldevik.speedid.speedParking.spot;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.weldevik.speedid.R;

import java.util.List;

public class AdapterSearchSpot extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<AdapterSpot> spotData;
    /**
     * The row to highlight; it is read only while allow is true.
     */
    private int indexB = 0;
    /**
     * While false, onBindViewHolder leaves card colours as they are.
     */
    private boolean allow = false;

    public AdapterSearchSpot(List<AdapterSpot> spotData, Context context) {
        this.spotData = spotData;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.speedparking_view_search_result, parent, false);
        return new ViewHolder(view);
    }

    public void setIndexBg(int index, boolean s) {
        indexB = index;
        allow = s;
        // A full rebind redraws both the old and the new highlighted rows.
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AdapterSpot spot = spotData.get(position);
        ViewHolder v = (ViewHolder) holder;
        // Both branches set a colour, so a recycled card cannot keep an earlier highlight while
        // allow is on.
        if (allow) {
            if (position == indexB) {
                v.cvBgContainer.setCardBackgroundColor(this.context.getResources().getColor(R.color.colorLight));
            } else {
                v.cvBgContainer.setCardBackgroundColor(this.context.getResources().getColor(R.color.white));

            }
        }

        v.tvSite.setText(spot.getOffice());
        v.tvSpot.setText(spot.getNamaSpot());

        // The address view is shown or hidden on every bind, because a recycled row may arrive in
        // either state.
        if (!spot.getAlamat().equals("")) {
            v.tvAddress.setText(spot.getAlamat());
            v.tvAddress.setVisibility(View.VISIBLE);
        } else {
            v.tvAddress.setVisibility(View.GONE);
        }

        // If the total or the filled count for a vehicle kind is "" or "null", that kind shows
        // "?". Otherwise it shows the difference: for example, jmlMobil "20" and isiMobil "5" give
        // 15. Any other non-numeric text throws NumberFormatException.
        int jmlMobil = 0, jmlMotor = 0, isiMobil = 0, isiMotor = 0;
        boolean isMobilUnlimited = false, isMotorUnlimited = false;
        if (spot.getJmlMobil().equals("") || spot.getJmlMobil().equals("null")) {
            isMobilUnlimited = true;
        } else {
            jmlMobil = Integer.parseInt(spot.getJmlMobil());
        }

        if (spot.getJmlMotor().equals("") || spot.getJmlMotor().equals("null")) {
            isMotorUnlimited = true;
        } else {
            jmlMotor = Integer.parseInt(spot.getJmlMotor());
        }

        if (spot.getIsiMobil().equals("") || spot.getIsiMobil().equals("null")) {
            isMobilUnlimited = true;
        } else {
            isiMobil = Integer.parseInt(spot.getIsiMobil());
        }

        if (spot.getIsiMotor().equals("") || spot.getIsiMotor().equals("null")) {
            isMotorUnlimited = true;
        } else {
            isiMotor = Integer.parseInt(spot.getIsiMotor());
        }

        if (isMobilUnlimited) {
            v.tvCar.setText("?");
        } else {
            // The result is not clamped, so a filled count above the total shows as a negative
            // number.
            v.tvCar.setText(String.valueOf(jmlMobil - isiMobil));
        }

        if (isMotorUnlimited) {
            v.tvBike.setText("?");
        } else {
            v.tvBike.setText(String.valueOf(jmlMotor - isiMotor));
        }

    }

    @Override
    public int getItemCount() {
        return spotData.size();
    }

    /**
     * Empties the shared list itself, not a copy, then rebinds.
     */
    public void clear() {
        spotData.clear();
        notifyDataSetChanged();
    }


    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvSpot, tvSite, tvAddress, tvBike, tvCar;
        CardView cvBgContainer;

        ViewHolder(View itemView) {
            super(itemView);
            tvAddress = itemView.findViewById(R.id.adress);
            cvBgContainer = itemView.findViewById(R.id.bg_container);
            tvSpot = itemView.findViewById(R.id.spot);
            tvSite = itemView.findViewById(R.id.site);
            tvBike = itemView.findViewById(R.id.tv_bike);
            tvCar = itemView.findViewById(R.id.tv_car);
        }

        @Override
        public void onClick(View view) {

        }
    }

}
