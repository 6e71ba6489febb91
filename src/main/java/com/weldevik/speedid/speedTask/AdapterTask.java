/*
 * Binds a JSONArray of reminder objects to RecyclerView rows built from speedtask_itemlist, one
 * row per array element. Each row shows the hour and minute of the element's "time", its "message"
 * and a repeat label. The row's delete icon asks for confirmation, then hands the row position to
 * MainActivity.deleteListItemId.
 */
package com.weldevik.speedid.speedTask;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.weldevik.speedid.R;
import com.weldevik.speedid.utils.Misc;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapterTask extends RecyclerView.Adapter<AdapterTask.holderView> {
    Context context;
    /**
     * Read by index on every bind and by length in getItemCount; the adapter keeps the array it
     * was given, so MainActivity builds a new adapter whenever the list changes.
     */
    JSONArray listItem;

    AdapterTask(Context _context, JSONArray _listItem) {
        context = _context;
        listItem = _listItem;
    }

    @NonNull
    @Override
    public holderView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.speedtask_itemlist, parent, false);
        return new holderView(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull holderView holder, final int position) {
        // These empty defaults are what the row shows when a read fails: a missing "message"
        // leaves both texts empty, while an unparsable "time" still shows the message because it
        // was read first, but leaves the time blank and the repeat label hidden.
        String date = "";
        String msg = "";
        boolean isRepeat = false;
        try {
            JSONObject obj = listItem.getJSONObject(position);
            String currentFormat = "yyyy-MM-dd HH:mm";
            String dateStr = obj.getString("time");
            msg = obj.getString("message");
            // The stored form is yyyy-MM-dd HH:mm and only its HH:mm part is displayed, so a value
            // ending in 07:30 shows as 07:30 and the date part is dropped.
            SimpleDateFormat sdf = new SimpleDateFormat(currentFormat);
            Date parsedDate = sdf.parse(dateStr);
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            date = timeFormat.format(parsedDate);
            // A missing "repeat" key counts as not repeating.
            isRepeat = obj.has("repeat") && obj.getBoolean("repeat");
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
        holder.timeTx.setText(date);
        holder.messageTx.setText(msg);
        holder.tvRepeat.setVisibility(isRepeat? View.VISIBLE: View.GONE);
        holder.bgItem.setBackgroundColor(Misc.getRandomSoftColor(160));
        final String finalDateStr = date;
        final String finalMsg = msg;
        // The listener captures this bind's position, time text and message; the confirmation text
        // shows the formatted time, not the stored date-time.
        holder.deleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Delete Task?");
                builder.setMessage("Are you sure want to delete:\n(" + finalDateStr + "):" + finalMsg);

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Deletion happens only when the adapter was built with a MainActivity
                        // context; with any other context OK just closes the dialog.
                        if (context instanceof MainActivity) {
                            ((MainActivity) context).deleteListItemId(position);
                        }
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                builder.create();
                builder.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return listItem.length();
    }

    /**
     * Holds the row's views, looked up once when the row is inflated so that binds don't search
     * the layout again.
     */
    static class holderView extends RecyclerView.ViewHolder {

        TextView timeTx;
        TextView messageTx;
        ImageView deleteImg;
        LinearLayout bgItem;
        TextView tvRepeat;

        holderView(View v) {
            super(v);
            timeTx = v.findViewById(R.id.time_reminder_tx);
            messageTx = v.findViewById(R.id.message_reminder);
            deleteImg = v.findViewById(R.id.delete_reminder);
            bgItem = v.findViewById(R.id.time_lay);
            tvRepeat = v.findViewById(R.id.tv_repeat);
        }
    }
}
