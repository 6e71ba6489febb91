/*
 * Shows one row per VehicleModel with its plate, name and photo. Tapping a row gives the model to
 * MainUserActivity.vehicleAction when the context is that activity. Tapping the scan card opens
 * ShowBarcodeActivity with a JSON string built from the model's code, type and plate. The
 * constructor reads the display width and rotation into fields.
 */
package com.weldevik.speedid.speedParking.vehicle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.weldevik.speedid.R;
import com.weldevik.speedid.speedParking.MainUserActivity;
import com.weldevik.speedid.speedParking.ShowBarcodeActivity;
import com.bumptech.glide.Glide;

import java.util.List;

public class VehicleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<VehicleModel> adapterVehicle;
    private final Context context;
    /**
     * Filled in the constructor. paramHor is half the screen width wide and two fifths of it tall;
     * for example, a width of 1080 px gives 540 by 432.
     */
    DisplayMetrics metrics;
    Display dis;
    int orientation, width;
    RelativeLayout.LayoutParams paramHor;

    public VehicleAdapter(List<VehicleModel> adapterVehicle, Context context) {
        metrics = context.getResources().getDisplayMetrics();
        width  = metrics.widthPixels;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        dis = wm.getDefaultDisplay();
        orientation = dis.getRotation();
        paramHor = new RelativeLayout.LayoutParams(width / 2, width * 2 / 5);

        this.adapterVehicle = adapterVehicle;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.speedparking_view_vehicle, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        VehicleModel model = adapterVehicle.get(position);

        ViewHolder itemHolder = (ViewHolder) holder;
        itemHolder.tvPlat.setText(model.plat);
        itemHolder.tvName.setText(model.nama);

        // Uses the same default-photo rule as AddVehicleActivity: an empty or "default.jpg" name
        // shows the bike drawable for type "1" and the car drawable otherwise.
        if (model.foto.equals("") || model.foto.equals("default.jpg")) {
            if (model.type.equals("1")) itemHolder.ivVehicle.setImageDrawable(context.getResources().getDrawable(R.drawable.motor3));
            else itemHolder.ivVehicle.setImageDrawable(context.getResources().getDrawable(R.drawable.mobil3));
        } else
            Glide.with(context).load(model.foto).centerCrop().into(itemHolder.ivVehicle);
    }

    @Override
    public int getItemCount() {
        return adapterVehicle.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvName;
        CardView scan;
        TextView tvPlat;
        ImageView ivVehicle;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            scan = itemView.findViewById(R.id.scan);
            tvPlat = itemView.findViewById(R.id.tv_plat);
            ivVehicle = itemView.findViewById(R.id.iv_vehicle);

            // One listener serves both the row and the scan card, and onClick tells them apart by
            // the clicked view.
            itemView.setOnClickListener(this);
            scan.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getBindingAdapterPosition();
            // A click that arrives while the row has no adapter position, for example during
            // removal, is ignored.
            if (position == RecyclerView.NO_POSITION) return;
            VehicleModel model = adapterVehicle.get(position);
            if (view == itemView) {
                if(context instanceof MainUserActivity) ((MainUserActivity)context).vehicleAction(model);
            } else if (view == scan) {
                Intent barcode = new Intent(context, ShowBarcodeActivity.class);
                // The payload is built by string joining. For example, code "A1", type "2" and
                // plat "B 1 X" give {"code":"A1","type":"2","plat":"B 1 X"}.
                barcode.putExtra("code", "{\"code\":\""+model.code+"\"" +
                        ",\"type\":\""+model.type+"\""+
                        ",\"plat\":\""+model.plat+"\"}");
                barcode.putExtra("title", model.plat);
                barcode.putExtra("barcode",true);
                // The context must be an Activity, since it is cast to start the barcode screen
                // for a result using MainUserActivity's request code.
                barcode.putExtra("ket", context.getString(R.string.showto_parkingman));
                ((Activity) context).startActivityForResult(barcode, MainUserActivity.REQ_CODE_BARCODESHOW);
            }
        }
    }
}
